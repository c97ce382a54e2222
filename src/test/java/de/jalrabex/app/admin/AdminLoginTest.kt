/*
 * Tests the admin login through the AdminTestBase helpers: a successful login, the lock after
 * three wrong PINs while online, and the offline path. Offline, only the PIN kept from an earlier
 * online login unlocks the maintenance view, which has its own lock after three wrong attempts.
 */
package de.jalrabex.app.admin

import org.junit.Assert.assertTrue
import org.junit.Test

class AdminLoginTest : AdminTestBase() {
    @Test
    fun pickedAdminLogsInWithHisPin() {
        loginAs("Tom Tresen", "87654321")
        waitForText("Angemeldet als Tom Tresen")
    }

    @Test
    fun wrongPinShowsItsMessageAndTheThirdLocks() {
        launch()
        openAdminPage()
        // After each refused PIN, typePin waits until the keypad accepts digits again, so the next
        // PIN isn't typed into a busy keypad.
        enterPin("Gabi Wirt", "11111111")
        waitForText("Admin-PIN stimmt nicht", substring = true)
        typePin("22222222")
        waitForText("Admin-PIN stimmt nicht", substring = true)
        typePin("33333333")
        waitForText("Zu viele Fehlversuche", substring = true)
        // Once locked, even the correct PIN is refused.
        typePin("12345678")
        waitForText("Zu viele Fehlversuche", substring = true)
    }

    @Test
    fun offlineTheLastPinUnlocksMaintenanceAndThreeWrongOnesLock() {
        loginAs()
        click("Admin abmelden")
        // The API is stopped only after an online login, so that admin's PIN is already stored on
        // the tablet for the offline path.
        api.stop()
        openAdminPage()
        waitForText("Keine Verbindung. Ohne Internet", substring = true)
        // Tom never logged in on this tablet, so it holds no PIN of his.
        enterPin("Tom Tresen", "87654321")
        waitForText("einmal online angemeldet", substring = true)
        click("Abbrechen")
        // refused = false because a successful unlock changes the screen and the keypad never
        // becomes enabled again.
        enterPin("Gabi Wirt", "12345678", refused = false)
        waitForText("Admin offline")
        assertTrue(screenTexts().contains("WLAN-Einstellungen"))
        click("Zurück zur Anmeldung")
        enterPin("Gabi Wirt", "00000000")
        waitForText("Admin-PIN stimmt nicht", substring = true)
        typePin("00000001")
        typePin("00000002")
        // The third wrong PIN in a row locks offline just as it does online.
        waitForText("Zu viele Fehlversuche", substring = true)
        typePin("12345678")
        waitForText("Zu viele Fehlversuche", substring = true)
    }
}
