/*
 * Turns strings into Base64 AES ciphertext and back, using the fixed key from the companion. Each
 * call builds a fresh cipher. Any failure is logged and returned as null rather than thrown.
 */
package ru.melrivio

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class AesCipher {
    companion object {
        const val KEY = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER"
        const val ALGORITHM = "AES"
        const val TRANSFORMATION = "AES/ECB/PKCS5Padding"
    }

    fun decrypt(message: String): String? {
        return try {
            // AES needs a key of 16, 24 or 32 bytes, otherwise init throws and the method returns
            // null.
            val cipher = createCipher(KEY.toByteArray(), Cipher.DECRYPT_MODE)
            cipher.doFinal(Base64.decode(message, Base64.DEFAULT)).toString(Charsets.UTF_8)
        } catch (e: Exception) {
            AdLogger.logInfo("Error when encrypt message with error $e")
            null
        }
    }

    private fun createCipher(key: ByteArray, mode: Int): Cipher {
        val keySpec = SecretKeySpec(key, ALGORITHM)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(mode, keySpec)
        return cipher
    }

    fun encrypt(message: String?): String? {
        return try {
            val cipher = createCipher(KEY.toByteArray(), Cipher.ENCRYPT_MODE)
            val encryptedMessage = cipher.doFinal(message?.toByteArray())
            val encryptedMessageBase64: String? =
                Base64.encodeToString(encryptedMessage, Base64.DEFAULT)
            // Base64.DEFAULT wraps output with newlines every 76 characters; removing them gives a
            // single-line string that decode still accepts.
            encryptedMessageBase64?.replace("\n", "")
        } catch (e: Exception) {
            AdLogger.logInfo("Error when encrypt message with error $e")
            null
        }
    }
}
