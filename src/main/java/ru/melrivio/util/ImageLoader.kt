package ru.melrivio.util

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.Keep
import com.bumptech.glide.b_2
import i0.a_2
import k0.A_2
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
import w0.f_2
import x0.h_2

@Keep
internal class ImageLoader {

    private val context = Ads.component[Context::class]

    suspend fun load(
        image: NativeAdImage,
        link: String?
    ) {
        // An image that already has a bitmap, or has no link, is left untouched.
        if (image.bitmap == null && link != null) {
            val bitmap = loadImage(link, context)
            if (bitmap != null) {
                image.bitmap = bitmap
                image.width = bitmap.width
                image.height = bitmap.height
            } else {
                // On failure the bitmap and size stay unchanged.
                AdLogger.logInfo("Image wasn't loaded $link")
            }
        }
    }

    fun loadImages(assets: NativeAdAssets, urls: List<String>, onDone: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            // Image and icon load in parallel; urls[0] feeds the image, urls[1] the icon, and a
            // missing asset or URL skips that load.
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

            // onDone runs on the main thread once both loads finish, even if neither image loaded.
            withContext(Dispatchers.Main) {
                onDone()
            }
        }
    }

    class BitmapRequestListener(private val continuation: Continuation<Bitmap?>) :
        f_2<Bitmap> {

        override fun onLoadFailed(
            e: A_2?,
            model: Any?,
            target: h_2<Bitmap?>,
            isFirstResource: Boolean
        ): Boolean {
            AdLogger.logInfoThrowable(e)
            // Resuming with null on failure keeps the caller from suspending forever.
            continuation.resume(null)
            return false
        }

        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: h_2<Bitmap?>?,
            dataSource: a_2,
            isFirstResource: Boolean
        ): Boolean {
            continuation.resume(resource)
            return false
        }
    }

    /**
     * suspendCoroutine throws if resumed twice, so each request must end in exactly one listener
     * callback.
     */
    suspend fun loadImage(url: String, context: Context): Bitmap? = suspendCoroutine { continuation ->
        val request = b_2.d(context).l().A(url)
            .m(p0.a_2.b, 500)
            .e(k0.p_2.a)
            .z(BitmapRequestListener(continuation))
        // the same future target also serves as the request's listener
        val futureTarget = w0.e_2<Bitmap>()
        request.y(
            futureTarget,
            futureTarget,
            request,
            A0.f_2.b
        )
    }
}
