/*
 * Applies a Material 3 theme with a fixed light color scheme and custom corner shapes to the given
 * content. No dark scheme is defined, so the colors do not follow the system setting.
 */
package de.jalrabex.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Color roles not set here keep the lightColorScheme defaults.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF176C45),
    secondary = Color(0xFF005F73),
    tertiary = Color(0xFFAE2012),
    background = Color(0xFFFAFAF7),
    surface = Color(0xFFFFFFFF),
)

/**
 * Medium, large and extraLarge all use 8 dp, so bigger components get no rounder corners than
 * medium ones.
 */
private val BuliShapes = Shapes(
    extraSmall = RoundedCornerShape(4.dp),
    small = RoundedCornerShape(6.dp),
    medium = RoundedCornerShape(8.dp),
    large = RoundedCornerShape(8.dp),
    extraLarge = RoundedCornerShape(8.dp),
)

@Composable
fun BuliTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColors,
        shapes = BuliShapes,
        content = content,
    )
}
