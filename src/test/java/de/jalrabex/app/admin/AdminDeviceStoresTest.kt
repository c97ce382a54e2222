/*
 * Unit checks, without launching the app, for the offline admin PIN store, its PIN hasher, the
 * text encoding of the cached admin list and DeviceStateStore's encrypted token. Every store is
 * built from the application context, so a second instance reads the same SharedPreferences and
 * proves that data was persisted. Encryption goes through KeystoreCrypto, and resetting its key in
 * the token test shows how a lost key is reported.
 */
package de.jalrabex.app.admin

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.jalrabex.app.data.LocalAdminUnlockResult.InvalidCredentials
import de.jalrabex.app.data.LocalAdminUnlockResult.Locked
import de.jalrabex.app.data.LocalAdminUnlockResult.NotConfigured
import de.jalrabex.app.data.LocalAdminUnlockResult.Unlocked
import de.jalrabex.app.data.device.DeviceStateStore
import de.jalrabex.app.data.device.KeystoreCrypto
import de.jalrabex.app.data.device.LocalAdminAccessStore
import de.jalrabex.app.data.device.LocalAdminPinHasher
import de.jalrabex.app.data.device.decodeAdmins
import de.jalrabex.app.data.device.encodeAdmins
import de.jalrabex.app.data.model.TabletAdminDto
import de.jalrabex.stubs.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** LocalAdminAccessStore with its PIN hasher and cache encoding, and DeviceStateStore's token. */
@RunWith(AndroidJUnit4::class)
class AdminDeviceStoresTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Two admins with ids 1 and 2 and roles OWNER and ADMIN; unlock finds them by id.
     */
    private val gabi = TabletAdminDto(1, "wirtin@zum-anstoss.de", "Gabi Wirt", "OWNER")
    private val tom = TabletAdminDto(2, "tresen@zum-anstoss.de", "Tom Tresen", "ADMIN")

    @Before
    fun keyStore() = AndroidKeyStoreStandIn.install()

    @Test
    fun localAdminUnlock() {
        val store = LocalAdminAccessStore(context)
        // With nothing saved, unlock answers NotConfigured; the third argument is the current time
        // in milliseconds.
        assertEquals(NotConfigured, store.unlock(1, "12345678", 0))
        store.saveAdmins(listOf(gabi, tom))
        store.saveSuccessfulLogin(1, gabi.email, gabi.displayName, "OWNER", "12345678")
        // Admin 2 is listed but has never logged in successfully, so there is no PIN to check
        // against.
        assertEquals(NotConfigured, store.unlock(2, "87654321", 0))
        // A success in between starts the count again.
        assertEquals(InvalidCredentials, store.unlock(1, "00000000", 0))
        assertEquals(InvalidCredentials, store.unlock(1, "00000000", 0))
        assertEquals(Unlocked, store.unlock(1, "12345678", 0))
        // A new count starts here: the first two wrong PINs at t=1000 are InvalidCredentials, the
        // third already returns Locked.
        assertEquals(InvalidCredentials, store.unlock(1, "00000000", 1_000))
        assertEquals(InvalidCredentials, store.unlock(1, "00000000", 1_000))
        assertEquals(Locked, store.unlock(1, "00000000", 1_000))
        // 300_999 is 1 ms short of 1_000 + 300_000, so even the right PIN is still refused.
        assertEquals(Locked, store.unlock(1, "12345678", 300_999))
        // After five minutes three fresh attempts.
        assertEquals(InvalidCredentials, store.unlock(1, "00000000", 301_000))
        assertEquals(Unlocked, store.unlock(1, "12345678", 301_000))
        // An admin gone from the tablet's list loses his PIN; a new pairing clears everything.
        store.saveAdmins(listOf(tom))
        // Saving a list without admin 1 removes that admin's stored PIN as well.
        assertEquals(NotConfigured, store.unlock(1, "12345678", 0))
        store.saveSuccessfulLogin(2, tom.email, tom.displayName, "ADMIN", "87654321")
        // A fresh instance returns the list, so it was persisted, and saving a login leaves it
        // unchanged.
        assertEquals(listOf(tom), LocalAdminAccessStore(context).cachedAdmins())
        // clear removes both the PINs and the cached admin list.
        store.clear()
        assertEquals(NotConfigured, store.unlock(2, "87654321", 0))
        assertEquals(emptyList<TabletAdminDto>(), store.cachedAdmins())
    }

    @Test
    fun adminCacheEncoding() {
        val odd = listOf(TabletAdminDto(7, "a|b@x.de", "Jörg\n\"Wirt\" | 2", null), gabi)
        // A null role comes back as an empty string; pipes, quotes and line breaks inside fields
        // survive the round trip.
        assertEquals(listOf(odd[0].copy(tenantRole = ""), gabi), decodeAdmins(encodeAdmins(odd)))
        // A row whose id is not a number and a row with only two fields are dropped, and the valid
        // row after them is still decoded.
        assertEquals(listOf(gabi), decodeAdmins("x|y|z|w\n1|2\n" + encodeAdmins(listOf(gabi))))
    }

    @Test
    fun pinHasher() {
        // 1000 iterations keep the test fast. The encoded text carries the count between dollar
        // signs, and verify reads it back from there.
        val encoded = LocalAdminPinHasher.hash("12345678", iterations = 1_000)
        assertTrue(LocalAdminPinHasher.verify("12345678", encoded))
        assertFalse(LocalAdminPinHasher.verify("12345679", encoded))
        // Changing the stored count to 0 has to fail verification instead of matching.
        assertFalse(LocalAdminPinHasher.verify("12345678", encoded.replace("\$1000\$", "\$0\$")))
        // Salt and hash fields that can't be decoded make verify return false instead of throwing.
        assertFalse(LocalAdminPinHasher.verify("12345678", "pbkdf2-sha256\$1000\$!!\$!!"))
    }

    @Test
    fun deviceToken() {
        val store = DeviceStateStore(context)
        store.save("tok-1", tenantId = 1, tabletName = "Theke 1", tenantName = "Zum Anstoß")
        assertEquals("tok-1", DeviceStateStore(context).deviceToken())
        // A blank name is ignored and the earlier tenant name stays.
        store.saveTenantName("  ")
        assertEquals("Zum Anstoß", store.tenantName())
        // Once the key is gone the tablet stays paired but its token can't be read.
        KeystoreCrypto("buli_device_token_key_v2").reset()
        // The paired flag survives the lost key, and hasUnreadableToken reports the token that can
        // no longer be read.
        assertNull(store.deviceToken())
        assertTrue(store.isPaired() && store.hasUnreadableToken())
        // A token stored under the old key without a version is still read.
        val prefs = context.getSharedPreferences("buli_device_state", Context.MODE_PRIVATE)
        // Stores a token encrypted under the key alias without the version suffix and removes the
        // version marker.
        prefs.edit().putString("device_token", KeystoreCrypto("buli_device_token_key").encrypt("tok-old"))
            .remove("device_token_version").commit()
        assertEquals("tok-old", store.deviceToken())
        // Reading a second time still works, and afterwards the token no longer counts as
        // unreadable.
        assertEquals("tok-old", store.deviceToken())
        assertFalse(store.hasUnreadableToken())
    }
}
