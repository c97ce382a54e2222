/*
 * Fixed kiosk layout sizes in density-independent pixels: bar heights, screen padding, corner
 * radii, player card height, and PIN panel and key sizes.
 */
package de.jalrabex.app.ui.kiosk

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object KioskDimens {
    val topBarHeight: Dp = 82.dp
    val screenPadding: Dp = 56.dp

    val cardRadius: Dp = 12.dp
    val smallRadius: Dp = 8.dp

    val playerCardMinHeight: Dp = 146.dp

    val pinPanelWidth: Dp = 408.dp
    val pinPanelHeight: Dp = 554.dp
    val pinKeyWidth: Dp = 148.dp
    val pinKeyHeight: Dp = 96.dp

    val bottomBarHeight: Dp = 78.dp
}
