/*
 * Holds one array with a readable window from pos up to limit; Buffer moves pos forward as bytes
 * are consumed and links chunks through next.
 */
package buffer;

/** One chunk of a Buffer: bytes from pos up to limit are readable; chunks form a circular list. */
public final class BufferChunk {
    public final byte[] data;
    public int pos;
    public int limit;
    public BufferChunk next;

    public BufferChunk(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
    }
}
