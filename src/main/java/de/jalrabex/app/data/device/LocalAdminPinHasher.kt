/*
 * Hashes an admin PIN with PBKDF2-HMAC-SHA256 and a fresh random salt into one self-describing
 * string, and checks a PIN against such a string. Both hash and verify go through pbkdf2. verify
 * takes the iteration count and salt from the stored string, not from the current default, so a
 * string made with an older count still verifies.
 */
package de.jalrabex.app.data.device

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

internal object LocalAdminPinHasher {
    private const val FORMAT = "pbkdf2-sha256"

    // Encoded as "format$iterations$salt$hash", salt and hash in unpadded URL-safe Base64.
    fun hash(
        pin: String,
        iterations: Int = DEFAULT_ITERATIONS,
        random: SecureRandom = SecureRandom(),
    ): String {
        // Each call draws a new 16-byte salt, so the same PIN hashes to different strings. Check a
        // PIN with verify, never by comparing strings.
        val salt = ByteArray(SALT_BYTES).also(random::nextBytes)
        val hash = pbkdf2(pin, salt, iterations)
        return listOf(FORMAT, iterations.toString(), salt.b64(), hash.b64()).joinToString("$")
    }

    fun verify(
        pin: String,
        encoded: String,
    ): Boolean {
        val parts = encoded.split('$')
        // Malformed input returns false instead of throwing. The count must be a positive Int
        // because PBEKeySpec rejects zero or negative counts.
        if (parts.size != 4 || parts[0] != FORMAT) return false
        val iterations = parts[1].toIntOrNull()?.takeIf { it > 0 } ?: return false
        val salt = runCatching { parts[2].b64decode() }.getOrNull() ?: return false
        val expected = runCatching { parts[3].b64decode() }.getOrNull() ?: return false
        val actual = pbkdf2(pin, salt, iterations)
        // Compares in constant time and returns false when the lengths differ.
        return MessageDigest.isEqual(actual, expected)
    }

    private fun pbkdf2(
        pin: String,
        salt: ByteArray,
        iterations: Int,
    ): ByteArray {
        val spec = PBEKeySpec(pin.toCharArray(), salt, iterations, HASH_BITS)
        return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).encoded
    }

    private fun ByteArray.b64(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(this)

    private fun String.b64decode(): ByteArray = Base64.getUrlDecoder().decode(this)

    private const val ALGORITHM = "PBKDF2WithHmacSHA256"
    private const val SALT_BYTES = 16
    private const val HASH_BITS = 256
    private const val DEFAULT_ITERATIONS = 210_000
}
