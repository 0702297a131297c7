package ru.melrivio

import android.content.Context
import android.os.SystemClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Supplies the advertising id, cached in encrypted form; a random UUID stands in when none is available.
 */
class AdvertisingIdProvider(
    private val context: Context,
    private val advertisingIdCache: StringHolder,
    private val idCipher: AesCipher
) : TokenSource {

    /**
     * The first id obtained, real or random, is stored encrypted and reused on later calls.
     * Returns an empty string if the cached value cannot be decrypted.
     */
    override suspend fun fetchToken(): String {
        if (advertisingIdCache.get() == null) {
            var adId: String? = loadAdvertisingId()
            // This is the fallback when no usable id is available. Because it is cached, the same
            // random id is reused afterwards.
            if (adId == null) adId = UUID.randomUUID().toString()
            val adIdEnc = idCipher.encrypt(adId)
            advertisingIdCache.setValue(adIdEnc)
        }

        val adIdEnc = advertisingIdCache.get()
        if (adIdEnc != null) {
            val adId: String? = idCipher.decrypt(adIdEnc)
            if (adId != null) {
                return adId
            }
        }
        return ""
    }

    private suspend fun loadAdvertisingId(): String? {
        return withContext(Dispatchers.IO) {
            try {
                val adIdClient = AdIdClient(context)
                val adInfo = try {
                    val time = SystemClock.elapsedRealtime()
                    adIdClient.start()
                    val info = adIdClient.info
                    // Success reports the elapsed time. Failure reports -1 with the error, then
                    // rethrows to the outer catch, which logs it and returns null.
                    AdIdClient.finish(info, SystemClock.elapsedRealtime() - time, null)
                    info
                } catch (e: Throwable) {
                    AdIdClient.finish(null, -1L, e)
                    throw e
                } finally {
                    // The client is closed whether or not start succeeded.
                    adIdClient.close()
                }
                val adId: String? = adInfo.id
                // An id with limited ad tracking, or the all-zero id, is treated as unavailable.
                if (!adInfo.limitAdTracking && adId != ZERO_UUID) {
                    return@withContext adId
                }
            } catch (error: Throwable) {
                AdLogger.logWarningThrowable(error)
            }
            null
        }
    }

    companion object {
        const val ZERO_UUID = "00000000-0000-0000-0000-000000000000"
    }
}
