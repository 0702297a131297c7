/*
 * Exercises image decoding pieces under Robolectric: a fit-centre transform, and EXIF orientation
 * read from streams and from buffers. It also checks ResourceHolder's byte size and payload class
 * for bitmaps, byte arrays, files and animated drawables. Glide is torn down after each test so
 * every test gets fresh pools.
 */
package app.imagedecode

import android.graphics.Bitmap
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import java.io.File
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageDecodeTest {
    @After fun tearDown() = Glide.tearDown()

    @Test fun fitCenterKeepsAspect() {
        val context = RuntimeEnvironment.getApplication()
        val source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        val fitted = FitCenterTransform().transform(context, BitmapResource(source, Glide.get(context).bitmapPool), 50, 50).get()
        // The scale is the smaller of 50/200 and 50/100, which is 0.25, so 200 × 100 becomes 50 ×
        // 25.
        assertEquals(50 to 25, fitted.width to fitted.height)
    }

    @Test fun orientationFromExif() {
        val file = File.createTempFile("photo", ".jpg").apply { deleteOnExit() }
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val parser = OrientationParser()
        val pool = LruArrayPool()
        // ExifInterface gives a JPEG with no EXIF the orientation 0 (undefined), reported as unknown
        assertEquals(-1, parser.getOrientation(file.inputStream(), pool))
        // Writing the tag rewrites the file in place, and each read opens a new stream from the
        // start.
        ExifInterface(file).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        assertEquals(6, parser.getOrientation(file.inputStream(), pool))
        // The buffer path must agree with the stream path on the same bytes.
        assertEquals(6, parser.getOrientation(ByteBuffer.wrap(file.readBytes()), pool))
    }

    @Test fun sizesAndClassesPerPayload() {
        val bitmap = ResourceHolder(0, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        // A 10 × 10 ARGB_8888 bitmap at 4 bytes a pixel gives 400.
        assertEquals(400 to Bitmap::class.java, bitmap.size to bitmap.resourceClass)
        val bytes = ResourceHolder(ByteArray(10))
        assertEquals(10 to ByteArray::class.java, bytes.size to bytes.resourceClass)
        val file = ResourceHolder(File("a"))
        // A file reports size 1, and this one need not exist.
        assertEquals(1 to File::class.java, file.size to file.resourceClass)
        val animation = Animation()
        val holder = ResourceHolder(2, animation)
        animation.start()
        // The expected 40000 rests on the 100 × 50 intrinsic size, the only size the test drawable
        // reports.
        assertEquals(40000 to Drawable::class.java, holder.size to holder.resourceClass)
        holder.recycle()
        assertFalse(animation.isRunning)
    }

    /** The host cannot decode an animation, so this one only has a size and a running state. */
    private class Animation : AnimatedImageDrawable() {
        /**
         * recycle is checked through this flag: start sets it and stop clears it.
         */
        private var running = false
        override fun getIntrinsicWidth() = 100
        override fun getIntrinsicHeight() = 50
        override fun start() { running = true }
        override fun stop() { running = false }
        override fun isRunning() = running
        override fun clearAnimationCallbacks() {}
    }
}
