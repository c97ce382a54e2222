/*
 * Counts holders of a flag: acquire signals setting it when the count becomes one, release signals
 * clearing whenever the clamped count is zero.
 */
package de.jalrabex.app.ui.common

object SecureFlagCounter {
    data class Transition(val count: Int, val applyFlag: Boolean)

    fun onAcquire(current: Int): Transition {
        val next = current.coerceAtLeast(0) + 1
        return Transition(next, next == 1)
    }

    fun onRelease(current: Int): Transition {
        val next = (current - 1).coerceAtLeast(0)
        return Transition(next, next == 0)
    }
}
