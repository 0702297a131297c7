/*
 * Produces the advertising id on demand. The first call reads it from Play services on the IO
 * dispatcher, uses a random UUID when that read fails or is rejected, encrypts the result and
 * stores it in the cache. Later calls only decrypt the cached value.
 */
package ru.melrivio

import android.content.Context
import android.os.SystemClock
import com.google.android.gms.ads.identifier.AdvertisingIdClient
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

    override suspend fun fetchToken(): String {
        // Only an empty cache triggers a lookup, so a fallback UUID is generated once and then
        // reused while the cache holds it.
        if (advertisingIdCache.get() == null) {
            var adId: String? = loadAdvertisingId()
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
        // Reached when the cache is still empty after writing, or when decryption yields null.
        return ""
    }

    private suspend fun loadAdvertisingId(): String? {
        return withContext(Dispatchers.IO) {
            try {
                val adInfo = try {
                    val time = SystemClock.elapsedRealtime()
                    // getAdvertisingIdInfo starts the client, reads the info and closes the client.
                    val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                    AdLogger.logDebug("Advertising id read in ${SystemClock.elapsedRealtime() - time} ms")
                    info
                } catch (e: Throwable) {
                    AdLogger.logDebug("Advertising id read failed (time -1): $e")
                    throw e
                }
                val adId: String? = adInfo.id
                // Limited ad tracking, or an id equal to ZERO_UUID, gives null, which fetchToken
                // replaces with a random UUID.
                if (!adInfo.isLimitAdTrackingEnabled && adId != ZERO_UUID) {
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
