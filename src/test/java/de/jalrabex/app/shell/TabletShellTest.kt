/*
 * Exercises the tablet shell as a whole: menu navigation, and which menu items are usable before a
 * player signs in. It also covers the idle countdown and logout of a signed-in player, the attract
 * screen after a long idle spell, and the default slides when the seed defines no screens. The
 * periodic config refresh is tested too: it marks the tablet offline while the server is down and
 * unpairs it once the server rejects the device. Time only moves through compose.mainClock, so
 * every step depends on the idle thresholds in the seed's config.
 */
package de.jalrabex.app.shell

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasStateDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.JsonParser
import de.jalrabex.app.data.device.DeviceStateStore
import de.jalrabex.app.ui.shell.TABLET_SHELL_CONFIG_REFRESH_MILLIS
import de.jalrabex.stubs.ApiStandIn
import de.jalrabex.stubs.defaultSeed
import java.time.Instant
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TabletShellTest : ShellTestBase() {
    @Test
    fun menuSwitchesPagesAndOffersSettingsAndLogoutOnlyToTheSignedIn() {
        launch()
        waitOnline()
        assertTrue(shows("Zum Anstoß"))
        assertTrue(shows(PLAYER_LIST))
        // Both items are present before login but disabled. Adding hasClickAction picks the menu
        // button rather than any other node with the same text.
        listOf("Einstellungen", "Ausloggen").forEach { compose.onNode(hasText(it) and hasClickAction()).assertIsNotEnabled() }
        click("Statistik")
        waitForText("Rangliste")
        click("Jetzt tippen")
        waitForText(PLAYER_LIST)
        loginPlayer("Anna", "1111")
        click("Einstellungen")
        waitForText("Angemeldet als Anna Berger")
        click("Schließen")
        click("Admin")
        waitForText("Gabi Wirt")
        click("Ausloggen")
        // Logging out removes the signed-in state, and the shell falls back to the player list.
        await { !has(signedIn) }
        waitForText(PLAYER_LIST)
    }

    @Test
    fun idlePlayerSeesTheCountdownAndIsLoggedOutAndATouchRestartsIt() {
        launch()
        waitOnline()
        loginPlayer("Anna", "1111")
        // The seed's config logs out after 90 s; the badge shows in the last 60 s.
        compose.mainClock.advanceTimeBy(29_000)
        assertFalse(shows("Ausloggen in", substring = true))
        compose.mainClock.advanceTimeBy(2_000)
        assertTrue(shows("Ausloggen in 5", substring = true))
        // Any touch restarts the idle timer, so the badge disappears at once.
        compose.onNodeWithText("Zum Anstoß").performClick()
        compose.waitForIdle()
        assertFalse(shows("Ausloggen in", substring = true))
        click("Einstellungen")
        // Opening settings counts as a touch, so the 90 s start from that click. At 89 s the
        // player is still signed in; 2 s more passes the limit.
        compose.mainClock.advanceTimeBy(89_000)
        assertTrue(shows("Angemeldet als Anna Berger"))
        compose.mainClock.advanceTimeBy(2_000)
        await { !has(signedIn) }
        assertFalse(shows("Angemeldet als Anna Berger"))
        assertFalse(shows("Ausloggen in", substring = true))
        assertTrue(shows(PLAYER_LIST))
    }

    @Test
    fun idleTabletShowsTheConfiguredAttractScreenUntilTouched() {
        launch()
        waitOnline()
        waitForText("Anna")
        // The attract screen's threshold lies between 119 s and 121 s of idle time on the player
        // list.
        compose.mainClock.advanceTimeBy(119_000)
        assertFalse(shows("Bildschirm berühren zum Starten"))
        compose.mainClock.advanceTimeBy(2_000)
        waitForText("Tippen & Anstoßen")
        assertTrue(shows("Der Spieltagssieger bekommt eine Runde aufs Haus."))
        // The touch lands where Anna's card lies under the attract screen: it only dismisses.
        click("Anna")
        await { !shows("Bildschirm berühren zum Starten") }
        // No PIN prompt means the touch never reached the card below.
        assertFalse(shows("Gib deine PIN ein"))
    }

    @Test
    fun withoutCustomScreensTheDefaultSlidesRotate() {
        // Starts from a copy of the default seed and deletes only attract.screens, so everything
        // else in the config stays the same.
        val seed = JsonParser.parseString(defaultSeed()).asJsonObject
        seed.getAsJsonObject("attract").remove("screens")
        api.stop()
        // The new server keeps the old port and the shifted clock, so the already configured app
        // still reaches it and sees the same time.
        api = ApiStandIn(api.port, seed.toString(), clock = { Instant.now().plus(serverTimeOffset) }).start()
        launch()
        waitOnline()
        // The first default slide appears after the idle threshold. Eight seconds later it has
        // been replaced by the next one.
        compose.mainClock.advanceTimeBy(121_000)
        waitForText("Wer tippt hier am besten?")
        assertTrue(shows("Willkommen im Zum Anstoß."))
        compose.mainClock.advanceTimeBy(8_000)
        waitForText("Zur WM 2026 Tipprunde anmelden")
        await { !shows("Wer tippt hier am besten?") }
    }

    @Test
    fun configRefreshShowsOfflineAndUnpairsARejectedDevice() {
        launch()
        waitOnline()
        api.stop()
        // One full refresh interval with the server down makes a refresh fail. The tablet shows
        // offline but keeps its pairing: an unreachable server does not unpair.
        compose.mainClock.advanceTimeBy(TABLET_SHELL_CONFIG_REFRESH_MILLIS + 1_000)
        waitFor(hasStateDescription("Offline"))
        assertTrue(DeviceStateStore(context).isPaired())
        api.start()
        api.revokeDevice()
        // So far the clock has moved 2R − 4 s (R being the refresh interval), which is before the
        // next refresh at 2R, so the revoked device is still paired. The next 10 s reach 2R + 6 s,
        // the refresh runs, and the rejection unpairs the device.
        compose.mainClock.advanceTimeBy(TABLET_SHELL_CONFIG_REFRESH_MILLIS - 5_000)
        assertTrue(DeviceStateStore(context).isPaired())
        compose.mainClock.advanceTimeBy(10_000)
        waitForText("Tablet verbinden", substring = true)
        assertFalse(DeviceStateStore(context).isPaired())
    }

    private companion object {
        /**
         * This is the hint shown above the player list; the tests use it as a sign that the list
         * is on screen.
         */
        const val PLAYER_LIST = "Wähle deinen Namen. Danach gibst du deine PIN ein."
    }
}
