/*
 * Draws a circular badge with bold white initials centered on a fill color read from a color
 * string. The theme's primary color is used when the string can't be read. parseAvatarColorOrNull
 * returns null when parsing fails, and AvatarBadge takes that null as the signal to fall back.
 */
package de.jalrabex.app.ui.common

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun AvatarBadge(
    initials: String,
    colorHex: String,
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
) {
    val color = parseAvatarColorOrNull(colorHex)

    Surface(
        modifier = modifier.size(size),
        shape = CircleShape,
        color = color ?: MaterialTheme.colorScheme.primary,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = initials,
                color = Color.White,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Android's parseColor throws on input it can't read, such as "12345" without a leading '#' and
 * not a known color name; runCatching turns that into null so a bad value cannot break
 * composition.
 */
fun parseAvatarColorOrNull(hex: String): Color? =
    runCatching { Color(AndroidColor.parseColor(hex)) }.getOrNull()
