/*
 * Fixed kiosk color palette held in one singleton object, so every screen reads the same values;
 * each color is an ARGB literal with a full-alpha 0xFF prefix.
 */
package de.jalrabex.app.ui.kiosk

import androidx.compose.ui.graphics.Color

object KioskColors {
    val navy: Color = Color(0xFF0B1424)
    val topbarNavy: Color = Color(0xFF122139)
    val panelNavy: Color = Color(0xFF152B4B)
    val panelBorder: Color = Color(0xFF314A70)
    val gold: Color = Color(0xFFFFBE3D)
    val goldSoft: Color = Color(0xFFFFF1C8)
    val card: Color = Color(0xFFF8FAFC)
    val muted: Color = Color(0xFFC4CEDF)
    val textDark: Color = Color(0xFF111827)
    val success: Color = Color(0xFF2DBE7E)
    val danger: Color = Color(0xFFE05745)
    val blue: Color = Color(0xFF2C63C7)
}
