/*
 * A byte queue: write appends a copy of each array as a chunk at the tail of a circular list.
 * getByte, readString and skip read from the head, and skip unlinks each chunk once it is used up.
 * The tail is found by walking from head until next comes back to head, so appends and removals
 * take time linear in the chunk count.
 */
package buffer;

import java.nio.charset.Charset;

/** A byte buffer read from the front, kept as a circular list of chunks starting at head. */
public final class Buffer {
    public BufferChunk head;

    /** Appends a copy of source as a new chunk. */
    public Buffer write(byte[] source) {
        // An empty array adds no chunk, so a new chunk always has bytes to read.
        if (source.length == 0) {
            return this;
        }
        // The clone keeps later changes to the caller's array out of the buffer.
        BufferChunk chunk = new BufferChunk(source.clone(), 0, source.length);
        if (head == null) {
            head = chunk;
            chunk.next = chunk;
        } else {
            BufferChunk tail = head;
            while (tail.next != head) {
                tail = tail.next;
            }
            tail.next = chunk;
            chunk.next = head;
        }
        return this;
    }

    public byte getByte(long index) {
        BufferChunk chunk = head;
        // Walks the chunks, subtracting each readable length. For chunks of 3 and 5 bytes, index 4
        // lands at offset 1 of the second chunk.
        while (chunk != null && index >= chunk.limit - chunk.pos) {
            index -= chunk.limit - chunk.pos;
            chunk = chunk.next == head ? null : chunk.next;
        }
        if (chunk == null) {
            throw new IndexOutOfBoundsException();
        }
        return chunk.data[chunk.pos + (int) index];
    }

    public String readString(long byteCount, Charset charset) {
        byte[] bytes = new byte[(int) byteCount];
        BufferChunk chunk = head;
        for (int filled = 0; filled < bytes.length; chunk = chunk.next) {
            // Coming back round to head after copying some bytes means the buffer holds fewer than
            // byteCount bytes.
            if (chunk == null || (filled > 0 && chunk == head)) {
                throw new IndexOutOfBoundsException();
            }
            int count = Math.min(bytes.length - filled, chunk.limit - chunk.pos);
            System.arraycopy(chunk.data, chunk.pos, bytes, filled, count);
            filled += count;
        }
        // Copying leaves the chunks untouched; skip then consumes the bytes that were read.
        skip(byteCount);
        return new String(bytes, charset);
    }

    public void skip(long byteCount) {
        while (byteCount > 0) {
            if (head == null) {
                throw new IndexOutOfBoundsException();
            }
            int step = (int) Math.min(byteCount, head.limit - head.pos);
            head.pos += step;
            byteCount -= step;
            if (head.pos == head.limit) {
                BufferChunk tail = head;
                while (tail.next != head) {
                    tail = tail.next;
                }
                tail.next = head.next;
                head = head.next == head ? null : head.next;
            }
        }
    }
}
