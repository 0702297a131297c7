/*
 * Checks BitmapDrawableResource's byte size, copying and recycling for a plain bitmap drawable and
 * for a decoded GIF. It also checks which inputs ImageDecoderAdapter accepts from buffers and from
 * streams. The GIF and WebP inputs are built byte by byte so the tests need no files, and Glide is
 * torn down after each test to reset its pools.
 */
package image.drawable

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder
import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.AnimatedImageDecoder

@RunWith(RobolectricTestRunner::class)
class DrawableResourceTest {
    private val context = RuntimeEnvironment.getApplication()

    @After fun tearDown() = Glide.tearDown()

    @Test fun drawableSizeAndNewCopy() {
        val drawable = BitmapDrawable(context.resources, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888))
        val resource = BitmapDrawableResource(drawable, 0)
        // initialize runs before size and get are read.
        resource.initialize()
        // 100 × 50 pixels at 4 bytes each give 20000.
        assertEquals(20000, resource.size)
        val copy = resource.get() as BitmapDrawable
        // get hands out a new drawable with the same width, not the one passed in.
        assertNotSame(drawable, copy)
        assertEquals(100, copy.intrinsicWidth)
    }

    @Test fun gifSizeAndRecycle() {
        // A 1x1 GIF: header, two-colour table, graphic control, one image, trailer.
        val gif = byteArrayOf(71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, -1, -1, -1, 0, 0, 0, 33, -7, 4, 1, 0, 0, 0, 0,
            44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59)
        val glide = Glide.get(context)
        // The 1 × 1 target matches the image, and the decoder uses the registry's own header
        // parsers and pools.
        val decoded = ByteBufferGifDecoder(context, glide.registry.imageHeaderParsers, glide.bitmapPool, glide.arrayPool)
            .decode(ByteBuffer.wrap(gif), 1, 1, Options())!!.get()
        val resource = BitmapDrawableResource(decoded, 1)
        resource.initialize()
        // encoded data, one pixel index, one scratch int and a 1x1 ARGB first frame
        assertEquals(gif.size + 1 + 4 + 4, resource.size)
        resource.recycle()
        // Recycling must drop the first frame and leave the animation stopped.
        assertNull(decoded.firstFrame)
        assertFalse(decoded.isRunning)
    }

    @Test fun animatedWebpOnly() {
        // RIFF/WEBP with a VP8X chunk whose flags mark an animation, then the 1x1 canvas
        val webp = byteArrayOf(82, 73, 70, 70, 22, 0, 0, 0, 87, 69, 66, 80, 86, 80, 56, 88, 10, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0)
        // The copy differs in one byte, and both adapters must refuse it.
        val still = webp.copyOf().also { it[20] = 0 }
        val decoder = AnimatedImageDecoder(listOf(DefaultImageHeaderParser()), Glide.get(context).arrayPool)
        // The adapter made with 0 is fed ByteBuffers and the one made with 1 is fed InputStreams.
        val fromBuffer = ImageDecoderAdapter(decoder, 0)
        val fromStream = ImageDecoderAdapter(decoder, 1)
        assertTrue(fromBuffer.handles(ByteBuffer.wrap(webp), Options()))
        assertTrue(fromStream.handles(ByteArrayInputStream(webp), Options()))
        assertFalse(fromBuffer.handles(ByteBuffer.wrap(still), Options()))
        assertFalse(fromStream.handles(ByteArrayInputStream(still), Options()))
        // The host's ImageDecoder turns every image into a BitmapDrawable, which AnimatedImageDecoder refuses,
        val error = assertThrows(IOException::class.java) { fromBuffer.decode(ByteBuffer.wrap(webp), 1, 1, Options()) }
        assertTrue(error.message!!.contains("BitmapDrawable"))
        // and it reads only array-backed buffers, while a stream is copied into a direct one.
        assertThrows(UnsupportedOperationException::class.java) { fromStream.decode(ByteArrayInputStream(webp), 1, 1, Options()) }
    }
}
