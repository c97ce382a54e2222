/*
 * Collects a pairing code on a kiosk tablet through an on-screen numeric keypad and submits it
 * through a suspending callback. PairingScreen keeps the entered code, a submitting flag and an
 * optional error message as remembered state. It passes them down to PairingIdentity, which shows
 * the title, code boxes, submit button and error, and to PairingKeypad. The button and the
 * keypad's confirm key both call the same local submit function. A Paired outcome runs onPaired,
 * while any other outcome shows a message and clears the code.
 */
package de.jalrabex.app.ui.pairing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.PairOutcome
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskLogo
import de.jalrabex.app.ui.kiosk.KioskNumericKeypad
import de.jalrabex.app.ui.kiosk.KioskPanel
import de.jalrabex.app.ui.kiosk.KioskPrimaryButton
import de.jalrabex.app.ui.kiosk.KioskScaffold
import kotlinx.coroutines.launch

@Composable
fun PairingScreen(
    onPair: suspend (String) -> PairOutcome,
    onPaired: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Edits go only through appendPairingDigit and removeLastPairingDigit, and the code is reset
    // to empty after a failed pairing.
    var code by remember { mutableStateOf("") }
    // While true, this disables the keypad and both confirm controls, and it is the guard that
    // stops submit from starting a second request.
    var submitting by remember { mutableStateOf(false) }
    // Null means no error is shown. Every digit or backspace tap sets it back to null, so a stale
    // error disappears as soon as the user edits the code.
    var message by remember { mutableStateOf<String?>(null) }
    // This scope is bound to the composition, so leaving the screen cancels a pending onPair call.
    val scope = rememberCoroutineScope()

    // Ignores repeated taps while a pairing request is running or the code is incomplete.
    fun submit() {
        if (submitting || !isCompletePairingCode(code)) return
        // Both fields are set before launch, so a second submit call arriving before the coroutine
        // starts already sees submitting as true and returns.
        message = null
        submitting = true
        scope.launch {
            // The keypad is disabled while submitting, so the code read here cannot change between
            // the tap and the request.
            val outcome = onPair(code)
            // The flag is reset before the outcome is handled, so after a failure the controls
            // become usable again once a complete code is entered.
            submitting = false
            when (outcome) {
                PairOutcome.Paired -> onPaired()
                else -> {
                    // Every outcome other than Paired counts as a failure. Clearing the code also
                    // disables confirm until isCompletePairingCode accepts a new entry.
                    message = pairingMessage(outcome)
                    code = ""
                }
            }
        }
    }

    // The available width and height in dp are truncated to Int before the layout decision. For
    // example, 1279.6 dp is passed as 1279.
    BoxWithConstraints(modifier.fillMaxSize()) {
        val wide = useWidePairingLayout(
            maxWidthDp = maxWidth.value.toInt(),
            maxHeightDp = maxHeight.value.toInt(),
        )
        // Keys are 96 by 64 dp in the wide layout and 84 by 60 dp otherwise.
        val keyWidth = if (wide) 96.dp else 84.dp
        val keyHeight = if (wide) 64.dp else 60.dp

        KioskScaffold {
            KioskLogo(
                subtitle = "Kneipen-Tipprunde am Tablet",
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(horizontal = 48.dp, vertical = 36.dp),
            )

            // Both branches render the same two children with identical callbacks. The wide layout
            // places them side by side in a centred row, and the narrow one stacks them in a
            // column.
            if (wide) {
                Row(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 48.dp, vertical = 118.dp),
                    horizontalArrangement = Arrangement.spacedBy(36.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PairingIdentity(
                        code = code,
                        submitting = submitting,
                        message = message,
                        onSubmit = ::submit,
                        modifier = Modifier.widthIn(max = 540.dp),
                    )
                    PairingKeypad(
                        code = code,
                        submitting = submitting,
                        keyWidth = keyWidth,
                        keyHeight = keyHeight,
                        onDigit = {
                            code = appendPairingDigit(code, it)
                            message = null
                        },
                        onBackspace = {
                            code = removeLastPairingDigit(code)
                            message = null
                        },
                        onConfirm = ::submit,
                    )
                }
            } else {
                // The column scrolls vertically so the keypad stays reachable on short screens.
                // Because verticalScroll comes before padding, the padding belongs to the scrolled
                // content.
                Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 24.dp, vertical = 28.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    PairingIdentity(
                        code = code,
                        submitting = submitting,
                        message = message,
                        onSubmit = ::submit,
                        modifier = Modifier.widthIn(max = 540.dp),
                    )
                    PairingKeypad(
                        code = code,
                        submitting = submitting,
                        keyWidth = keyWidth,
                        keyHeight = keyHeight,
                        onDigit = {
                            code = appendPairingDigit(code, it)
                            message = null
                        },
                        onBackspace = {
                            code = removeLastPairingDigit(code)
                            message = null
                        },
                        onConfirm = ::submit,
                    )
                }
            }
        }
    }
}

@Composable
private fun PairingKeypad(
    code: String,
    submitting: Boolean,
    keyWidth: Dp,
    keyHeight: Dp,
    onDigit: (Char) -> Unit,
    onBackspace: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Entry is capped at PAIRING_CODE_LENGTH. The confirm key follows the same rule as the button
    // in PairingIdentity: not submitting and a complete code. The digit and backspace keys depend
    // only on submitting.
    KioskNumericKeypad(
        value = code,
        maxLength = PAIRING_CODE_LENGTH,
        confirmEnabled = !submitting && isCompletePairingCode(code),
        onDigit = onDigit,
        onBackspace = onBackspace,
        onConfirm = onConfirm,
        enabled = !submitting,
        keyWidth = keyWidth,
        keyHeight = keyHeight,
        confirmContentDescription = "Tablet verbinden",
    )
}

@Composable
internal fun PairingIdentity(
    code: String,
    submitting: Boolean,
    message: String?,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    KioskPanel(modifier = modifier) {
        Column(
            modifier = Modifier.padding(horizontal = 34.dp, vertical = 30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Text(
                text = "Tablet koppeln",
                color = Color.White,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "Gib den 6-stelligen Code aus der Theke ein, um dieses Tablet mit deiner Kneipe zu verbinden.",
                color = KioskColors.muted,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
            )
            PairingCodeDisplay(code)
            // While a request runs, the label switches to progress text and the button stays
            // disabled.
            KioskPrimaryButton(
                text = if (submitting) "Wird gekoppelt ..." else "Tablet verbinden",
                onClick = onSubmit,
                modifier = Modifier.fillMaxWidth(),
                enabled = !submitting && isCompletePairingCode(code),
            )
            // The error line is only laid out when a message exists, so the panel is shorter when
            // no error is shown.
            message?.let {
                Text(
                    text = it,
                    color = KioskColors.danger,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
            }
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = KioskColors.navy,
                shape = RoundedCornerShape(10.dp),
            ) {}
        }
    }
}

@Composable
private fun PairingCodeDisplay(code: String) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "Kopplungs-Code",
            color = KioskColors.muted,
            style = MaterialTheme.typography.labelLarge,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One box is drawn for each position up to PAIRING_CODE_LENGTH, whatever has been
            // typed so far. getOrNull yields empty text for positions past the entered code. For
            // example, the code "123" fills the first three boxes and leaves the remaining ones
            // blank.
            repeat(PAIRING_CODE_LENGTH) { index ->
                val digit = code.getOrNull(index)?.toString().orEmpty()
                Surface(
                    modifier = Modifier.size(width = 54.dp, height = 64.dp),
                    color = KioskColors.card,
                    shape = RoundedCornerShape(8.dp),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Text(
                            text = digit,
                            color = KioskColors.textDark,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}
