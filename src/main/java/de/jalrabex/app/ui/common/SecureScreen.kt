/*
 * Keeps FLAG_SECURE on an activity's window while any SecureFlagEffect is composed for it.
 * Entering composition acquires and disposal releases against a per-activity count in a weak map,
 * and SecureFlagCounter decides when to add or clear the flag, so overlapping secure screens don't
 * clear it early.
 */
package de.jalrabex.app.ui.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import java.util.WeakHashMap

// Zaehlt pro Activity die aktiven sicheren Bildschirme; das Flag faellt erst beim letzten weg.
private val secureCounts = WeakHashMap<Activity, Int>()

@Composable
fun SecureFlagEffect() {
    val context = LocalContext.current
    val activity = context.findActivity()
    // Keyed on the activity, so if it changes the old one is released before the new one acquires.
    DisposableEffect(activity) {
        if (activity != null) {
            acquireSecureFlag(activity)
        }
        onDispose {
            if (activity != null) {
                releaseSecureFlag(activity)
            }
        }
    }
}

private fun Context.findActivity(): Activity? {
    // Unwraps ContextWrapper layers until an Activity; returns null if none, and then no flag is
    // touched.
    var ctx = this
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

private fun acquireSecureFlag(activity: Activity) {
    val transition = SecureFlagCounter.onAcquire(secureCounts[activity] ?: 0)
    secureCounts[activity] = transition.count
    if (transition.applyFlag) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}

private fun releaseSecureFlag(activity: Activity) {
    val transition = SecureFlagCounter.onRelease(secureCounts[activity] ?: 0)
    if (transition.count == 0) {
        secureCounts.remove(activity)
    } else {
        secureCounts[activity] = transition.count
    }
    if (transition.applyFlag) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
