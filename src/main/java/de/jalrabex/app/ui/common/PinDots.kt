/*
 * Draws a horizontal row of equally spaced circular dots, one per slot, top-aligned. The first
 * filled dots use the theme primary color and the remaining ones use surfaceVariant.
 */
package de.jalrabex.app.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun PinDots(
    filled: Int,
    slots: Int,
    modifier: Modifier = Modifier,
    dotSize: Dp = 18.dp,
    spacing: Dp = 12.dp,
) {
    // A negative filled count clamps to zero, so every slot is drawn empty.
    val clampedFilled = filled.coerceAtLeast(0)
    // Slots are raised to at least the filled count so no filled dot is dropped; for example,
    // filled=5 and slots=4 draws five dots, all filled.
    val clampedSlots = slots.coerceAtLeast(clampedFilled)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.Top,
    ) {
        repeat(clampedSlots) { index ->
            Surface(
                modifier = Modifier.size(dotSize),
                shape = CircleShape,
                color = if (index < clampedFilled) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.surfaceVariant
                },
            ) {}
        }
    }
}
