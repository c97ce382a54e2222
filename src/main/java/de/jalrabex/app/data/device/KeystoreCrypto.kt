/*
 * Encrypts and decrypts strings with an AES-256 GCM key held in the Android Keystore under one
 * alias, and creates the key on first use. Payloads are Base64 text that carries the IV chosen by
 * the cipher ahead of the ciphertext, so decrypt needs only the payload and the same alias. reset
 * deletes the key, and after that earlier payloads under that alias can no longer be decrypted.
 */
package de.jalrabex.app.data.device

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.InvalidKeyException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class KeystoreCrypto(private val alias: String) {
    fun encrypt(plaintext: String): String {
        // On InvalidKeyException the key is deleted and encryption is retried once with a newly
        // generated key; any other error, or a second failure, propagates.
        return runCatching { encryptWithCurrentKey(plaintext) }
            .getOrElse { error ->
                if (!isRecoverableKeyFailure(error)) throw error

                reset()
                encryptWithCurrentKey(plaintext)
            }
    }

    // Payload layout: one byte IV length, then the IV, then the ciphertext.
    private fun encryptWithCurrentKey(plaintext: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        val iv = cipher.iv
        val ciphertext = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        // Example: a 12-byte IV and the 3-byte text "abc" give 3 + 16 tag bytes of ciphertext, so
        // the buffer is 1 + 12 + 19 = 32 bytes, which Base64 encodes as 44 characters.
        val combined = ByteArray(1 + iv.size + ciphertext.size)
        combined[0] = iv.size.toByte()
        System.arraycopy(iv, 0, combined, 1, iv.size)
        System.arraycopy(ciphertext, 0, combined, 1 + iv.size, ciphertext.size)
        return Base64.encodeToString(combined, Base64.NO_WRAP)
    }

    fun decrypt(payload: String): String {
        val combined = Base64.decode(payload, Base64.NO_WRAP)
        val ivSize = combined[0].toInt()
        val iv = combined.copyOfRange(1, 1 + ivSize)
        val ciphertext = combined.copyOfRange(1 + ivSize, combined.size)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // GCM checks the tag during doFinal, so a wrong key or an altered payload throws instead
        // of returning text.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(GCM_TAG_BITS, iv))
        return cipher.doFinal(ciphertext).toString(Charsets.UTF_8)
    }

    internal fun reset() {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        if (keyStore.containsAlias(alias)) {
            keyStore.deleteEntry(alias)
        }
    }

    private fun secretKey(): SecretKey {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (keyStore.getEntry(alias, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }

        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        val spec = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        // Generating with the Keystore provider stores the key under the alias, so later calls
        // find the existing entry.
        generator.init(spec)
        return generator.generateKey()
    }

    companion object {
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val GCM_TAG_BITS = 128

        internal fun isRecoverableKeyFailure(throwable: Throwable): Boolean {
            return throwable is InvalidKeyException
        }
    }
}
