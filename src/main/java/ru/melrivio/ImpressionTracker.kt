/*
 * Decides when an ad view counts as seen. The view must be fully opaque, VISIBLE, at least half on
 * screen in each dimension and unobstructed when tracking starts, for a total of one second.
 * startTimer polls on a background Timer every 200 ms, stamping when a visible stretch begins and
 * adding each finished stretch to accumulatedVisibleMs. stopTimer closes the open stretch. Both
 * the timer thread and callers change the counters, so both paths synchronize on the tracker. Once
 * the threshold is reached the callback runs once on the main thread, and later starts return at
 * once.
 */
package ru.melrivio

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min

internal class ImpressionTracker(
    adView: View,
    private val onImpression: () -> Unit
) {

    private var timer: Timer? = null
    /**
     * Held weakly so the tracker does not keep a detached view alive; once it is collected,
     * isViewShown is false and isCovered is true.
     */
    private val adViewRef = WeakReference(adView)
    var accumulatedVisibleMs: Long = 0
    private var visibleSince: Long = 0
    /**
     * getStatusBarHeight reads adViewRef, so adViewRef must stay declared above this line or it
     * would still be null here.
     */
    private val statusBarHeight = getStatusBarHeight()
    /**
     * Visible rects are clamped between statusBarHeight and this bottom; a 2000 px display with a
     * 60 px bar gives the band 60..2060.
     */
    private val maxBottom = adView.resources.displayMetrics.heightPixels + statusBarHeight
    private val screenWidth = adView.resources.displayMetrics.widthPixels

    @Synchronized
    fun stopTimer() {
        val timer = timer ?: return
        timer.cancel()
        this.timer = null
        if (visibleSince != 0L) {
            AdLogger.logInfo("View isn't visible $this")
            // Adds the open stretch so time already seen is kept when tracking resumes.
            accumulatedVisibleMs += (System.currentTimeMillis() - visibleSince)
            visibleSince = 0
        }
    }

    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    private fun getStatusBarHeight(): Int {
        val resources = adViewRef.get()?.context?.resources ?: return 0

        var statusBarHeight = 0
        // Looks up the platform status bar dimension by name; an id of 0 means none exists and the
        // height stays 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight
    }

    private fun checkImpression() {
        val currentTime = System.currentTimeMillis()
        // visibleSince is nonzero here because run calls this only after stamping it; 700 ms
        // banked plus a 300 ms current stretch reaches the 1000 ms threshold.
        val totalVisibleMs = accumulatedVisibleMs + (currentTime - visibleSince)
        if (totalVisibleMs >= VISIBLE_DURATION_MS) {
            // Stops polling and banks the total, so startTimer returns early from now on and the
            // callback is not posted again.
            timer?.cancel()
            visibleSince = 0
            accumulatedVisibleMs = totalVisibleMs
            // Timer tasks run off the UI thread, so the callback is posted to the main looper.
            Handler(Looper.getMainLooper()).post {
                onImpression()
            }
        }
    }

    private fun isViewLargeEnough(view: View): Boolean {
        val globalRect = Rect()
        view.getGlobalVisibleRect(globalRect)
        if (globalRect.isEmpty) {
            return false
        }
        // Clamps to the screen edges; a rect from -100 to 300 on a 1080 px screen gives 300 px,
        // enough for a 400 px wide view that needs 200.
        val visibleWidth = min(globalRect.right, screenWidth) - max(globalRect.left, 0)
        val visibleHeight = min(globalRect.bottom, maxBottom) - max(globalRect.top, statusBarHeight)
        // Integer division rounds down, so a 301 px tall view needs only 150 px visible.
        return visibleWidth >= (view.width / 2) && visibleHeight >= (view.height / 2)
    }

    // Walks up the hierarchy checking whether any sibling drawn above the view overlaps it
    private fun isCoveredByOverlay(view: View, targetRect: Rect): Boolean {
        val tempRect = Rect()
        val parent = view.parent as? ViewGroup ?: return false

        val viewIndex = parent.indexOfChild(view)

        // A sibling covers the view if it has a higher z, or equal z and a later child index,
        // because either way it is drawn on top.
        for ((index, sibling) in parent.children.withIndex()) {
            if (sibling == view) continue

            if (sibling.z > view.z) {
                sibling.getGlobalVisibleRect(tempRect)
                // intersect shrinks tempRect to the overlap, but the next getGlobalVisibleRect
                // overwrites it, so nothing carries over between siblings.
                if (tempRect.intersect(targetRect)) {
                    AdLogger.logError("View is intersected by $sibling")
                    return true
                }
            } else if (sibling.z == view.z && viewIndex < index) {
                sibling.getGlobalVisibleRect(tempRect)
                if (tempRect.intersect(targetRect)) {
                    AdLogger.logError("View is intersected by $sibling")
                    return true
                }
            }
        }
        // The walk climbs through ancestors until the activity content frame. A view without a
        // ViewGroup parent ends it with false.
        if (parent.id != android.R.id.content) {
            return isCoveredByOverlay(parent, targetRect)
        }
        return false
    }

    @Synchronized
    fun startTimer() {
        // Already credited, or already polling; without this a second start would run a second
        // Timer on the same counters.
        if (accumulatedVisibleMs >= VISIBLE_DURATION_MS ||
            timer != null
        ) return

        // Overlap is checked only here, once per start; overlays that appear later are not seen by
        // the polling.
        if (isCovered()) return

        timer = Timer()
        visibleSince = 0
        // With delay 0 the first tick only stamps visibleSince, and later ticks every 200 ms check
        // the total, so an uninterrupted view is credited about 1000 ms after that tick.
        timer?.scheduleAtFixedRate(object : TimerTask() {
            // The task shares the counters with stopTimer on the main thread.
            override fun run() = synchronized(this@ImpressionTracker) {
                if (isViewShown()) {
                    if (visibleSince == 0L) {
                        AdLogger.logInfo("View is visible $this@ImpressionTracker")
                        visibleSince = System.currentTimeMillis()
                    } else {
                        checkImpression()
                    }
                } else if (visibleSince != 0L) {
                    AdLogger.logInfo("View isn't visible $this@ImpressionTracker")
                    accumulatedVisibleMs += (System.currentTimeMillis() - visibleSince)
                    visibleSince = 0
                }
            }
        }, 0, CHECK_INTERVAL_MS)
    }

    private fun isCovered(): Boolean {
        // A collected view counts as covered, so no timer is started.
        val view = adViewRef.get() ?: return true
        val globalRect = Rect()
        view.getGlobalVisibleRect(globalRect)
        if (isCoveredByOverlay(view, globalRect)) {
            return true
        }
        return false
    }

    private fun isViewShown(): Boolean {
        val view = adViewRef.get()
        // Alpha must be exactly 1, so a view part-way through a fade does not count.
        return view != null && view.alpha == 1f &&
                view.visibility == View.VISIBLE &&
                isViewLargeEnough(view)
    }

    private companion object {
        const val VISIBLE_DURATION_MS: Long = 1000
        const val CHECK_INTERVAL_MS: Long = 200
    }
}
