/*
 * Covers actions on the admin console after loginAs: opening the counter view in the browser, a
 * console action with an expired admin session, re-pairing and logout. Each is checked through
 * screen texts, Robolectric's record of started activities or DeviceStateStore.
 */
package de.jalrabex.app.admin

import android.app.Application
import android.content.Intent
import de.jalrabex.app.data.device.DeviceStateStore
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AdminConsoleTest : AdminTestBase() {
    @Test
    fun thekeOpensTheHandoffUrlInTheBrowser() {
        loginAs()
        click("Theke öffnen")
        // Robolectric records started activities instead of running them, so the browser intent
        // can be read back.
        val app = shadowOf(context as Application)
        await { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The handoff URL must lie under the API's web path; on failure the assertion message
        // shows the URL.
        assertTrue(intent.dataString!!, intent.dataString!!.startsWith("${api.baseUrl}web/"))
    }

    @Test
    fun thekeWithAnExpiredAdminSessionLogsOut() {
        loginAs()
        // Moves the server clock two hours ahead before the next request, so the admin session no
        // longer counts as valid.
        serverTimeOffset = Duration.ofHours(2)
        click("Theke öffnen")
        await { screenTexts().none { it.startsWith("Angemeldet als") } }
        // Being logged out means the admin picker is reachable again.
        openAdminPage()
    }

    @Test
    fun rePairingLeavesForThePairingScreen() {
        loginAs()
        click("Tablet neu koppeln")
        waitForText("Tablet verbinden", substring = true)
        assertFalse(DeviceStateStore(context).isPaired())
    }

    @Test
    fun logoutReturnsToTheAdminPicker() {
        loginAs()
        click("Admin abmelden")
        openAdminPage()
    }
}
