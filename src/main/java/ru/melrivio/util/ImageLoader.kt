/*
 * Downloads a native ad's main image and icon through Glide and stores each bitmap with its size
 * in the ad's image objects. loadImages runs both downloads in parallel through load and
 * loadImage. loadImage suspends until BitmapRequestListener resumes it with a bitmap or null, and
 * the callback then runs on the main thread.
 */
package ru.melrivio.util

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.Keep
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.melrivio.Ads
import ru.melrivio.AdLogger
import ru.melrivio.ads.nativeads.NativeAdAssets
import ru.melrivio.ads.nativeads.NativeAdImage
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

@Keep
internal class ImageLoader {

    private val context = Ads.getComponent()[Context::class]

    suspend fun load(
        image: NativeAdImage,
        link: String?
    ) {
        // An image that already holds a bitmap is never downloaded again, and a null link leaves
        // it untouched without logging.
        if (image.bitmap == null && link != null) {
            val bitmap = loadImage(link, context)
            if (bitmap != null) {
                image.bitmap = bitmap
                image.width = bitmap.width
                image.height = bitmap.height
            } else {
                AdLogger.logInfo("Image wasn't loaded $link")
            }
        }
    }

    fun loadImages(assets: NativeAdAssets, urls: List<String>, onDone: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            // Both downloads run concurrently, and a null asset ends its block at once. Index 0 of
            // urls feeds the image and index 1 the icon, so a one-element list leaves the icon
            // unloaded.
            awaitAll(
                async {
                    val bitmapImage = assets.image ?: return@async
                    load(bitmapImage, urls.getOrNull(0))
                },
                async {
                    val icon = assets.icon ?: return@async
                    load(icon, urls.getOrNull(1))
                }
            )

            // onDone runs once both blocks end, whether or not any download succeeded.
            withContext(Dispatchers.Main) {
                onDone()
            }
        }
    }

    class BitmapRequestListener(private val continuation: Continuation<Bitmap?>) :
        RequestListener<Bitmap> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap?>,
            isFirstResource: Boolean
        ): Boolean {
            AdLogger.logInfoThrowable(e)
            // Failure resumes with null rather than an exception. Returning false lets Glide still
            // notify its target.
            continuation.resume(null)
            return false
        }

        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap?>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            continuation.resume(resource)
            return false
        }
    }

    /**
     * A download that passes the 500 ms timeout fails through onLoadFailed and yields null.
     */
    suspend fun loadImage(url: String, context: Context): Bitmap? = suspendCoroutine { continuation ->
        val request = Glide.with(context).asBitmap().load(url)
            .timeout(500)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(BitmapRequestListener(continuation))
        // submit() makes the request's own future target; the listener above resumes the coroutine
        request.submit()
    }
}
