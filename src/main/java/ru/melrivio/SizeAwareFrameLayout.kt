/*
 * Remembers the constraints of its latest measure pass so callers can ask whether a child of a
 * given size would fit. Before the first onMeasure both specs are 0, which is UNSPECIFIED mode, so
 * every size fits.
 */
package ru.melrivio

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

open class SizeAwareFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var widthMeasureSpec = 0
    private var heightMeasureSpec = 0

    private fun canFitViewSide(limit: Int, measureMode: Int, size: Int): Boolean {
        // A side with no limit always fits. With AT_MOST or EXACTLY the spec size is the bound, so
        // a requested 250 fits an available 300.
        return if (measureMode == View.MeasureSpec.UNSPECIFIED) true else size >= limit
    }

    internal fun canFitView(height: Int, width: Int): Boolean {
        val availableHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        val availableWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMeasureMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val widthMeasureMode = View.MeasureSpec.getMode(widthMeasureSpec)
        return canFitViewSide(height, heightMeasureMode, availableHeight)
                && canFitViewSide(width, widthMeasureMode, availableWidth)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        this.widthMeasureSpec = widthMeasureSpec
        this.heightMeasureSpec = heightMeasureSpec
    }
}
