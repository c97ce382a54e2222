/*
 * Renders the IP-address and name inputs for the printer settings and writes each edit straight
 * into the caller's states. At 640 dp or wider, both fields share one row and the IP field takes
 * two thirds of it. Narrower than that, the fields stack in a column. Each edit calls onActivity
 * first and then updates its state.
 */
package de.jalrabex.app.ui.shell

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun BoxWithConstraintsScope.PrinterSettingsBoxContent(
    onActivity: () -> Unit,
    ipAddress: MutableState<String>,
    printerName: MutableState<String>,
) {
    // maxWidth comes from the BoxWithConstraints receiver, so the layout switches when the
    // available width crosses 640 dp: 700 dp gives the row and 600 dp the column.
    if (maxWidth >= 640.dp) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SettingsTextField(
                value = ipAddress.value,
                onValueChange = remember(onActivity) {
                    { value ->
                        onActivity()
                        // Trimming on every change keeps leading and trailing spaces out of the
                        // state, so a space typed at the end disappears at once.
                        ipAddress.value = value.trim()
                    }
                },
                label = "IP-Adresse",
                modifier = Modifier.weight(2f),
            )
            SettingsTextField(
                value = printerName.value,
                onValueChange = remember(onActivity) {
                    { value ->
                        onActivity()
                        // The name is stored exactly as typed, with spaces kept.
                        printerName.value = value
                    }
                },
                label = "Name",
                modifier = Modifier.weight(1f),
            )
        }
    } else {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Uses the same handlers as the row branch but without weights, so edits behave the
            // same at any width.
            SettingsTextField(
                value = ipAddress.value,
                onValueChange = remember(onActivity) {
                    { value ->
                        onActivity()
                        ipAddress.value = value.trim()
                    }
                },
                label = "IP-Adresse",
            )
            SettingsTextField(
                value = printerName.value,
                onValueChange = remember(onActivity) {
                    { value ->
                        onActivity()
                        printerName.value = value
                    }
                },
                label = "Name",
            )
        }
    }
}
