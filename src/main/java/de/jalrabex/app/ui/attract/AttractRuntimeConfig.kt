/*
 * Holds the attract screen's runtime settings, with defaults drawn from shared constants: texts,
 * colours kept as strings, timings in milliseconds and an optional list of custom screens.
 */
package de.jalrabex.app.ui.attract

/**
 * Being a data class, equality and copy() cover every field.
 */
data class AttractRuntimeConfig(
    val enabled: Boolean = true,
    val headline: String = ATTRACT_DEFAULT_HEADLINE,
    val welcome: String = "",
    val backgroundColor: String = ATTRACT_DEFAULT_BACKGROUND_COLOR,
    val accentColor: String = ATTRACT_DEFAULT_ACCENT_COLOR,
    val textColor: String = ATTRACT_DEFAULT_TEXT_COLOR,
    val idleTimeoutMillis: Long = ATTRACT_DEFAULT_IDLE_TIMEOUT_MS,
    val playerLogoutTimeoutMillis: Long = ATTRACT_DEFAULT_PLAYER_LOGOUT_TIMEOUT_MS,
    val slideIntervalMillis: Long = ATTRACT_SLIDE_INTERVAL_MS,
    val updatedAt: String? = null,
    val screens: List<AttractCustomScreen> = emptyList(),
)
