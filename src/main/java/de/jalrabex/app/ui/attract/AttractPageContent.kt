/*
 * Builds the page renderer for the attract pager. It returns a composable lambda that maps a page
 * index to either a custom screen or a built-in slide, and both are drawn with the same padded
 * full-size modifier.
 */
package de.jalrabex.app.ui.attract

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The returned lambda captures both lists. When there are no custom screens, slides must be
 * non-empty, or first() throws.
 */
fun attractPageContent(
    customScreens: List<AttractCustomScreen>,
    backgroundColor: Color,
    slides: List<AttractSlide>,
    accentColor: Color,
    textColor: Color,
): @Composable (Int) -> Unit = { page ->
    val pageModifier = Modifier.fillMaxSize().padding(horizontal = 56.dp, vertical = 28.dp)
    // Custom screens take precedence over the built-in slides; an out-of-range page falls back to the first entry.
    when {
        customScreens.isNotEmpty() -> AttractCustomScreenContent(
            screen = customScreens.getOrNull(page) ?: customScreens.first(),
            fallbackBackground = backgroundColor,
            modifier = pageModifier,
        )
        else -> AttractSlideContent(
            slide = slides.getOrNull(page) ?: slides.first(),
            accentColor = accentColor,
            textColor = textColor,
            modifier = pageModifier,
        )
    }
}
