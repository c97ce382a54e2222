/*
 * Checks three rules from ui/shell on worked numbers.
 */
package de.jalrabex.app.shell

import de.jalrabex.app.ui.shell.StartRoute
import de.jalrabex.app.ui.shell.handyPairingExpiryLabel
import de.jalrabex.app.ui.shell.logoutBadgeSeconds
import de.jalrabex.app.ui.shell.startRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Rules of ui/shell: the logout badge, the start route, the phone pairing's expiry label. */
class ShellRulesTest {
    @Test
    fun logoutBadgeShowsOnlyInsideItsWindowInRoundedUpSeconds() {
        // The default window is 60 seconds: 60 000 ms still shows 60, and one millisecond more
        // hides the badge.
        assertNull(logoutBadgeSeconds(60_001))
        assertEquals(60, logoutBadgeSeconds(60_000))
        // Partial seconds round up, so 1 500 ms shows 2 and 1 ms shows 1; zero shows nothing.
        assertEquals(2, logoutBadgeSeconds(1_500))
        assertEquals(1, logoutBadgeSeconds(1))
        assertNull(logoutBadgeSeconds(0))
        // A zero window never shows the badge.
        assertNull(logoutBadgeSeconds(500, windowSeconds = 0))
        // 3 000 000 s is 3e9 ms, which is beyond the Int range, so the window has to be compared
        // as a Long.
        assertEquals(3_000_000, logoutBadgeSeconds(3_000_000_000L, windowSeconds = 3_000_000))
    }

    @Test
    fun startRouteFollowsTheStoredPairing() {
        assertEquals(StartRoute.Shell, startRoute(isPaired = true))
        assertEquals(StartRoute.Pairing, startRoute(isPaired = false))
    }

    @Test
    fun handyExpiryRoundsUpToWholeMinutes() {
        assertEquals("Gültig für 10 Minuten", handyPairingExpiryLabel(600))
        assertEquals("Gültig für 2 Minuten", handyPairingExpiryLabel(61))
        // Exactly 60 s reads as one minute in the singular, while 61 s rounds up to two.
        assertEquals("Gültig für 1 Minute", handyPairingExpiryLabel(60))
        assertEquals("Gültig für 1 Minute", handyPairingExpiryLabel(1))
    }
}
