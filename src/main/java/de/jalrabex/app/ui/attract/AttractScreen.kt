/*
 * Shows a kiosk attract loop that cycles through configured custom screens or built-in slides,
 * crossfading between them on a timer, and calls onDismiss on any tap. AttractScreen chooses which
 * list drives the page count and runs the timer coroutine. It resolves colours through
 * colorFromHex and hands both lists to attractPageContent to draw the page at the current index.
 * AttractCustomScreenContent and AttractCustomLineContent lay out configured text lines, and
 * AttractSlideContent lays out a built-in slide. AttractProgress draws one dot per page and widens
 * the active one.
 */
package de.jalrabex.app.ui.attract

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskScaffold
import kotlinx.coroutines.delay

@Composable
fun AttractScreen(
    tenantName: String,
    config: AttractRuntimeConfig = resolveAttractConfig(tenantName),
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The slide list is rebuilt only when tenantName or config changes, not on every
    // recomposition.
    val slides = remember(tenantName, config) { attractSlides(tenantName, config) }
    val customScreens = config.screens
    // Custom screens take precedence whenever any exist; with 3 custom screens and 5 slides the
    // count is 3, and the slides are not counted.
    val screenCount = if (customScreens.isNotEmpty()) customScreens.size else slides.size
    // Keyed on both lists, so a new config resets the index to 0 rather than keeping an index that
    // may lie past the end of a shorter list.
    var index by remember(slides, customScreens) { mutableIntStateOf(0) }

    // Advance to the next screen after each interval while there is more than one.
    LaunchedEffect(screenCount, config.slideIntervalMillis) {
        // With zero or one page no timer runs and the index stays 0. A change in count or interval
        // restarts the effect, which cancels the previous loop.
        if (screenCount <= 1) return@LaunchedEffect
        while (true) {
            delay(config.slideIntervalMillis)
            // The next index comes from nextAttractIndex, given the current index and the page
            // count.
            index = nextAttractIndex(index, screenCount)
        }
    }

    // Each config colour string falls back to its kiosk default when it is not a six-digit hex
    // value.
    val backgroundColor = colorFromHex(config.backgroundColor, KioskColors.navy)
    val accentColor = colorFromHex(config.accentColor, KioskColors.gold)
    val textColor = colorFromHex(config.textColor, KioskColors.muted)

    KioskScaffold(
        modifier = modifier,
        showBottomGoldLine = true,
        backgroundColor = backgroundColor,
        goldLineColor = accentColor,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // The tap detector covers the whole column, including the progress dots and
                    // hint text, so a tap anywhere dismisses.
                    detectTapGestures(onTap = { onDismiss() })
                },
        ) {
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                val pageContent = attractPageContent(customScreens, backgroundColor, slides, accentColor, textColor)
                // Crossfade animates between pages whenever index changes; pageContent receives
                // the index being drawn, which can be the outgoing one during the fade.
                Crossfade(targetState = index, label = "attract-slide") { current -> pageContent(current) }
            }
            Column(
                modifier = Modifier.fillMaxWidth().padding(bottom = 30.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                AttractProgress(count = screenCount, activeIndex = index, accentColor = accentColor)
                Text(
                    ATTRACT_TOUCH_HINT,
                    style = MaterialTheme.typography.titleMedium,
                    color = textColor,
                )
            }
        }
    }
}

@Composable
internal fun AttractCustomScreenContent(
    screen: AttractCustomScreen,
    fallbackBackground: Color,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .background(screen.backgroundColor.takeIf { it.isNotBlank() }?.let { colorFromHex(it, fallbackBackground) } ?: Color.Transparent),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.widthIn(max = 900.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            screen.lines.forEach { line ->
                AttractCustomLineContent(line)
            }
        }
    }
}

@Composable
private fun AttractCustomLineContent(line: AttractCustomLine) {
    // Any align value other than exactly "left" or "right", including an empty one, centres both
    // the text and its container.
    val textAlign = when (line.align) {
        "left" -> TextAlign.Start
        "right" -> TextAlign.End
        else -> TextAlign.Center
    }
    val horizontal = when (line.align) {
        "left" -> Alignment.Start
        "right" -> Alignment.End
        else -> Alignment.CenterHorizontally
    }
    // This is null only for a blank colour. An unparseable non-blank colour becomes Transparent,
    // which is non-null, so the line is still wrapped in a Surface.
    val background = line.backgroundColor.takeIf { it.isNotBlank() }?.let { colorFromHex(it, Color.Transparent) }
    val content = @Composable {
        Text(
            text = line.text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(if (background != null || line.padding > 0) line.padding.dp else 0.dp),
            color = colorFromHex(line.textColor, KioskColors.muted),
            fontSize = line.fontSize.sp,
            fontStyle = if (line.fontStyle == "italic") FontStyle.Italic else FontStyle.Normal,
            fontWeight = if (line.fontWeight == "bold") FontWeight.Bold else FontWeight.Normal,
            textAlign = textAlign,
            lineHeight = (line.fontSize * 1.18f).sp,
        )
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = line.marginTop.dp),
        horizontalAlignment = horizontal,
    ) {
        // The Surface clips the text to the rounded shape and paints the line colour behind it.
        // Without a background, a plain Box keeps the same 820dp width cap.
        if (background != null) {
            Surface(
                shape = RoundedCornerShape(line.radius.dp),
                color = background,
                modifier = Modifier.widthIn(max = 820.dp),
            ) {
                content()
            }
        } else {
            Box(
                modifier = Modifier.widthIn(max = 820.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                content()
            }
        }
    }
}

@Composable
internal fun AttractSlideContent(
    slide: AttractSlide,
    accentColor: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.widthIn(max = 820.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Text(
                slide.kicker,
                style = MaterialTheme.typography.titleMedium,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.Medium,
                color = accentColor,
                textAlign = TextAlign.Center,
            )
            Text(
                slide.title,
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                textAlign = TextAlign.Center,
            )
            slide.lines.forEach { line ->
                Text(
                    line,
                    style = MaterialTheme.typography.headlineSmall,
                    color = textColor,
                    textAlign = TextAlign.Center,
                )
            }
            // The accent-coloured pill is drawn only when the slide has a highlight; its text uses
            // the dark kiosk colour to contrast with the accent.
            slide.highlight?.let { highlight ->
                Surface(
                    shape = RoundedCornerShape(14.dp),
                    color = accentColor,
                ) {
                    Text(
                        highlight,
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        color = KioskColors.textDark,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 26.dp, vertical = 16.dp),
                    )
                }
            }
        }
    }
}

@Composable
private fun AttractProgress(count: Int, activeIndex: Int, accentColor: Color = KioskColors.gold) {
    // Dots would carry no information for a single page, so nothing is drawn.
    if (count <= 1) return
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        repeat(count) { i ->
            val active = i == activeIndex
            // The active dot is stretched to 30dp while the others stay 10dp circles, so the
            // current position stands out.
            val width = if (active) 30.dp else 10.dp
            val color = if (active) accentColor else KioskColors.panelBorder
            Box(
                modifier = Modifier.height(10.dp).width(width).background(color, RoundedCornerShape(5.dp)),
            )
        }
    }
}

// Parses a six-digit RGB hex value (optionally prefixed with '#') into an opaque color.
private fun colorFromHex(value: String, fallback: Color): Color {
    val hex = value.trim().removePrefix("#")
    // Only the exact six-digit form is accepted; shorthand such as "#fff" or an eight-digit value
    // with alpha returns the fallback.
    if (hex.length != 6) return fallback
    val rgb = hex.toLongOrNull(16) ?: return fallback
    // The parsed value carries no alpha, so the top byte is set to ff; for "1A2B3C" this gives
    // 0xff1A2B3C.
    return Color(0xff000000L or rgb)
}
