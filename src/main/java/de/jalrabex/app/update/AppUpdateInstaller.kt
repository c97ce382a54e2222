/*
 * Runs one update attempt at a time in stages, recording each stage in AppUpdateStateStore, from
 * Offered through Downloaded and Validated to Committed, or Failed with a message. install first
 * filters out offers for another package or for versions not newer than the installed one. It then
 * applies a 30-minute backoff after a failure of the same version. downloadAndCommit streams the
 * APK into the cache directory while hashing it and writes the checked file into a
 * PackageInstaller session. HTTP errors, checksum mismatches and I/O errors all pass through fail,
 * which arms the backoff.
 */
package de.jalrabex.app.update

import android.content.Context
import android.content.pm.PackageInstaller
import de.jalrabex.app.data.api.ApiModule
import de.jalrabex.app.data.model.AppUpdateDto
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Installs an offered app update: downloads the APK, checks its SHA-256 and hands it to
 * [PackageInstaller]; [AppUpdateInstallReceiver] records how the install ends.
 */
class AppUpdateInstaller(
    context: Context,
    private val client: OkHttpClient = ApiModule.newClient(HttpLoggingInterceptor.Level.NONE),
    private val now: () -> Long = System::currentTimeMillis,
) {
    private val appContext = context.applicationContext
    private val stateStore = AppUpdateStateStore(appContext)
    /**
     * Guards against overlapping attempts; it is only set through compareAndSet and is cleared in
     * install's finally block.
     */
    private val installing = AtomicBoolean(false)

    /** Version code and time of the last failed attempt, for the backoff. */
    @Volatile
    private var lastFailure: Pair<Int, Long>? = null

    suspend fun install(update: AppUpdateDto): AppUpdateInstallOutcome {
        // Versions equal to the installed one also count as not relevant, so re-offering the
        // current version returns NotRelevant.
        if (update.packageName != appContext.packageName || update.versionCode <= installedVersionCode()) {
            return AppUpdateInstallOutcome.NotRelevant
        }
        val failure = lastFailure
        // The backoff only applies to the same version code. A failure of version 12 at time t
        // blocks retries of 12 until t plus 30 minutes, while version 13 goes ahead at once.
        if (failure != null && failure.first == update.versionCode && now() - failure.second < FAILURE_BACKOFF_MILLIS) {
            return AppUpdateInstallOutcome.Backoff
        }
        // Checked after the cheap filters, so a concurrent caller only gets AlreadyInstalling for
        // an update that would otherwise proceed.
        if (!installing.compareAndSet(false, true)) return AppUpdateInstallOutcome.AlreadyInstalling
        return try {
            stateStore.record(update, UpdateInstallState.Offered)
            // The blocking network and file work runs on the IO dispatcher, and the flag is
            // cleared whatever that work returns or throws.
            withContext(Dispatchers.IO) { downloadAndCommit(update) }
        } finally {
            installing.set(false)
        }
    }

    private fun downloadAndCommit(update: AppUpdateDto): AppUpdateInstallOutcome {
        // One cache file per version code, deleted in the finally block on every exit.
        val apk = File(appContext.cacheDir, "update-${update.versionCode}.apk")
        try {
            // Hashing happens in the same pass as writing, so the download is read only once.
            val digest = MessageDigest.getInstance("SHA-256")
            client.newCall(Request.Builder().url(update.downloadUrl).build()).execute().use { response ->
                if (!response.isSuccessful) return fail(update, "Download fehlgeschlagen (HTTP ${response.code}).")
                apk.outputStream().use { out ->
                    response.body!!.byteStream().use { input ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            digest.update(buffer, 0, read)
                            out.write(buffer, 0, read)
                        }
                    }
                }
            }
            // Downloaded is recorded before the checksum has been compared.
            stateStore.record(update, UpdateInstallState.Downloaded)
            // Each byte becomes two lowercase hex digits, 64 characters in all. The comparison
            // ignores case and surrounding whitespace in the offered value.
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            if (!actual.equals(update.sha256.trim(), ignoreCase = true)) {
                return fail(update, "Prüfsumme des Updates stimmt nicht.")
            }
            stateStore.record(update, UpdateInstallState.Validated)

            val installer = appContext.packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            params.setAppPackageName(update.packageName)
            val sessionId = installer.createSession(params)
            installer.openSession(sessionId).use { session ->
                session.openWrite("update.apk", 0, apk.length()).use { out ->
                    apk.inputStream().use { it.copyTo(out) }
                    // Flushes the written bytes to disk before the session is committed.
                    session.fsync(out)
                }
                // The install finishes later, and its result arrives through the receiver's
                // pending intent for this version code. So Started only means the session was
                // committed.
                session.commit(AppUpdateInstallReceiver.pendingIntent(appContext, update.versionCode).intentSender)
            }
            stateStore.record(update, UpdateInstallState.Committed)
            return AppUpdateInstallOutcome.Started
        } catch (e: IOException) {
            return fail(update, "Update konnte nicht geladen werden: ${e.message.orEmpty()}")
        } finally {
            apk.delete()
        }
    }

    private fun fail(update: AppUpdateDto, message: String): AppUpdateInstallOutcome {
        // The only place lastFailure is set; a later success does not clear it.
        lastFailure = update.versionCode to now()
        stateStore.record(update, UpdateInstallState.Failed, message)
        return AppUpdateInstallOutcome.Failed(message)
    }

    private fun installedVersionCode(): Long =
        appContext.packageManager.getPackageInfo(appContext.packageName, 0).longVersionCode

    private companion object {
        /**
         * 30 minutes, that is 1,800,000 milliseconds.
         */
        const val FAILURE_BACKOFF_MILLIS = 30 * 60_000L
        const val BUFFER_SIZE = 64 * 1024
    }
}
