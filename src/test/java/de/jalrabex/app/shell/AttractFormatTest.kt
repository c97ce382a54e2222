/*
 * Checks resolveAttractConfig, attractSlides and nextAttractIndex, which turn the API's attract
 * config into the runtime config and its slides. Timers outside their range fall back to a default
 * instead of being clamped. Colors are normalized or replaced. Custom screens lose blank lines and
 * empty screens, and their styles are clamped into range. The first argument is the pub name used
 * in the welcome line, and the two trailing Long arguments supply the idle and logout fallbacks.
 */
package de.jalrabex.app.shell

import de.jalrabex.app.data.model.AttractConfigDto
import de.jalrabex.app.data.model.AttractLineDto
import de.jalrabex.app.data.model.AttractScreenDto
import de.jalrabex.app.ui.attract.ATTRACT_DEFAULT_HEADLINE
import de.jalrabex.app.ui.attract.attractSlides
import de.jalrabex.app.ui.attract.nextAttractIndex
import de.jalrabex.app.ui.attract.resolveAttractConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules of ui/attract/AttractFormat: the runtime config from the API's attract config. */
class AttractFormatTest {
    @Test
    fun missingOrOutOfRangeValuesFallBackInsteadOfBeingClamped() {
        val dto = AttractConfigDto(
            headline = "  ", idleTimeoutSeconds = 20, playerLogoutTimeoutSeconds = 45, slideIntervalSeconds = 61,
            backgroundColor = "#FB3", accentColor = " ffbe3d ", textColor = "#12345G",
        )
        // Idle at 20 s is below 30 and logout at 45 s is below 60, so both take the passed
        // fallbacks 111 and 222. Slides at 61 s are above 60 and fall back to 8000 ms.
        val config = resolveAttractConfig("Zum Anstoß", dto, 111L, 222L)
        assertEquals(ATTRACT_DEFAULT_HEADLINE, config.headline)
        assertEquals("Willkommen im Zum Anstoß.", config.welcome)
        assertEquals(111L, config.idleTimeoutMillis)
        assertEquals(222L, config.playerLogoutTimeoutMillis)
        assertEquals(8_000L, config.slideIntervalMillis)
        // Only six hex digits count, so "#FB3" and "#12345G" fall back to defaults, while " ffbe3d
        // " is trimmed, given a # and uppercased.
        assertEquals("#0B1424", config.backgroundColor)
        assertEquals("#FFBE3D", config.accentColor)
        assertEquals("#C4CEDF", config.textColor)
        // With no enabled flag in the dto, attract mode is on.
        assertTrue(config.enabled)
    }

    @Test
    fun valuesInRangeAreSecondsAndTheFlagIsKept() {
        // These are the lowest accepted values, 30, 60 and 3 seconds, each multiplied by 1000.
        val low = resolveAttractConfig(null, AttractConfigDto(enabled = false, idleTimeoutSeconds = 30, playerLogoutTimeoutSeconds = 60, slideIntervalSeconds = 3))
        assertFalse(low.enabled)
        assertEquals(listOf(30_000L, 60_000L, 3_000L), listOf(low.idleTimeoutMillis, low.playerLogoutTimeoutMillis, low.slideIntervalMillis))
        // These are the highest accepted values, 3600, 3600 and 60 seconds, so both ends of each
        // range are inclusive.
        val high = resolveAttractConfig(null, AttractConfigDto(idleTimeoutSeconds = 3600, playerLogoutTimeoutSeconds = 3600, slideIntervalSeconds = 60))
        assertEquals(listOf(3_600_000L, 3_600_000L, 60_000L), listOf(high.idleTimeoutMillis, high.playerLogoutTimeoutMillis, high.slideIntervalMillis))
    }

    @Test
    fun customScreensDropBlankLinesAndEmptyScreensAndClampTheStyle() {
        val screens = listOf(
            AttractScreenDto(name = "Leer", lines = listOf(AttractLineDto(text = "  "))),
            AttractScreenDto(
                name = " ", backgroundColor = "1e2a44",
                lines = listOf(
                    AttractLineDto(text = " Freibier ", fontSize = 100, marginTop = -5, fontWeight = "BOLD", align = "Right", padding = 99, radius = 40),
                    AttractLineDto(text = null),
                    AttractLineDto(text = "Klein", fontSize = 2, align = "justify", textColor = "zzz"),
                ),
            ),
        )
        val config = resolveAttractConfig("X", AttractConfigDto(screens = screens))
        // The "Leer" screen holds only a blank line and is dropped, and the null line is dropped
        // from the other screen.
        assertEquals(1, config.screens.size)
        val screen = config.screens.single()
        // A blank name becomes "Screen", and the color without # is normalized.
        assertEquals("Screen", screen.name)
        assertEquals("#1E2A44", screen.backgroundColor)
        val (big, small) = screen.lines
        // Out-of-range styles are clamped: font 100 to 64, margin -5 to 0, padding 99 to 48 and
        // radius 40 to 32. Weight and alignment are lowercased.
        assertEquals(listOf("Freibier", "64", "0", "bold", "right", "48", "32"),
            listOf(big.text, "${big.fontSize}", "${big.marginTop}", big.fontWeight, big.align, "${big.padding}", "${big.radius}"))
        // Font 2 rises to 14. An unknown alignment becomes center, a missing weight becomes
        // normal, and an invalid color becomes the default text color.
        assertEquals(listOf("Klein", "14", "center", "normal", "#C4CEDF", ""),
            listOf(small.text, "${small.fontSize}", small.align, small.fontWeight, small.textColor, small.backgroundColor))
    }

    @Test
    fun defaultSlidesGreetOnlyANamedPubAndWrapAround() {
        val named = attractSlides("Zum Anstoß")
        // A named pub gets the welcome line first on the first slide.
        assertEquals("Willkommen im Zum Anstoß.", named.first().lines.first())
        val unnamed = attractSlides("  ")
        // A blank name drops only that line and keeps the rest.
        assertEquals(named.first().lines.drop(1), unnamed.first().lines)
        assertEquals(0, nextAttractIndex(named.size - 1, named.size))
        // The last index wraps to 0, and with zero slides the next index is 0.
        assertEquals(0, nextAttractIndex(3, 0))
    }
}
