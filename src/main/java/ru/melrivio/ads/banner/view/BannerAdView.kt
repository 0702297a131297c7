package ru.melrivio.ads.banner.view

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.Keep

import ru.melrivio.ads.banner.BannerAdEventListener
import ru.melrivio.ads.common.AdRequest
import ru.melrivio.AdLogger
import ru.melrivio.BannerLoader
import ru.melrivio.BannerLoadRequest
import ru.melrivio.SizeAwareFrameLayout

/**
 * Компонент для показа баннерной рекламы.<br><br>
 *
 * Пример использования<br>
 * <pre> `
 * // В XML layout
 * <ru.melrivio.ads.banner.view.BannerAdView
 *     android:id="@+id/your_view_id"
 *     android:layout_width="wrap_content"
 *     android:layout_height="wrap_content" />
 *
 * // В файле Activity
 * val bannerAdView = ... // получение BannerAdView
 *
 * // Установка BannerAdEventListener для обработки событий рекламы.
 * bannerAdView.setBannerAdEventListener(listener)
 *
 * // Обязательная установка размера View: без него загрузка не начнется
 * bannerAdView.setSize(T_WIDTH, T_HEIGHT)
 *
 * val adRequest = AdRequest.Builder(PLACEMENT_ID).build()
 * bannerAdView.loadAd(adRequest)
 *
 * // !!! Не забывайте уничтожать layout во избежание утечек
 * bannerAdView.destroy()
 * ` </pre>
 *
 * @param context Контекст приложения.
 */
@Keep
public class BannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SizeAwareFrameLayout(context, attrs, defStyleAttr) {

    private var bannerLoader = BannerLoader(this)

    /**
     * Both stay 0 until setSize accepts positive values, and loadAd refuses to load while either
     * is 0.
     */
    private var width = 0
    private var height = 0

    /**
     * Уничтожает загрузчик([BannerLoader]).
     */
    public fun destroy() {
        bannerLoader.destroy()
    }

    /**
     * Загружает рекламу с заданными параметрами
     */
    public fun loadAd(adRequest: AdRequest) {
        // The started check comes first, so a repeat call is rejected even with a valid size. Size
        // is read only here, so setSize after a load doesn't change that load.
        when {
            bannerLoader.isStarted() ->
                AdLogger.logError("Banner isn't allowed multiple load. Use destroy() for full reload.")

            width == 0 || height == 0 -> AdLogger.logError("Banner can't be loaded. Width and height can't be 0.")

            else -> bannerLoader.load(
                BannerLoadRequest(
                    placementId = adRequest.placementId,
                    adParams = adRequest.adParams,
                    width = width,
                    height = height,
                    context = context
                )
            )
        }
    }

    /**
     * Leaving the window always destroys the loader, before the framework's own detach handling
     * runs.
     */
    override fun onDetachedFromWindow() {
        destroy()
        super.onDetachedFromWindow()
    }

    public fun setBannerAdEventListener(listener: BannerAdEventListener?) {
        bannerLoader.setListener(listener)
    }

    public fun setSize(width: Int, height: Int) {
        // Non-positive values are logged and ignored, keeping the previous size: setSize(320, 0)
        // leaves an earlier 320x50 in place.
        if (width <= 0 || height <= 0) {
            AdLogger.logError("width and height must be greater than 0")
            return
        }
        this.width = width
        this.height = height
    }


}
