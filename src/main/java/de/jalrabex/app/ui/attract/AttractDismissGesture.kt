package de.jalrabex.app.ui.attract

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputScope

// Any touch, even one already consumed elsewhere, dismisses the attract screen.
internal suspend fun PointerInputScope.awaitDismissGesture(
    onDismiss: () -> Unit,
) {
    // Loops per gesture, so every new touch dismisses again.
    awaitEachGesture {
        // The down is consumed so content under the attract screen does not also react to the
        // dismissing tap.
        awaitFirstDown(requireUnconsumed = false).consume()
        onDismiss()
    }
}
