/*
 * Drives the admin area of the kiosk: AdminScreen shows the console when a session exists and the
 * login flow otherwise. The login flow loads this tablet's admins, falling back to the cached list
 * when the server is unreachable. The admin picks a card and types a PIN on a keypad. A server
 * login hands a session up through onSessionChange, while an offline PIN match against the local
 * copy opens only the maintenance screen with Wi-Fi settings and re-pairing. The console passes
 * AdminConsoleContent callbacks for player management, the Theke web handoff, logout and
 * unpairing, and an Unauthorized answer from the server leads to onLogout.
 */
package de.jalrabex.app.ui.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.jalrabex.app.data.AdminAuthResult
import de.jalrabex.app.data.AdminSession
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.LocalAdminUnlockResult
import de.jalrabex.app.data.TabletAdminsResult
import de.jalrabex.app.data.WebHandoffResult
import de.jalrabex.app.data.model.TabletAdminDto
import de.jalrabex.app.ui.common.AvatarBadge
import de.jalrabex.app.ui.common.SecureFlagEffect
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskDimens
import de.jalrabex.app.ui.kiosk.KioskNumericKeypad
import de.jalrabex.app.ui.kiosk.KioskPillTone
import de.jalrabex.app.ui.kiosk.KioskPrimaryButton
import de.jalrabex.app.ui.kiosk.KioskScaffold
import de.jalrabex.app.ui.kiosk.KioskStatusPill
import de.jalrabex.app.ui.players.PlayerAdminScreen
import de.jalrabex.app.ui.spieler.PinEntryPanel
import kotlinx.coroutines.launch

/**
 * The caller owns the session; this only picks the screen from it, so a null session always shows
 * the login flow and a non-null one always shows the console.
 */
@Composable
fun AdminScreen(
    repository: AppRepository,
    session: AdminSession?,
    onSessionChange: (AdminSession) -> Unit,
    onLogout: () -> Unit,
    onOpenUrl: (String) -> Unit,
    onOpenWifiSettings: () -> Unit,
    onUnpair: () -> Unit,
    onActivity: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Console and login keep their state in their own composables, so a logout drops the open
    // player admin and a login drops the picked admin and the typed PIN.
    if (session != null) {
        AdminConsoleScreen(
            repository = repository,
            session = session,
            onLogout = onLogout,
            onOpenUrl = onOpenUrl,
            onUnpair = onUnpair,
            onActivity = onActivity,
            modifier = modifier,
        )
    } else {
        AdminLoginScreen(
            repository = repository,
            onSessionChange = onSessionChange,
            onOpenWifiSettings = onOpenWifiSettings,
            onUnpair = onUnpair,
            modifier = modifier,
        )
    }
}

@Composable
private fun AdminConsoleScreen(
    repository: AppRepository,
    session: AdminSession,
    onLogout: () -> Unit,
    onOpenUrl: (String) -> Unit,
    onUnpair: () -> Unit,
    onActivity: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both flags are remembered in the console, so they exist only while the console is composed.
    var managingPlayers by remember { mutableStateOf(false) }
    // Error text of the last failed Theke handoff; it is cleared at the start of every new
    // attempt.
    var message by remember { mutableStateOf<String?>(null) }
    // Tied to this composable, so a handoff still running when the console leaves composition is
    // cancelled with it.
    val scope = rememberCoroutineScope()

    if (managingPlayers) {
        // An expired session inside the player admin logs out, like it does for the Theke.
        PlayerAdminScreen(
            repository = repository,
            accessToken = session.accessToken,
            onActivity = onActivity,
            onUnauthorized = onLogout,
            onBack = { managingPlayers = false },
            modifier = modifier,
        )
    } else {
        KioskScaffold(modifier = modifier) {
            BoxWithConstraints(Modifier.fillMaxSize()) {
                // Below 600 dp the three actions no longer fit side by side.
                val compact = maxWidth < 600.dp
                // The column scrolls so the actions and the error line below them stay reachable
                // on short screens.
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    AdminConsoleContent(
                        session = session,
                        compactActions = compact,
                        onLogout = onLogout,
                        onManagePlayers = {
                            onActivity()
                            managingPlayers = true
                        },
                        onOpenTheke = {
                            onActivity()
                            message = null
                            scope.launch {
                                // The token is exchanged for a URL on each tap; only the URL the
                                // server returns is handed to onOpenUrl.
                                when (val result = repository.tabletWebHandoff(session.accessToken)) {
                                    is WebHandoffResult.Loaded -> onOpenUrl(result.url)
                                    // The admin session has expired; the admin logs in again with the PIN.
                                    WebHandoffResult.Unauthorized -> onLogout()
                                    WebHandoffResult.Unreachable -> message =
                                        "Die Theke lässt sich gerade nicht öffnen. Bitte prüfe das Internet und versuch es erneut."
                                }
                            }
                        },
                        onUnpair = onUnpair,
                    )
                    // Shown under the console actions in danger colour until the next Theke tap
                    // clears it.
                    message?.let {
                        Text(
                            text = it,
                            modifier = Modifier.padding(horizontal = 24.dp),
                            color = KioskColors.danger,
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun AdminLoginScreen(
    repository: AppRepository,
    onSessionChange: (AdminSession) -> Unit,
    onOpenWifiSettings: () -> Unit,
    onUnpair: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts empty, so the picker shows the loading text until the first result arrives.
    var admins by remember { mutableStateOf<List<TabletAdminDto>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var offline by remember { mutableStateOf(false) }
    // Incrementing this key restarts the LaunchedEffect below, which reloads the admin list.
    var reloadKey by remember { mutableIntStateOf(0) }
    // A non-null value replaces the picker with the PIN entry for that admin.
    var selected by remember { mutableStateOf<TabletAdminDto?>(null) }
    // Set only after an offline PIN match. While true it wins over both the picker and the PIN
    // screen.
    var maintenance by remember { mutableStateOf(false) }

    // Runs on first composition and again when the admin leaves the offline maintenance.
    LaunchedEffect(reloadKey) {
        // Set before every request, so a reload shows the loading state again until the result is
        // in.
        loading = true
        when (val result = repository.tabletAdmins()) {
            is TabletAdminsResult.Loaded -> {
                admins = result.admins
                offline = false
            }
            // A rejected device goes straight to the unpair flow; the admin list and offline flag
            // stay as they were.
            TabletAdminsResult.DeviceRejected -> onUnpair()
            // The admins cached at the last successful load stay pickable, so the offline unlock
            // can still be reached.
            TabletAdminsResult.Unreachable -> {
                admins = repository.cachedTabletAdmins()
                offline = true
            }
        }
        // Reached after every branch, DeviceRejected included, so loading never stays true once a
        // request has finished.
        loading = false
    }

    // Copied into a local val so the null check below smart casts; selected is a delegated
    // property and cannot be smart cast itself.
    val admin = selected
    // Order matters: maintenance is checked first, so the PIN screen of the admin who unlocked it
    // stays hidden even though selected is still set.
    when {
        // Leaving maintenance clears the selection and bumps reloadKey, so the admin lands on the
        // picker and the server is tried again.
        maintenance -> AdminMaintenanceScreen(
            onOpenWifiSettings = onOpenWifiSettings,
            onUnpair = onUnpair,
            onBack = {
                maintenance = false
                selected = null
                reloadKey++
            },
            modifier = modifier,
        )
        // onCancel only drops the selection; the loaded admins and the offline flag stay as they
        // are.
        admin != null -> AdminPinScreen(
            repository = repository,
            admin = admin,
            onAuthenticated = onSessionChange,
            onMaintenanceUnlocked = { maintenance = true },
            onCancel = { selected = null },
            modifier = modifier,
        )
        else -> AdminPickerScreen(
            admins = admins,
            loading = loading,
            offline = offline,
            onSelect = { selected = it },
            modifier = modifier,
        )
    }
}

@Composable
private fun AdminPickerScreen(
    admins: List<TabletAdminDto>,
    loading: Boolean,
    offline: Boolean,
    onSelect: (TabletAdminDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    KioskScaffold(modifier = modifier) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // The column count comes from the available width in whole dp, so the grid reflows
            // when the window size changes.
            val columns = adminGridColumns(maxWidth.value.toInt())
            Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                Text(
                    "Admin",
                    style = MaterialTheme.typography.headlineLarge,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "Wähle deinen Namen. Danach gibst du deine Admin-PIN ein.",
                    color = KioskColors.muted,
                    style = MaterialTheme.typography.titleMedium,
                )
                // offline is set only by an Unreachable load, so this warning appears above the
                // cached admins rather than in place of them.
                if (offline) {
                    Text(
                        text = "Keine Verbindung. Ohne Internet öffnet die Admin-PIN nur die WLAN-Einstellungen und das Neu-Koppeln.",
                        color = KioskColors.danger,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
                when {
                    // The loading text shows only while no admin is known yet.
                    loading && admins.isEmpty() -> Text(
                        "Admins werden geladen ...",
                        color = KioskColors.muted,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // Reached once loading has finished with an empty list, for example offline
                    // with nothing cached.
                    admins.isEmpty() -> Text(
                        "Für dieses Tablet ist noch kein Admin eingerichtet.",
                        color = KioskColors.muted,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    else -> LazyVerticalGrid(
                        columns = GridCells.Fixed(columns),
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // Cards are keyed by admin id, so each one keeps its identity when a
                        // reload returns the list in another order.
                        items(admins, key = { it.id }) { admin ->
                            AdminPickerCard(admin = admin, onClick = { onSelect(admin) })
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun AdminPickerCard(
    admin: TabletAdminDto,
    onClick: () -> Unit,
) {
    // The whole card is the touch target, and a tap selects this admin.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(KioskDimens.cardRadius),
        color = KioskColors.panelNavy,
        border = BorderStroke(1.dp, KioskColors.panelBorder),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 22.dp, vertical = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // Admins carry no avatar colour, so the badge takes the theme colour.
            AvatarBadge(
                initials = adminInitials(admin.displayName, admin.email),
                colorHex = "",
                size = 64.dp,
            )
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The label is cut to one line with an ellipsis, so a long name or e-mail cannot
                // push the role line out of the card.
                Text(
                    text = adminDisplayLabel(admin.displayName, admin.email),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    text = adminRoleLabel(admin.tenantRole),
                    color = KioskColors.muted,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
    }
}

@Composable
private fun AdminPinScreen(
    repository: AppRepository,
    admin: TabletAdminDto,
    onAuthenticated: (AdminSession) -> Unit,
    onMaintenanceUnlocked: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Der Admin tippt hier seine PIN.
    SecureFlagEffect()

    // The typed PIN exists only in this composable's state and is reset after every finished
    // attempt.
    var pin by remember { mutableStateOf("") }
    // Guards submit and disables the keypad, so only one login runs at a time.
    var submitting by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Ignores taps while a login runs or the PIN is incomplete; every failed attempt clears the PIN.
    fun submit() {
        if (submitting || !isCompleteAdminPin(pin)) return
        message = null
        submitting = true
        scope.launch {
            // On Success the caller stores the session, and AdminScreen then swaps this screen for
            // the console.
            when (val result = repository.adminPinLogin(admin.id, pin)) {
                is AdminAuthResult.Success -> onAuthenticated(result.session)
                // Without the server the same PIN is checked against this tablet's copy, which
                // opens only the offline maintenance.
                AdminAuthResult.Unreachable -> {
                    // Reached only on Unreachable. A wrong PIN answered by the server is never
                    // retried against the local copy.
                    val unlock = repository.localAdminMaintenanceUnlock(admin.id, pin)
                    if (unlock == LocalAdminUnlockResult.Unlocked) onMaintenanceUnlocked()
                    // Set for every unlock result, Unlocked included; the wording comes from
                    // localAdminUnlockMessage.
                    message = localAdminUnlockMessage(unlock)
                }
                else -> message = adminLoginMessage(result)
            }
            // Both resets run after every branch, success included, so the typed digits never
            // outlive an attempt.
            submitting = false
            pin = ""
        }
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Both the layout choice and the key size are computed from the window size in whole dp.
        // In the wide layout the panel and keypad sit in a row, otherwise they stack in a column.
        val wide = useWideAdminPinLayout(maxWidth.value.toInt(), maxHeight.value.toInt())
        // Square keys of the fitted size, so panel and keypad stay side by side.
        val keySize = wideAdminPinKeySizeDp(maxWidth.value.toInt(), maxHeight.value.toInt()).dp

        KioskScaffold {
            if (wide) {
                Row(
                    modifier = Modifier.fillMaxSize().padding(32.dp),
                    horizontalArrangement = Arrangement.spacedBy(40.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AdminPinPanel(
                        admin = admin,
                        pinLength = pin.length,
                        message = message,
                        submitting = submitting,
                        onCancel = onCancel,
                        modifier = Modifier.width(KioskDimens.pinPanelWidth).height(KioskDimens.pinPanelHeight),
                    )
                    // Digits go through addAdminPinDigit with the current PIN. Backspace on an
                    // empty PIN keeps it empty, since dropLast(1) of an empty string is empty.
                    AdminPinKeypad(
                        pin = pin,
                        submitting = submitting,
                        keyWidth = keySize,
                        keyHeight = keySize,
                        onDigit = { pin = addAdminPinDigit(pin, it) },
                        onBackspace = { pin = pin.dropLast(1) },
                        onConfirm = ::submit,
                    )
                }
            } else {
                // Narrow windows stack the panel above the keypad and scroll when both don't fit.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                ) {
                    AdminPinPanel(
                        admin = admin,
                        pinLength = pin.length,
                        message = message,
                        submitting = submitting,
                        onCancel = onCancel,
                        modifier = Modifier.fillMaxWidth().height(KioskDimens.pinPanelHeight),
                    )
                    AdminPinKeypad(
                        pin = pin,
                        submitting = submitting,
                        keyWidth = KioskDimens.pinKeyWidth,
                        keyHeight = KioskDimens.pinKeyHeight,
                        onDigit = { pin = addAdminPinDigit(pin, it) },
                        onBackspace = { pin = pin.dropLast(1) },
                        onConfirm = ::submit,
                    )
                }
            }
        }
    }
}

@Composable
private fun AdminPinKeypad(
    pin: String,
    submitting: Boolean,
    keyWidth: Dp,
    keyHeight: Dp,
    onDigit: (Char) -> Unit,
    onBackspace: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Confirm is enabled under the same two conditions that submit checks, so a tap on an enabled
    // confirm key always starts a login.
    KioskNumericKeypad(
        value = pin,
        maxLength = ADMIN_PIN_LENGTH,
        confirmEnabled = !submitting && isCompleteAdminPin(pin),
        onDigit = onDigit,
        onBackspace = onBackspace,
        onConfirm = onConfirm,
        enabled = !submitting,
        keyWidth = keyWidth,
        keyHeight = keyHeight,
        confirmContentDescription = "Als Admin anmelden",
    )
}

@Composable
private fun AdminPinPanel(
    admin: TabletAdminDto,
    pinLength: Int,
    message: String?,
    submitting: Boolean,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the PIN's length reaches the panel, so it can show progress without ever holding the
    // digits.
    PinEntryPanel(
        avatar = { AvatarBadge(initials = adminInitials(admin.displayName, admin.email), colorHex = "", size = 96.dp) },
        name = adminDisplayLabel(admin.displayName, admin.email),
        prompt = "${adminRoleLabel(admin.tenantRole)} · Gib deine Admin-PIN ein",
        pinLength = pinLength,
        pinMaxLength = ADMIN_PIN_LENGTH,
        message = message,
        submitting = submitting,
        onCancel = onCancel,
        modifier = modifier,
    )
}

/** What an admin may do while the server is unreachable: Wi-Fi and re-pairing. */
@Composable
private fun AdminMaintenanceScreen(
    onOpenWifiSettings: () -> Unit,
    onUnpair: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    KioskScaffold(modifier = modifier) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Text(
                "Admin offline",
                style = MaterialTheme.typography.headlineLarge,
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "Keine Verbindung zum Server. Offline kannst du das WLAN einstellen oder das Tablet neu koppeln.",
                color = KioskColors.muted,
                style = MaterialTheme.typography.titleMedium,
            )
            KioskStatusPill("Offline", KioskPillTone.Danger)
            KioskPrimaryButton("WLAN-Einstellungen", onOpenWifiSettings)
            AdminSecondaryButton("Tablet neu koppeln", onUnpair)
            // onBack, as wired in AdminLoginScreen, clears the selection and reloads the admin
            // list.
            AdminTextAction("Zurück zur Anmeldung", onBack)
        }
    }
}

/** Outlined counterpart of KioskPrimaryButton, for actions set apart from the everyday ones. */
@Composable
internal fun AdminSecondaryButton(
    text: String,
    onClick: () -> Unit,
) {
    // Outlined in gold with gold text at a fixed 56 dp height, so it reads as secondary next to
    // the filled primary button.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.height(56.dp),
        shape = RoundedCornerShape(KioskDimens.smallRadius),
        border = BorderStroke(1.5.dp, KioskColors.gold),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = KioskColors.gold),
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Muted text button for low-emphasis actions, such as going back to the login.
 */
@Composable
internal fun AdminTextAction(
    text: String,
    onClick: () -> Unit,
) {
    TextButton(
        onClick = onClick,
        colors = ButtonDefaults.textButtonColors(contentColor = KioskColors.muted),
    ) {
        Text(text = text, style = MaterialTheme.typography.titleMedium)
    }
}
