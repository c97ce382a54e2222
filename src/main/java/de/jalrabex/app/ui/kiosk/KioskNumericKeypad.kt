/*
 * Draws a fixed four-row grid of kiosk keypad buttons and keeps no state of its own. The caller
 * owns `value` and must apply the `onDigit`, `onBackspace` and `onConfirm` callbacks to it.
 * Whether each key is enabled is worked out again on every recomposition from `value`, `maxLength`
 * and the flags. `KioskKey` renders each button, and its variant picks the colors and the border.
 */
package de.jalrabex.app.ui.kiosk

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * One shape instance shared by every key, so it is not rebuilt on each recomposition.
 */
private val KioskKeyShape = RoundedCornerShape(12.dp)

/**
 * 3 Spalten numerisches Tastenfeld (1–9, Löschen, 0, gold OK).
 */
@Composable
fun KioskNumericKeypad(
    value: String,
    maxLength: Int,
    confirmEnabled: Boolean,
    onDigit: (Char) -> Unit,
    onBackspace: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    keyWidth: Dp = KioskDimens.pinKeyWidth,
    keyHeight: Dp = KioskDimens.pinKeyHeight,
    confirmContentDescription: String? = null,
) {
    // Digits lock once the input is full. For example, with maxLength 4 and value "1234", 4 < 4 is
    // false, so all ten digit keys disable while backspace stays usable. A maxLength of 0 or less
    // means digits are never enabled.
    val digitsEnabled = enabled && value.length < maxLength
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Each row string is iterated as chars, so the keys appear left to right and `onDigit`
        // receives the char itself, such as '7', not an index.
        listOf("123", "456", "789").forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                row.forEach { d ->
                    KioskKey(
                        label = d.toString(),
                        enabled = digitsEnabled,
                        keyWidth = keyWidth,
                        keyHeight = keyHeight,
                        onClick = { onDigit(d) },
                    )
                }
            }
        }
        // The bottom row is fixed in the order backspace, zero, confirm, which keeps zero centred
        // under the 8.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // The label stays empty because the icon is drawn instead. The key is enabled only
            // when `value` is non-empty, so `onBackspace` is never fired on empty input.
            KioskKey(
                label = "",
                enabled = enabled && value.isNotEmpty(),
                keyWidth = keyWidth,
                keyHeight = keyHeight,
                onClick = onBackspace,
                variant = KioskKeyVariant.Dark,
                icon = Icons.Outlined.Clear,
                contentDescription = "PIN löschen",
            )
            // Zero follows the same length limit as keys 1–9.
            KioskKey(
                label = "0",
                enabled = digitsEnabled,
                keyWidth = keyWidth,
                keyHeight = keyHeight,
                onClick = { onDigit('0') },
            )
            // Confirm ignores length and depends only on the caller's `confirmEnabled` and the
            // global `enabled`, so any minimum-length rule must be decided by the caller.
            KioskKey(
                label = "OK",
                enabled = enabled && confirmEnabled,
                keyWidth = keyWidth,
                keyHeight = keyHeight,
                onClick = onConfirm,
                variant = KioskKeyVariant.Gold,
                contentDescription = confirmContentDescription,
            )
        }
    }
}

/**
 * Renders one fixed-size button with flat elevation. The variant chooses its colors, and only the
 * Dark variant gets a border.
 */
@Composable
private fun KioskKey(
    label: String,
    enabled: Boolean,
    keyWidth: Dp,
    keyHeight: Dp,
    onClick: () -> Unit,
    variant: KioskKeyVariant = KioskKeyVariant.Digit,
    icon: ImageVector? = null,
    contentDescription: String? = null,
) {
    // The Digit and Gold variants dim both container and content to 45% alpha when disabled, while
    // Dark uses separate fixed colors.
    val colors = when (variant) {
        KioskKeyVariant.Digit -> ButtonDefaults.buttonColors(
            containerColor = KioskColors.card,
            contentColor = KioskColors.textDark,
            disabledContainerColor = KioskColors.card.copy(alpha = 0.45f),
            disabledContentColor = KioskColors.textDark.copy(alpha = 0.45f),
        )

        KioskKeyVariant.Dark -> ButtonDefaults.buttonColors(
            containerColor = Color(0xFF213B63),
            contentColor = Color.White,
            disabledContainerColor = Color(0xFF172944),
            disabledContentColor = KioskColors.muted.copy(alpha = 0.82f),
        )

        KioskKeyVariant.Gold -> ButtonDefaults.buttonColors(
            containerColor = KioskColors.gold,
            contentColor = KioskColors.textDark,
            disabledContainerColor = KioskColors.gold.copy(alpha = 0.45f),
            disabledContentColor = KioskColors.textDark.copy(alpha = 0.45f),
        )
    }

    Button(
        onClick = onClick,
        modifier = Modifier
            .size(keyWidth, keyHeight)
            .then(
                if (contentDescription != null) {
                    // The semantics modifier is added only when a description is passed, so
                    // otherwise the size modifier is left unchanged.
                    Modifier.semantics { this.contentDescription = contentDescription }
                } else {
                    Modifier
                },
            ),
        enabled = enabled,
        shape = KioskKeyShape,
        colors = colors,
        elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp),
        border = if (variant == KioskKeyVariant.Dark) {
            // The border color follows `enabled`, switching to the panel border color when the key
            // is disabled.
            BorderStroke(1.dp, if (enabled) Color(0xFF5F7DA7) else KioskColors.panelBorder)
        } else {
            null
        },
    ) {
        if (icon != null) {
            // With an icon set, `label` is ignored. The same description is given to both the
            // button semantics and the icon.
            Icon(imageVector = icon, contentDescription = contentDescription)
        } else {
            Text(
                text = label,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
}
