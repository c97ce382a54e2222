package de.jalrabex.app.ui.kiosk

import androidx.compose.ui.graphics.Color

/**
 * Colors are ARGB with full alpha; Navy shades run darkest for the background to lighter for
 * panels.
 */
object KioskColors {
    val Navy: Color = Color(0xFF0B1424)
    val TopbarNavy: Color = Color(0xFF122139)
    val PanelNavy: Color = Color(0xFF152B4B)
    val PanelBorder: Color = Color(0xFF314A70)
    val Gold: Color = Color(0xFFFFBE3D)
    val GoldSoft: Color = Color(0xFFFFF1C8)
    val Card: Color = Color(0xFFF8FAFC)
    val Muted: Color = Color(0xFFC4CEDF)
    val TextDark: Color = Color(0xFF111827)
    val Success: Color = Color(0xFF2DBE7E)
    val Danger: Color = Color(0xFFE05745)
    val Blue: Color = Color(0xFF2C63C7)
}
