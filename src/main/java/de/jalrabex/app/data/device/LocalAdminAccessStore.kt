/*
 * Caches the tablet's admin list and a PIN verifier for each admin in private shared preferences,
 * so an admin can be unlocked on the device itself. The list is stored as one encoded string. Each
 * admin's encrypted verifier, failed-attempt count and lock expiry are kept under keys that end in
 * the admin id. saveSuccessfulLogin records the admin and the verifier; unlock checks a PIN
 * against it, counts failures and locks the admin for five minutes after three failures.
 */
package de.jalrabex.app.data.device

import android.content.Context
import de.jalrabex.app.data.LocalAdminUnlockResult
import de.jalrabex.app.data.model.TabletAdminDto
import java.util.Base64

class LocalAdminAccessStore(context: Context) {
    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val crypto = KeystoreCrypto(KEY_ALIAS)

    fun cachedAdmins(): List<TabletAdminDto> {
        return decodeAdmins(prefs.getString(KEY_ADMINS, null))
    }

    fun saveAdmins(admins: List<TabletAdminDto>) {
        val editor = prefs.edit().putString(KEY_ADMINS, encodeAdmins(admins))
        // Stale admins are found only through their verifier key; their attempt and lock keys are
        // removed along with it.
        val activeAdminIds = admins.map { it.id.toString() }.toSet()
        // Drop PIN data of admins no longer in the list.
        prefs.all.keys.forEach { key ->
            val adminId = key.removePrefix(KEY_VERIFIER_PREFIX)
            if (key.startsWith(KEY_VERIFIER_PREFIX) && adminId !in activeAdminIds) {
                editor
                    .remove(key)
                    .remove("$KEY_ATTEMPTS_PREFIX$adminId")
                    .remove("$KEY_LOCKED_UNTIL_PREFIX$adminId")
            }
        }
        editor.apply()
    }

    fun saveSuccessfulLogin(adminId: Long, email: String, displayName: String?, tenantRole: String?, pin: String) {
        // Replaces any cached entry with the same id and keeps the list sorted by id.
        val admins = cachedAdmins()
            .filterNot { it.id == adminId }
            .plus(TabletAdminDto(id = adminId, email = email, displayName = displayName, tenantRole = tenantRole))
            .sortedBy { it.id }
        saveAdmins(admins)
        val key = adminId.toString()
        prefs.edit()
            .putString("$KEY_VERIFIER_PREFIX$key", crypto.encrypt(LocalAdminPinHasher.hash(pin)))
            .remove("$KEY_ATTEMPTS_PREFIX$key")
            .remove("$KEY_LOCKED_UNTIL_PREFIX$key")
            .apply()
    }

    fun unlock(adminId: Long, pin: String, nowMillis: Long = System.currentTimeMillis()): LocalAdminUnlockResult {
        val key = adminId.toString()
        val lockedUntil = prefs.getLong("$KEY_LOCKED_UNTIL_PREFIX$key", 0L)
        if (lockedUntil > nowMillis) return LocalAdminUnlockResult.Locked
        // An expired lock is cleared together with the attempt count, so the admin starts over
        // with a full set of tries.
        if (lockedUntil > 0L) {
            prefs.edit().remove("$KEY_LOCKED_UNTIL_PREFIX$key").remove("$KEY_ATTEMPTS_PREFIX$key").apply()
        }
        // A missing verifier and one that cannot be decrypted both give NotConfigured without
        // counting a failed attempt.
        val encrypted = prefs.getString("$KEY_VERIFIER_PREFIX$key", null)
            ?: return LocalAdminUnlockResult.NotConfigured
        val verifier = runCatching { crypto.decrypt(encrypted) }.getOrNull()
            ?: return LocalAdminUnlockResult.NotConfigured
        if (LocalAdminPinHasher.verify(pin, verifier)) {
            prefs.edit().remove("$KEY_ATTEMPTS_PREFIX$key").remove("$KEY_LOCKED_UNTIL_PREFIX$key").apply()
            return LocalAdminUnlockResult.Unlocked
        }

        // Example with the threshold of 3: the first two wrong PINs store 1 and 2 and return
        // InvalidCredentials; the third reaches 3, clears the count and sets the lock to now +
        // 300000 ms, during which even the right PIN gets Locked.
        val failedAttempts = prefs.getInt("$KEY_ATTEMPTS_PREFIX$key", 0) + 1
        if (failedAttempts >= LOCAL_LOCKOUT_THRESHOLD) {
            prefs.edit()
                .remove("$KEY_ATTEMPTS_PREFIX$key")
                .putLong("$KEY_LOCKED_UNTIL_PREFIX$key", nowMillis + LOCAL_LOCKOUT_MILLIS)
                .apply()
            return LocalAdminUnlockResult.Locked
        }
        prefs.edit().putInt("$KEY_ATTEMPTS_PREFIX$key", failedAttempts).apply()
        return LocalAdminUnlockResult.InvalidCredentials
    }

    fun clear() {
        prefs.edit().clear().apply()
        crypto.reset()
    }

    companion object {
        private const val PREFS_NAME = "buli_local_admin_access"
        private const val KEY_ALIAS = "buli_local_admin_access_key_v1"
        private const val KEY_ADMINS = "admins"
        private const val KEY_VERIFIER_PREFIX = "pin_verifier_"
        private const val KEY_ATTEMPTS_PREFIX = "pin_attempts_"
        private const val KEY_LOCKED_UNTIL_PREFIX = "pin_locked_until_"
        private const val LOCAL_LOCKOUT_THRESHOLD = 3
        private const val LOCAL_LOCKOUT_MILLIS = 5 * 60 * 1000L
    }
}

// One admin per line; fields are URL-safe Base64 and separated by '|'.
internal fun encodeAdmins(admins: List<TabletAdminDto>): String {
    // The URL-safe alphabet never produces '|' or a newline, so the separators stay unambiguous;
    // null names are stored as empty strings. Example: id 7, email "a@b" and no other fields give
    // "7|YUBi||".
    return admins.joinToString("\n") { admin ->
        listOf(
            admin.id.toString(),
            admin.email.encodePart(),
            admin.displayName.orEmpty().encodePart(),
            admin.tenantRole.orEmpty().encodePart(),
        ).joinToString("|")
    }
}

internal fun decodeAdmins(raw: String?): List<TabletAdminDto> {
    if (raw.isNullOrBlank()) return emptyList()
    return raw.lineSequence().mapNotNull { line ->
        val parts = line.split('|')
        // Lines without exactly four fields, or with an id that is not a number, are skipped; a
        // field that fails to decode becomes an empty string, so absent display names and roles
        // come back as "" and not as null.
        if (parts.size != 4) return@mapNotNull null
        TabletAdminDto(
            id = parts[0].toLongOrNull() ?: return@mapNotNull null,
            email = parts[1].decodePart(),
            displayName = parts[2].decodePart(),
            tenantRole = parts[3].decodePart(),
        )
    }.toList()
}

private fun String.encodePart(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(toByteArray(Charsets.UTF_8))

private fun String.decodePart(): String {
    return runCatching { Base64.getUrlDecoder().decode(this).toString(Charsets.UTF_8) }.getOrDefault("")
}
