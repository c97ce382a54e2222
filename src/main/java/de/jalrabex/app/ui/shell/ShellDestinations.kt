package de.jalrabex.app.ui.shell

/**
 * Destination labels come first in enum order, followed by the two fixed entries.
 */
internal val SHELL_MENU_LABELS: List<String> = KioskDestination.entries.map { it.label } + listOf("Einstellungen", "Ausloggen")
/**
 * One minute of inactivity triggers logout.
 */
internal const val TABLET_IDLE_LOGOUT_MILLIS: Long = 60_000L
/**
 * Five minutes of inactivity triggers attract mode.
 */
internal const val TABLET_ATTRACT_MODE_MILLIS: Long = 300_000L
internal const val TABLET_SHELL_CONFIG_REFRESH_MILLIS: Long = 180_000L
internal const val LOGOUT_COUNTDOWN_WARNING_SECONDS: Int = 60
internal val START_DESTINATION: KioskDestination = KioskDestination.Spieler

/** Ausloggen-Countdown: das Badge erscheint erst **innerhalb** des
 *  Sichtfensters (`windowSeconds`) und zählt in aufgerundeten Sekunden rückwärts;
 *  `null` heißt kein Badge. Bei `windowSeconds <= 0` oder abgelaufener Restzeit gibt es nie ein Badge. */
internal fun logoutBadgeSeconds(remainingMillis: Long, windowSeconds: Int = LOGOUT_COUNTDOWN_WARNING_SECONDS): Int? {
    if (remainingMillis <= 0L || windowSeconds <= 0) return null
    // Long multiplication keeps large window values from overflowing Int.
    val windowMillis = windowSeconds * 1000L
    // Above the window there is no badge, so 60001 ms gives null at 60 s.
    if (remainingMillis > windowMillis) return null
    // Rounds up, so 1500 ms shows 2, 1 ms shows 1, and 60000 ms shows 60.
    return ((remainingMillis + 999L) / 1000L).toInt()
}

/** Mit gespeichertem Pairing direkt in die Shell, sonst zur Kopplung. */
internal fun startRoute(isPaired: Boolean): StartRoute =
    if (isPaired) StartRoute.Shell else StartRoute.Pairing
