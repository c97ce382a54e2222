package de.jalrabex.app.ui.kiosk

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The PIN panel height must fit the keys, e.g. four rows of 96 dp take 384 dp of the 554 dp.
 */
object KioskDimens {
    val TopBarHeight: Dp = 82.dp
    val ScreenPadding: Dp = 56.dp

    val CardRadius: Dp = 12.dp
    val SmallRadius: Dp = 8.dp

    val PlayerCardMinHeight: Dp = 146.dp

    val PinPanelWidth: Dp = 408.dp
    val PinPanelHeight: Dp = 554.dp
    val PinKeyWidth: Dp = 148.dp
    val PinKeyHeight: Dp = 96.dp

    val BottomBarHeight: Dp = 78.dp
}
