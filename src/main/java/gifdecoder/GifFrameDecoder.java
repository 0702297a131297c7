package gifdecoder;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import support.CardPile;

/**
 * Decoding state of one GIF: its encoded data and header, the pixel, scratch and block buffers
 * taken from the provider's pools, and the previous frame.
 */
public final class GifFrameDecoder {
    public final CardPile provider;
    public Object header;
    public ByteBuffer data;
    public byte[] pixels;
    public int[] scratch;
    public byte[] block;
    public Bitmap previousFrame;
    public Object frameState;

    public GifFrameDecoder(CardPile provider, Object header, ByteBuffer data) {
        this.provider = provider;
        this.header = header;
        this.data = data;
    }
}
