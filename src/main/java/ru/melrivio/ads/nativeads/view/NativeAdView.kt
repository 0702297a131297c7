/*
 * Builds a container view that, during construction, inflates the layout named by its layout_res
 * attribute into itself.
 */
package ru.melrivio.ads.nativeads.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.AttrRes
import androidx.annotation.Keep
import ru.melrivio.R
import ru.melrivio.presentation.BaseView

@Keep
public class NativeAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : BaseView(context, attrs, defStyleAttr) {

    init {
        create(context, attrs)
    }

    private fun create(context: Context, attrs: AttributeSet?) {
        context.theme.obtainStyledAttributes(attrs, R.styleable.NativeAdView, 0, 0).run {
            // An id of 0 means the attribute is missing, so nothing is inflated and the view stays
            // empty.
            val layoutResId = getResourceId(R.styleable.NativeAdView_layout_res, 0)
            recycle()
            if (layoutResId != 0) {
                LayoutInflater.from(context).inflate(layoutResId, this@NativeAdView)
            }
        }
        // At runtime the view starts GONE and stays hidden until its visibility is changed; the
        // layout editor keeps it shown for preview.
        if (!isInEditMode) {
            visibility = GONE
        }
    }
}
