/*
 * Draws a numeric keypad in Compose with three rows of digit keys 1 to 9, then a bottom row of
 * backspace, 0 and confirm. The caller holds the entered text and passes it in as value, and each
 * key press goes back through onDigit, onBackspace or onConfirm. Key states change only when the
 * caller updates value. When enabled is false, every key is disabled.
 */
package de.jalrabex.app.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Shared by the digit, backspace and confirm keys so all of them have the same corners.
 */
private val KeypadButtonShape = RoundedCornerShape(16.dp)

/** Kompakte Zahlen-Eingabe (1-9, 0, Backspace, Bestätigen). */
@Composable
fun NumericKeypad(
    value: String,
    maxLength: Int,
    confirmEnabled: Boolean,
    onDigit: (Char) -> Unit,
    onBackspace: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    keySize: Dp = 84.dp,
    confirmContentDescription: String = "Bestätigen",
) {
    Column(
        modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Each string is iterated as characters, so every row yields three Char digits that go
        // straight to onDigit.
        listOf("123", "456", "789").forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // With maxLength 4, the digit keys stay enabled for "123" and disable at "1234",
                // so this keypad never reports a digit past the limit. A maxLength of 0 disables
                // every digit.
                row.forEach { d ->
                    DigitKey(d, enabled = enabled && value.length < maxLength, keySize) { onDigit(d) }
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Disabled while value is empty, so onBackspace is not called when there is nothing to
            // remove.
            BackspaceKey(
                enabled = enabled && value.isNotEmpty(),
                size = keySize,
                onClick = onBackspace,
            )
            DigitKey(
                '0',
                enabled = enabled && value.length < maxLength,
                size = keySize,
            ) { onDigit('0') }
            // Whether confirm is allowed comes only from confirmEnabled; this keypad does not
            // check the length of value for it.
            ConfirmKey(
                enabled = enabled && confirmEnabled,
                size = keySize,
                contentDescription = confirmContentDescription,
                onClick = onConfirm,
            )
        }
    }
}

@Composable
private fun DigitKey(
    digit: Char,
    enabled: Boolean,
    size: Dp,
    onClick: () -> Unit,
) {
    FilledTonalButton(
        onClick = onClick,
        modifier = Modifier.size(size),
        enabled = enabled,
        shape = KeypadButtonShape,
    ) {
        Text(digit.toString(), style = MaterialTheme.typography.headlineSmall)
    }
}

@Composable
private fun BackspaceKey(
    enabled: Boolean,
    size: Dp,
    onClick: () -> Unit,
) {
    // The border colour switches to outline when the key is disabled, because a BorderStroke given
    // here does not follow the enabled state by itself.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.size(size),
        enabled = enabled,
        shape = KeypadButtonShape,
        colors =
            ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.primary,
                disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        border =
            BorderStroke(
                width = 1.5.dp,
                color =
                    if (enabled) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.outline
                    },
            ),
    ) {
        // This description is fixed, whereas the confirm key takes its description from the
        // caller.
        Icon(Icons.AutoMirrored.Outlined.Backspace, contentDescription = "Löschen")
    }
}

@Composable
private fun ConfirmKey(
    enabled: Boolean,
    size: Dp,
    contentDescription: String,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = Modifier.size(size),
        enabled = enabled,
        shape = KeypadButtonShape,
    ) {
        // This key shows only an icon, so the description passed in is its only accessibility
        // label.
        Icon(Icons.Outlined.Check, contentDescription = contentDescription)
    }
}
