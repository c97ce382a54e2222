/*
 * Persists PrinterSettings in private SharedPreferences, one key per field. save writes normalized
 * values, and load reads them back through decode. decode fills any gaps with PrinterSettings
 * defaults, so an empty store gives disabled printing with both auto-prints on and the default
 * welcome text.
 */
package de.jalrabex.app.printer

import android.content.Context

class PrinterSettingsStore(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A boolean is read only when its key exists; otherwise null is passed so decode picks the
     * default. getBoolean alone cannot tell a stored false from a missing key, which matters
     * because two of the defaults are true.
     */
    fun load(): PrinterSettings = decode(
        ip = prefs.getString(KEY_IP, null),
        name = prefs.getString(KEY_NAME, null),
        enabled = if (prefs.contains(KEY_ENABLED)) {
            prefs.getBoolean(KEY_ENABLED, false)
        } else null,
        autoPrintPlayerCreate = if (prefs.contains(KEY_AUTO_PRINT_PLAYER_CREATE)) {
            prefs.getBoolean(KEY_AUTO_PRINT_PLAYER_CREATE, false)
        } else null,
        autoPrintPinReset = if (prefs.contains(KEY_AUTO_PRINT_PIN_RESET)) {
            prefs.getBoolean(KEY_AUTO_PRINT_PIN_RESET, false)
        } else null,
        welcomeText = prefs.getString(KEY_WELCOME_TEXT, null)
    )

    /**
     * Fields are trimmed first, and a blank welcome text is stored as the default. apply writes in
     * the background, while the in-memory preferences update at once.
     */
    fun save(settings: PrinterSettings) {
        val normalized = settings.normalized()
        prefs.edit()
            .putString(KEY_IP, normalized.ipAddress)
            .putString(KEY_NAME, normalized.printerName)
            .putBoolean(KEY_ENABLED, normalized.enabled)
            .putBoolean(KEY_AUTO_PRINT_PLAYER_CREATE, normalized.autoPrintPlayerCreate)
            .putBoolean(KEY_AUTO_PRINT_PIN_RESET, normalized.autoPrintPinReset)
            .putString(
                KEY_WELCOME_TEXT,
                normalized.welcomeText.ifBlank { PrinterSettings.DEFAULT_WELCOME_TEXT }
            )
            .apply()
    }

    companion object {
        private const val PREFS_NAME = "buli_printer_settings"
        private const val KEY_IP = "ip"
        private const val KEY_NAME = "name"
        private const val KEY_ENABLED = "enabled"
        private const val KEY_AUTO_PRINT_PLAYER_CREATE = "auto_print_player_create"
        private const val KEY_AUTO_PRINT_PIN_RESET = "auto_print_pin_reset"
        private const val KEY_WELCOME_TEXT = "welcome_text"

        // Missing stored values fall back to the defaults of PrinterSettings.
        internal fun decode(
            ip: String?,
            name: String?,
            enabled: Boolean?,
            autoPrintPlayerCreate: Boolean?,
            autoPrintPinReset: Boolean?,
            welcomeText: String?
        ): PrinterSettings {
            // Null strings become empty, so a missing IP leaves the printer unconfigured. A
            // missing or blank welcome text, such as a stored "  ", becomes DEFAULT_WELCOME_TEXT.
            val defaults = PrinterSettings()
            return PrinterSettings(
                ipAddress = ip.orEmpty(),
                printerName = name.orEmpty(),
                enabled = enabled ?: defaults.enabled,
                autoPrintPlayerCreate = autoPrintPlayerCreate ?: defaults.autoPrintPlayerCreate,
                autoPrintPinReset = autoPrintPinReset ?: defaults.autoPrintPinReset,
                welcomeText = welcomeText?.ifBlank { defaults.welcomeText } ?: defaults.welcomeText
            )
        }
    }
}
