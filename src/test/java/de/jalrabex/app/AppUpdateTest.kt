/*
 * Exercises the app update path against a loopback HTTP server that serves a fixed byte array,
 * whose SHA-256 is computed up front. The first test goes through launch() and the offered update,
 * then watches the Robolectric PackageInstaller for a finished session. The middle tests call
 * AppUpdateInstaller.install directly inside runBlocking and check the outcome, the open sessions
 * and the state written to the SharedPreferences file buli_app_update_state. The last test hands
 * AppUpdateInstallReceiver status intents directly. The server is created before and stopped after
 * every test, so apkUrl only works inside a test.
 */
package de.jalrabex.app

import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Handler
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import de.jalrabex.app.data.model.AppUpdateDto
import de.jalrabex.app.update.AppUpdateInstallOutcome
import de.jalrabex.app.update.AppUpdateInstallReceiver
import de.jalrabex.app.update.AppUpdateInstaller
import de.jalrabex.stubs.AppUpdate
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** App updates: offered by the shell config, downloaded, checked and handed to PackageInstaller. */
class AppUpdateTest : AppTestBase() {
    private val apk = "not really an apk, but bytes to check".toByteArray()
    /**
     * Lowercase hex with two digits per byte, so 64 characters; the mismatch test builds a wrong
     * checksum of the same length from 32 pairs.
     */
    private val sha256 = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
    private lateinit var apkServer: HttpServer
    /**
     * serveApk binds to port 0, so the system picks a free port and the URL has to be read from
     * the running server each time.
     */
    private val apkUrl get() = "http://127.0.0.1:${apkServer.address.port}/app.apk"

    private val installer get() = context.packageManager.packageInstaller
    /**
     * Reads the raw value from the file the installer and receiver write; mode 0 is MODE_PRIVATE,
     * and a key never written gives null.
     */
    private fun stored(key: String) = context.getSharedPreferences("buli_app_update_state", 0).all[key]
    /**
     * The defaults describe an update the installer should accept: this package, version 35 and
     * the matching checksum. Each test changes one argument to break one rule.
     */
    private fun update(versionCode: Int = 35, sha: String = sha256, packageName: String = context.packageName) =
        AppUpdateDto(packageName, versionCode, "0.1.$versionCode", apkUrl, sha)

    @Before
    fun serveApk() {
        apkServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // The exact body length is announced before writing, and use closes the body so the
            // download ends.
            createContext("/app.apk") { it.sendResponseHeaders(200, apk.size.toLong()); it.responseBody.use { b -> b.write(apk) } }
            start()
        }
    }

    @After
    fun stopApkServer() = apkServer.stop(0)

    @Test
    fun offeredUpdateIsDownloadedCheckedAndCommittedToThePackageInstaller() {
        val finished = mutableListOf<Boolean>()
        // Only onFinished records anything. The callback is bound to a main-looper Handler, so
        // finished fills on that thread while await polls it.
        installer.registerSessionCallback(
            object : PackageInstaller.SessionCallback() {
                override fun onCreated(sessionId: Int) = Unit
                override fun onBadgingChanged(sessionId: Int) = Unit
                override fun onActiveChanged(sessionId: Int, active: Boolean) = Unit
                override fun onProgressChanged(sessionId: Int, progress: Float) = Unit
                override fun onFinished(sessionId: Int, success: Boolean) {
                    finished += success
                }
            },
            Handler(Looper.getMainLooper()),
        )
        // Set before launch() so the app already sees the offer when it starts.
        api.offeredUpdate = AppUpdate(context.packageName, 35, "0.1.35", apkUrl, sha256)
        launch()
        await { finished.isNotEmpty() }
        // Exactly one session finished, and it succeeded; the stored sha256 is the checksum of the
        // bytes that were committed.
        assertEquals(listOf(true), finished)
        assertEquals(sha256, stored("sha256"))
    }

    @Test
    fun updatesForOtherPackagesOrNotNewerAreNotRelevant() = runBlocking {
        val updater = AppUpdateInstaller(context)
        // A foreign package name and version code 34 both stop as NotRelevant, and neither opens a
        // session.
        assertEquals(AppUpdateInstallOutcome.NotRelevant, updater.install(update(packageName = "com.example.other")))
        assertEquals(AppUpdateInstallOutcome.NotRelevant, updater.install(update(versionCode = 34)))
        assertTrue(installer.allSessions.isEmpty())
    }

    @Test
    fun checksumMismatchFailsWithoutSessionAndARepeatBacksOff() = runBlocking {
        val updater = AppUpdateInstaller(context)
        // A checksum that doesn't match the served bytes fails before any PackageInstaller session
        // is created and records status failed.
        val outcome = updater.install(update(sha = "00".repeat(32)))
        assertTrue(outcome is AppUpdateInstallOutcome.Failed)
        assertEquals("failed", stored("status"))
        assertTrue(installer.allSessions.isEmpty())
        // A retry right away, even with the correct checksum, is answered with Backoff, so the
        // failure carries over to the next call.
        assertEquals(AppUpdateInstallOutcome.Backoff, updater.install(update()))
    }

    @Test
    fun receiverRecordsSuccessPendingUserActionAndFailure() {
        // Builds the intent a PackageInstaller status callback carries: a status, an optional
        // message and version_code 36 as an extra.
        fun receive(status: Int, message: String? = null) = AppUpdateInstallReceiver().onReceive(
            context,
            Intent().putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message).putExtra("version_code", 36),
        )
        receive(PackageInstaller.STATUS_SUCCESS)
        assertEquals("installed", stored("status"))
        receive(PackageInstaller.STATUS_PENDING_USER_ACTION)
        assertEquals("pending_user_action", stored("status"))
        // A failure keeps the intent's message and version code next to the status.
        receive(PackageInstaller.STATUS_FAILURE_STORAGE, "kein Platz")
        assertEquals("failed", stored("status"))
        assertEquals("kein Platz", stored("message"))
        assertEquals(36, stored("version_code"))
    }
}
