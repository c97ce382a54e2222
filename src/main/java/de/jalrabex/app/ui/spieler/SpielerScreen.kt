/*
 * Runs the kiosk's player login flow. It loads the player list from the repository, lets a player
 * find and tap their card, takes a PIN on a keypad and then shows the session screen.
 * SpielerScreen holds the shared state: the loaded players, the list status, a reload counter and
 * the selected player. From that state it picks exactly one of three screens, and an active
 * session ranks above a selected player. A successful login is only reported upward through
 * onSessionStarted, and the session screen appears once the caller passes that session back as
 * activeSession. The PIN screen keeps its input in MutableState holders and hands those holders to
 * the submit helper and the keypad content so both can update them.
 */
package de.jalrabex.app.ui.spieler

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.LoginResult
import de.jalrabex.app.data.PlayersResult
import de.jalrabex.app.data.model.TabletPlayerDto
import de.jalrabex.app.ui.common.AvatarBadge
import de.jalrabex.app.ui.common.PinDots
import de.jalrabex.app.ui.common.SecureFlagEffect
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskDimens
import de.jalrabex.app.ui.kiosk.KioskNumericKeypad
import de.jalrabex.app.ui.kiosk.KioskPanel
import de.jalrabex.app.ui.kiosk.KioskScaffold
import de.jalrabex.app.ui.kiosk.KioskTopBar
import kotlinx.coroutines.delay

/**
 * Picks the screen in a fixed order: a non-null activeSession always wins, then a selected player
 * gets the PIN keypad, and otherwise the player list appears. The list is fetched on first
 * composition and again whenever the list screen asks for a reload.
 */
@Composable
fun SpielerScreen(
    repository: AppRepository,
    activeSession: PlayerSession?,
    onSessionStarted: (PlayerSession) -> Unit,
    onSessionEnded: () -> Unit,
    onActivity: () -> Unit,
    onDeviceRejected: () -> Unit,
    onOpenStats: (() -> Unit)? = null,
    onOpenAdmin: (() -> Unit)? = null,
    showTopBar: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Only replaced on PlayersResult.Loaded, so a failed reload leaves the previously loaded
    // players in place.
    var players by remember { mutableStateOf<List<TabletPlayerDto>>(emptyList()) }
    var state by remember { mutableStateOf(ListState.Loading) }
    // Exists only to key the loading effect; each increment cancels any running load and starts a
    // fresh one.
    var reloadKey by remember { mutableStateOf(0) }
    // The player whose card was tapped. Non-null switches to the PIN keypad, and it is reset to
    // null on cancel or after a successful login.
    var selected by remember { mutableStateOf<TabletPlayerDto?>(null) }

    // Keyed on reloadKey, so it runs on first composition and after each refresh request; a change
    // while a request is running cancels the older call.
    LaunchedEffect(reloadKey) {
        state = ListState.Loading
        // Loaded replaces the list and marks the status loaded, and Unreachable marks an error.
        // DeviceRejected only calls the callback, leaving the status at Loading as set just above.
        when (val result = repository.players()) {
            is PlayersResult.Loaded -> {
                players = result.players
                state = ListState.Loaded
            }
            PlayersResult.DeviceRejected -> onDeviceRejected()
            PlayersResult.Unreachable -> state = ListState.Error
        }
    }

    // Copied into a local val so Kotlin can smart-cast it to non-null in the branch below, and so
    // the keypad lambdas keep referring to this player even after selected is reset.
    val pending = selected
    when {
        activeSession != null -> {
            PlayerSessionScreen(
                repository = repository,
                player = activeSession.player,
                sessionToken = activeSession.sessionToken,
                onSessionEnded = onSessionEnded,
                onActivity = onActivity,
                showTopBar = showTopBar,
                modifier = modifier,
            )
        }
        pending != null -> {
            // On success the session is built from the tapped player and the returned token, and
            // selected is then cleared. When that session later ends, the list shows instead of
            // the keypad for the same player.
            PinKeypadScreen(
                player = pending,
                onLogin = { pin -> repository.login(pending.id, pin) },
                onAuthenticated = { success ->
                    onSessionStarted(PlayerSession(pending, success.sessionToken))
                    selected = null
                },
                onDeviceRejected = onDeviceRejected,
                onCancel = { selected = null },
                showTopBar = showTopBar,
                modifier = modifier,
            )
        }
        else -> {
            // onReload bumps reloadKey, which restarts the loading effect above. onSelect stores
            // the tapped player, which switches to the keypad on the next recomposition.
            PlayerListScreen(
                state = state,
                players = players,
                onReload = { reloadKey++ },
                onSelect = { selected = it },
                onOpenStats = onOpenStats,
                onOpenAdmin = onOpenAdmin,
                showTopBar = showTopBar,
                modifier = modifier,
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PlayerListScreen(
    state: ListState,
    players: List<TabletPlayerDto>,
    onReload: () -> Unit,
    onSelect: (TabletPlayerDto) -> Unit,
    onOpenStats: (() -> Unit)?,
    onOpenAdmin: (() -> Unit)?,
    showTopBar: Boolean,
    modifier: Modifier = Modifier,
) {
    // Kept as a MutableState holder rather than a plain value because the holder itself is passed
    // down to the list content, which reads and writes it.
    val queryState = remember { mutableStateOf("") }
    val query by queryState
    // Recomputed only when players or query change. The query is trimmed and lowercased and
    // matched as a substring of the lowercased display name, so typing "  MA " searches for "ma".
    // A blank query returns the unfiltered list as is.
    val filteredPlayers = remember(players, query) {
        val normalizedQuery = query.trim().lowercase()
        if (normalizedQuery.isEmpty()) {
            players
        } else {
            players.filter { player ->
                playerDisplayName(player.firstName, player.lastName)
                    .lowercase()
                    .contains(normalizedQuery)
            }
        }
    }

    // The top bar lambda is only built when showTopBar is true; otherwise null is passed and no
    // top bar is drawn.
    KioskScaffold(
        modifier = modifier,
        topBar = if (showTopBar) {
            {
                KioskTopBar(
                    title = "Spieler-Auswahl",
                    rightContent = { KioskMenuActions(onOpenStats, onOpenAdmin) },
                )
            }
        } else {
            null
        },
    ) {
        // The refresh indicator follows the loading status directly. It therefore also shows
        // during the first load and stops once a load ends in Loaded or Error.
        PullToRefreshBox(
            isRefreshing = state == ListState.Loading,
            onRefresh = onReload,
            modifier = Modifier.fillMaxSize(),
        ) {
            // Typing in the search field writes through queryState, which recomputes
            // filteredPlayers above.
            PlayerListPullToRefreshContent(state, players, filteredPlayers, onSelect, queryState)
        }
    }
}

@Composable
private fun KioskMenuActions(
    onOpenStats: (() -> Unit)?,
    onOpenAdmin: (() -> Unit)?,
) {
    // Only callbacks that were supplied produce a button, always in the order Rangliste then
    // Verwaltung. If both are null the list is empty and the Row draws nothing.
    val menuItems = listOfNotNull(
        onOpenStats?.let { "Rangliste" to it },
        onOpenAdmin?.let { "Verwaltung" to it },
    )

    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        menuItems.forEach { (label, onClick) ->
            TextButton(
                onClick = onClick,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = KioskColors.muted,
                ),
            ) {
                Text(text = label)
            }
        }
    }
}

/**
 * Two lines of guidance above the list. The first is clipped to a single line with an ellipsis,
 * while the second may wrap.
 */
@Composable
internal fun PlayerListPrompt(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = "Wähle deinen Namen. Danach gibst du deine PIN ein.",
            color = KioskColors.muted,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = "Fehlt dein Name? Frag an der Theke.",
            color = Color(0xFFE4EAF4),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
internal fun PlayerSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Fully controlled: it shows value and reports every edit through onValueChange without
    // keeping text of its own.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        singleLine = true,
        placeholder = { Text("Spieler suchen") },
        shape = MaterialTheme.shapes.large,
        textStyle = MaterialTheme.typography.titleMedium,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedContainerColor = Color(0xFF0D1829),
            unfocusedContainerColor = Color(0xFF0D1829),
            cursorColor = Color.White,
            focusedBorderColor = Color(0xFFE4EAF4),
            unfocusedBorderColor = Color(0xFF8FA3BF),
        ),
    )
}

@Composable
internal fun PlayerCard(
    player: TabletPlayerDto,
    onClick: () -> Unit,
) {
    // One interaction source is shared by clickable and collectIsPressedAsState, so the pressed
    // state read here tracks touches on this card only.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val cardShape = RoundedCornerShape(KioskDimens.cardRadius)
    // Because clickable has no indication, this colour, border and text swap is the only press
    // feedback. The border also thickens from 1 dp to 2 dp while pressed.
    val containerColor = if (isPressed) KioskColors.goldSoft else KioskColors.panelNavy
    val borderColor = if (isPressed) KioskColors.gold else KioskColors.panelBorder
    val primaryTextColor = if (isPressed) KioskColors.textDark else Color.White
    // Trimmed so that names made only of whitespace count as empty in the checks below.
    val firstName = player.firstName.trim()
    val lastName = player.lastName.trim()

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = KioskDimens.playerCardMinHeight)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
        shape = cardShape,
        color = containerColor,
        border = BorderStroke(
            width = if (isPressed) 2.dp else 1.dp,
            color = borderColor,
        ),
        tonalElevation = 0.dp,
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp, vertical = 22.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(22.dp),
        ) {
            AvatarBadge(
                initials = player.avatarInitials,
                colorHex = player.avatarColor,
                size = 74.dp,
            )

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // An empty first name falls back to "Spieler". With a last name the card shows two
                // single-line texts with the first name larger; without one, the first name alone
                // may take two lines.
                val vorname = firstName.ifEmpty { "Spieler" }
                if (lastName.isNotEmpty()) {
                    Text(
                        text = vorname,
                        color = primaryTextColor,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Text(
                        text = lastName,
                        color = primaryTextColor,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleMedium,
                    )
                } else {
                    Text(
                        text = vorname,
                        color = primaryTextColor,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
            }
        }
    }
}

/**
 * Shows PIN entry for one player and drives the login. A complete PIN is sent after a short pause
 * or through the confirm key, and submit handles the result. The available size decides between
 * the wide layout and a stacked, scrolling one.
 */
@Composable
private fun PinKeypadScreen(
    player: TabletPlayerDto,
    onLogin: suspend (String) -> LoginResult,
    onAuthenticated: (LoginResult.Success) -> Unit,
    onDeviceRejected: () -> Unit,
    onCancel: () -> Unit,
    showTopBar: Boolean,
    modifier: Modifier = Modifier,
) {
    // Der Spieler tippt hier seine PIN.
    SecureFlagEffect()

    // Kept as holders, and not only as delegated vars, because the holders themselves are handed
    // to submit and PinKeypadContent, which write to them.
    val pinState = remember { mutableStateOf("") }
    val submittingState = remember { mutableStateOf(false) }
    val autoSubmittingState = remember { mutableStateOf(false) }
    val messageState = remember { mutableStateOf<String?>(null) }
    val pin by pinState
    val submitting by submittingState
    var autoSubmitting by autoSubmittingState
    val message by messageState
    val scope = rememberCoroutineScope()


    // Forwards to the top-level submit overload with this screen's holders and callbacks, so the
    // confirm key and the auto-submit path make the same call.
    fun submit() = submit(
        scope, submittingState, pinState, messageState, autoSubmittingState,
        onLogin, onAuthenticated, onDeviceRejected,
    )

    // Bei einer 4-stelligen PIN soll keine Bestätigung nötig sein – kurz anzeigen, dann automatisch senden.
    LaunchedEffect(pin, submitting) {
        // Fires only when the PIN has reached PLAYER_PIN_LENGTH and no request is running. Because
        // the effect is keyed on pin and submitting, a backspace during the 500 ms wait cancels it
        // before submit runs, and the else branch then clears autoSubmitting.
        if (!submitting && pin.length == PLAYER_PIN_LENGTH) {
            // While this is true, the narrow layout disables every key including confirm, so no
            // digit or second submit gets in during the pause.
            autoSubmitting = true
            delay(500)
            submit()
        } else {
            autoSubmitting = false
        }
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // maxWidth and maxHeight are in dp; their values are truncated to whole numbers before the
        // layout and key size are decided.
        val widePinLayout = useWidePinLayout(maxWidth.value.toInt(), maxHeight.value.toInt())

        if (widePinLayout) {
            val fitKeySize = widePinKeySizeDp(maxWidth.value.toInt(), maxHeight.value.toInt()).toFloat()
            KioskScaffold(
                topBar = if (showTopBar) {
                    {
                        KioskTopBar(
                            title = "Spieler-Auswahl",
                        )
                    }
                } else {
                    null
                },
            ) {
                // Receives the state holders rather than the values read here, so it can update
                // pin, message and the submit flags itself.
                PinKeypadContent(
                    player = player,
                    onCancel = onCancel,
                    keySize = fitKeySize,
                    scope = scope,
                    onLogin = onLogin,
                    onAuthenticated = onAuthenticated,
                    onDeviceRejected = onDeviceRejected,
                    pin = pinState,
                    message = messageState,
                    submitting = submittingState,
                    autoSubmitting = autoSubmittingState,
                )
            }
        } else {
            KioskScaffold(
                topBar = if (showTopBar) {
                    {
                        KioskTopBar(
                            title = "Spieler-Auswahl",
                        )
                    }
                } else {
                    null
                },
            ) {
                // Narrow windows stack the panel above the keypad and scroll when both don't fit.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                ) {
                    PinPanel(
                        player = player,
                        pinLength = pin.length,
                        message = message,
                        submitting = submitting,
                        onCancel = onCancel,
                        modifier = Modifier.fillMaxWidth().height(KioskDimens.pinPanelHeight),
                    )
                    // Confirm needs a complete PIN with no request or pending auto-submit. Digits
                    // and backspace are applied through appendPinDigit and removeLastPinDigit to
                    // the pin read in this composition.
                    KioskNumericKeypad(
                        value = pin,
                        maxLength = PLAYER_PIN_LENGTH,
                        confirmEnabled = !submitting && !autoSubmitting && isCompletePin(pin),
                        onDigit = { pinState.value = appendPinDigit(pin, it) },
                        onBackspace = { pinState.value = removeLastPinDigit(pin) },
                        onConfirm = { submit() },
                        enabled = !submitting && !autoSubmitting,
                        confirmContentDescription = "Anmelden",
                    )
                }
            }
        }
    }
}

/**
 * Fills the generic PinEntryPanel for a player: a 112 dp avatar, the display name and
 * PLAYER_PIN_LENGTH as the number of dots.
 */
@Composable
internal fun PinPanel(
    player: TabletPlayerDto,
    pinLength: Int,
    message: String?,
    submitting: Boolean,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    PinEntryPanel(
        avatar = {
            AvatarBadge(
                initials = player.avatarInitials,
                colorHex = player.avatarColor,
                size = 112.dp,
            )
        },
        name = playerDisplayName(player.firstName, player.lastName),
        prompt = "Gib deine PIN ein",
        pinLength = pinLength,
        pinMaxLength = PLAYER_PIN_LENGTH,
        message = message,
        submitting = submitting,
        onCancel = onCancel,
        modifier = modifier,
    )
}

/** Who is logging in, the PIN typed so far as dots, the last message and a way back. */
@Composable
internal fun PinEntryPanel(
    avatar: @Composable () -> Unit,
    name: String,
    prompt: String,
    pinLength: Int,
    pinMaxLength: Int,
    message: String?,
    submitting: Boolean,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    KioskPanel(modifier = modifier) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 30.dp, vertical = 34.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp, Alignment.CenterVertically),
        ) {
            avatar()
            Text(
                text = name,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(
                text = prompt,
                color = KioskColors.muted,
                style = MaterialTheme.typography.titleMedium,
            )
            PinDots(pinLength, pinMaxLength)
            // A null message becomes empty text, and the fixed 44 dp height keeps the slot either
            // way. The dots and the cancel button therefore don't shift when a message appears or
            // clears.
            Text(
                text = message ?: "",
                modifier = Modifier.height(44.dp),
                color = KioskColors.danger,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Disabled while a login request is in flight, so the player cannot leave the screen
            // until the result arrives.
            OutlinedButton(
                onClick = onCancel,
                enabled = !submitting,
                border = BorderStroke(1.5.dp, KioskColors.muted),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Color.White,
                    disabledContentColor = KioskColors.muted.copy(alpha = 0.72f),
                ),
            ) {
                Text("Abbrechen")
            }
        }
    }
}

