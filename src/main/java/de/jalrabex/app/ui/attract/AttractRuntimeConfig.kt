package de.jalrabex.app.ui.attract

/**
 * Timeouts and the slide interval are in milliseconds; the defaults are five minutes idle, one
 * minute player logout and eight seconds per slide.
 */
data class AttractRuntimeConfig(
    val enabled: Boolean = true,
    val headline: String = "Wer tippt hier am besten?",
    val welcome: String = "",
    val backgroundColor: String = "#0B1424",
    val accentColor: String = "#FFBE3D",
    val textColor: String = "#C4CEDF",
    val idleTimeoutMillis: Long = 300_000L,
    val playerLogoutTimeoutMillis: Long = 60_000L,
    val slideIntervalMillis: Long = 8_000L,
    val updatedAt: String? = null,
    val screens: List<AttractCustomScreen> = emptyList(),
)
