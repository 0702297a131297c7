/*
 * Hosts ad display by taking the ActivityCallbacks handed over through ActivityHolder in onCreate
 * and forwarding lifecycle events to it: configuration changes, pause, resume, and destroy as
 * onStop. Without a handed-over callbacks object, the activity finishes at once and every forward
 * is skipped.
 */
package ru.melrivio.ads.common

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle

import androidx.annotation.Keep

import ru.melrivio.ActivityCallbacks
import ru.melrivio.ActivityHolder
import ru.melrivio.Ads

/**
 * Вспомогательная активити, используемая для показа различной рекламы. Обработчик ActivityCallbacks
 * берется из ActivityHolder и получает события жизненного цикла активити.
 */
@Keep
public class AdActivity : Activity() {

    private var engine: ActivityCallbacks? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        engine?.onConfigurationChanged(newConfig)

        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activityHolder = Ads.getComponent()[ActivityHolder::class]
        engine = activityHolder.callbacks?.also {
            it.attachActivity(this)
        } ?: run {
            finish()
            null
        }
        // Clearing the holder means each callbacks object is picked up by one activity only.
        activityHolder.callbacks = null
    }

    override fun onBackPressed() {
        // Back is swallowed unless the engine reports itself active, including when there is no
        // engine.
        if (engine?.isActive() == true) super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()

        engine?.onStop()
    }

    override fun onPause() {
        super.onPause()

        engine?.onPause()
    }

    override fun onResume() {
        super.onResume()

        engine?.onResume()
    }
}
