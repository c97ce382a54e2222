/*
 * Keeps the device pairing record (an encrypted token plus tenant id, tablet name and tenant name)
 * in private shared preferences. The token is encrypted with a KeystoreCrypto and tagged with a
 * version number. deviceToken reads that version to pick the current or legacy key, moves legacy
 * payloads to the current key after a successful read, and sets or clears an unreadable flag. save
 * writes a fresh record, and clear wipes the preferences and both Keystore keys.
 */
package de.jalrabex.app.data.device

import android.content.Context

class DeviceStateStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val crypto = KeystoreCrypto(KEY_ALIAS_V2)

    private val legacyCrypto = KeystoreCrypto(KEY_ALIAS_LEGACY)

    fun isPaired(): Boolean = hasPairingRecord()

    /**
     * Counts as paired once a token payload is stored, even if it can no longer be decrypted;
     * hasUnreadableToken tells that case apart.
     */
    fun hasPairingRecord(): Boolean = prefs.contains(KEY_TOKEN)

    fun hasUnreadableToken(): Boolean = prefs.getBoolean(KEY_TOKEN_UNREADABLE, false)

    fun deviceToken(): String? {
        val payload = prefs.getString(KEY_TOKEN, null) ?: return null
        // A record without a version entry is read as legacy, so it is decrypted with the legacy
        // key.
        val version = prefs.getInt(KEY_TOKEN_VERSION, TOKEN_VERSION_LEGACY)
        val activeCrypto = if (version >= TOKEN_VERSION_CURRENT) crypto else legacyCrypto
        // Any exception in decryption or in the follow-up rewrite ends in null with the unreadable
        // flag set; for example, a version 1 payload that decrypts but cannot be re-encrypted
        // still returns null.
        return runCatching { activeCrypto.decrypt(payload) }
            .mapCatching { token ->
                // Tokens stored under the legacy key are re-encrypted with the current key.
                if (version < TOKEN_VERSION_CURRENT) {
                    rewriteTokenWithCurrentKey(token)
                } else {
                    markTokenReadable()
                }
                token
            }
            .onFailure { markTokenUnreadable() }
            .getOrNull()
    }

    fun tabletName(): String? = prefs.getString(KEY_TABLET_NAME, null)

    fun tenantName(): String? = prefs.getString(KEY_TENANT_NAME, null)

    /**
     * The contains check returns null for a missing id instead of the default 0.
     */
    fun tenantId(): Long? = if (prefs.contains(KEY_TENANT_ID)) prefs.getLong(KEY_TENANT_ID, 0L) else null

    fun save(token: String, tenantId: Long, tabletName: String, tenantName: String? = null) {
        val editor = prefs
            .edit()
            .putString(KEY_TOKEN, crypto.encrypt(token))
            .putInt(KEY_TOKEN_VERSION, TOKEN_VERSION_CURRENT)
            .putLong(KEY_TENANT_ID, tenantId)
            .putString(KEY_TABLET_NAME, tabletName)
            .remove(KEY_TOKEN_UNREADABLE)
        // A null or blank tenant name is not written, so a previously stored name stays.
        tenantName?.trim().orEmpty().takeIf { it.isNotEmpty() }?.let {
            editor.putString(KEY_TENANT_NAME, it)
        }
        editor.apply()
        // The legacy key is deleted once a current-key record is written; failures are ignored so
        // saving does not throw.
        runCatching { legacyCrypto.reset() }
    }

    fun saveTenantName(name: String?) {
        val normalized = name?.trim().orEmpty()
        if (normalized.isEmpty()) return

        prefs.edit().putString(KEY_TENANT_NAME, normalized).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
        crypto.reset()
        legacyCrypto.reset()
    }

    private fun rewriteTokenWithCurrentKey(token: String) {
        prefs
            .edit()
            .putString(KEY_TOKEN, crypto.encrypt(token))
            .putInt(KEY_TOKEN_VERSION, TOKEN_VERSION_CURRENT)
            .remove(KEY_TOKEN_UNREADABLE)
            .apply()
        runCatching { legacyCrypto.reset() }
    }

    private fun markTokenReadable() {
        if (hasUnreadableToken()) {
            prefs.edit().remove(KEY_TOKEN_UNREADABLE).apply()
        }
    }

    private fun markTokenUnreadable() {
        prefs.edit().putBoolean(KEY_TOKEN_UNREADABLE, true).apply()
    }

    companion object {
        private const val PREFS_NAME = "buli_device_state"
        private const val KEY_TOKEN = "device_token"
        private const val KEY_TOKEN_VERSION = "device_token_version"
        private const val KEY_TOKEN_UNREADABLE = "device_token_unreadable"
        private const val KEY_TENANT_ID = "tenant_id"
        private const val KEY_TABLET_NAME = "tablet_name"
        private const val KEY_TENANT_NAME = "tenant_name"
        private const val KEY_ALIAS_LEGACY = "buli_device_token_key"
        private const val KEY_ALIAS_V2 = "buli_device_token_key_v2"
        private const val TOKEN_VERSION_LEGACY = 1
        private const val TOKEN_VERSION_CURRENT = 2
    }
}
