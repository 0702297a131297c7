/*
 * Checks which AdError an AdsListener gets when the ads repository fails. errorFor builds
 * AdsLoaderImpl around a repository whose load always returns Result.failure with the given
 * throwable. It runs exec on an IO coroutine, then pumps the Robolectric main looper until
 * onAdsFailed has stored an error or five seconds pass.
 */
package ru.melrivio

import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.melrivio.ads.error.AdError
import ru.melrivio.data.entity.BuzzoolaAd
import ru.melrivio.mediation.AdParams

/** How a failed ad request is told to the listener (the server's own cases are in AdLoadingTest). */
@RunWith(RobolectricTestRunner::class)
class AdsLoaderErrorTest {

    private fun errorFor(failure: Throwable): AdError {
        Ads.init(RuntimeEnvironment.getApplication()) {}
        val source = object : BuzzoolaAdsRepository {
            override suspend fun load(adParams: AdParamsHolder): Result<BuzzoolaAd> = Result.failure(failure)
        }
        val loader = AdsLoaderImpl(source, InternalAdsRepository(), BuzzoolaAdMapper(Json))
        var error: AdError? = null
        val listener = object : AdsListener<Any> {
            override fun onAdsFailed(adError: AdError) { error = adError }
            // A success would mean the failure was lost, so any onAdsLoaded call fails the test at
            // once.
            override fun onAdsLoaded(list: List<Any>) = throw AssertionError("loaded")
        }
        // exec runs on an IO thread while the loop below idles the main looper in 20 ms steps,
        // with 10 ms real sleeps so both threads keep moving.
        CoroutineScope(Dispatchers.IO).launch { loader.exec(NativeLoadRequest(1, AdParams(null, null, null)), listener) }
        val end = System.currentTimeMillis() + 5_000
        while (error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        return error ?: throw AssertionError("no error reported")
    }

    @Test
    fun eachFailureKindHasItsAdError() {
        val internal = errorFor(LoadErrorException("Load error: -2 - offline"))
        assertEquals(AdError.InternalError::class, internal::class)
        assertEquals("Load error: -2 - offline", internal.message)
        // Example: a LoadErrorException becomes InternalError with its message unchanged, while a
        // NoSuchElementException for an empty list becomes UnknownError.
        assertEquals(AdError.UnknownError::class, errorFor(NoSuchElementException("List is empty."))::class)
    }
}
