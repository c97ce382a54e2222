/*
 * Provides shared Compose building blocks for kiosk screens: a full-screen scaffold, a top bar,
 * brand cards, a status pill, a primary button and a bordered panel, styled from KioskColors and
 * KioskDimens. KioskScaffold stacks an optional top bar above a weighted content area, then draws
 * an optional bottom bar and accent line over the bottom edge. KioskTopBar splits its row into
 * three equal slots: KioskLogo, the centred title, and optional right-aligned content. KioskLogo
 * and KioskTenantBrand both delegate to the private KioskBrandCard, which maps a status tone to
 * container and border colours. No state is held, so each component renders only from its
 * arguments.
 */
package de.jalrabex.app.ui.kiosk

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun KioskScaffold(
    modifier: Modifier = Modifier,
    topBar: (@Composable () -> Unit)? = null,
    bottomBar: (@Composable BoxScope.() -> Unit)? = null,
    showBottomGoldLine: Boolean = false,
    backgroundColor: Color = KioskColors.navy,
    goldLineColor: Color = KioskColors.gold,
    content: @Composable BoxScope.() -> Unit,
) {
    // The outer Box lets the bottom bar and gold line overlap the lower edge of the content area
    // instead of taking layout space away from it.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor),
    ) {
        Column(Modifier.fillMaxSize()) {
            topBar?.invoke()
            // weight(1f) gives the content all height left after the top bar, and with no top bar
            // it fills the whole screen.
            Box(Modifier.weight(1f), content = content)
        }

        if (bottomBar != null) {
            // This is aligned to BottomCenter in the outer Box and drawn before the gold line, so
            // when both are shown the 6dp line paints over the lowest strip of the bottom bar.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
                content = bottomBar,
            )
        }

        if (showBottomGoldLine) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(6.dp)
                    .background(goldLineColor),
            )
        }
    }
}

@Composable
fun KioskTopBar(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String = "by tapwise.example",
    rightContent: (@Composable () -> Unit)? = null,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = KioskColors.topbarNavy,
    ) {
        // All three children use weight(1f), so the logo, title and right slot each get a third of
        // the width left after the 28dp horizontal padding. This keeps the title centred however
        // wide the right content is.
        Row(
            modifier = Modifier
                .height(KioskDimens.topBarHeight)
                .fillMaxWidth()
                .padding(horizontal = 28.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            KioskLogo(
                subtitle = subtitle,
                modifier = Modifier.weight(1f),
            )

            Text(
                text = title,
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f),
            )

            // The Box keeps the right third reserved even when rightContent is null, so the title
            // never shifts sideways.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.CenterEnd,
            ) {
                rightContent?.invoke()
            }
        }
    }
}

@Composable
fun KioskLogo(
    modifier: Modifier = Modifier,
    subtitle: String = "by tapwise.example",
) {
    KioskBrandCard(
        title = "tapwise",
        subtitle = subtitle,
        modifier = modifier,
    )
}

@Composable
fun KioskTenantBrand(
    tenantName: String,
    modifier: Modifier = Modifier,
    statusTone: KioskBrandStatusTone = KioskBrandStatusTone.Neutral,
) {
    KioskBrandCard(
        title = tenantName.takeIf { it.isNotBlank() } ?: "tapwise",
        subtitle = "by tapwise.example",
        modifier = modifier,
        statusTone = statusTone,
    )
}

@Composable
private fun KioskBrandCard(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    statusTone: KioskBrandStatusTone = KioskBrandStatusTone.Neutral,
) {
    // This when has no else branch, so it must cover every KioskBrandStatusTone value, and a new
    // tone has to be added to both mappings here.
    val containerColor = when (statusTone) {
        KioskBrandStatusTone.Neutral -> Color(0xFF08162A)
        KioskBrandStatusTone.Online -> Color(0xFF0A3026)
        KioskBrandStatusTone.Offline -> Color(0xFF3A1114)
    }
    // Online and Offline borders use the success and danger colours at 0.70 and 0.75 alpha, while
    // Neutral uses the plain panel border colour.
    val borderColor = when (statusTone) {
        KioskBrandStatusTone.Neutral -> KioskColors.panelBorder
        KioskBrandStatusTone.Online -> KioskColors.success.copy(alpha = 0.70f)
        KioskBrandStatusTone.Offline -> KioskColors.danger.copy(alpha = 0.75f)
    }

    // The width is held between 210dp and 360dp within the incoming constraints. Titles or
    // subtitles that are too long are cut to one line with an ellipsis.
    Surface(
        modifier = modifier.widthIn(min = 210.dp, max = 360.dp),
        shape = RoundedCornerShape(14.dp),
        color = containerColor,
        border = BorderStroke(1.dp, borderColor),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color = Color.White,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = subtitle,
                color = KioskColors.muted,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
fun KioskStatusPill(
    label: String,
    tone: KioskPillTone,
    modifier: Modifier = Modifier,
) {
    // Each tone maps to a container and content colour pair that is destructured here. Success and
    // Danger put a faint tint of their colour behind full-strength text in that colour, while
    // Neutral and Warning use solid backgrounds.
    val (container, content) = when (tone) {
        KioskPillTone.Neutral -> KioskColors.panelNavy to Color.White
        KioskPillTone.Success -> KioskColors.success.copy(alpha = 0.18f) to KioskColors.success
        KioskPillTone.Warning -> KioskColors.goldSoft to KioskColors.textDark
        KioskPillTone.Danger -> KioskColors.danger.copy(alpha = 0.16f) to KioskColors.danger
        KioskPillTone.Blue -> KioskColors.blue.copy(alpha = 0.16f) to Color(0xFF9DBBFF)
    }

    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(999.dp),
        color = container,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
            color = content,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
fun KioskPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The height is fixed at 56dp. When enabled is false, the button switches to the panel border
    // and muted colours and ignores clicks.
    Button(
        onClick = onClick,
        modifier = modifier.height(56.dp),
        enabled = enabled,
        shape = RoundedCornerShape(KioskDimens.smallRadius),
        colors = ButtonDefaults.buttonColors(
            containerColor = KioskColors.gold,
            contentColor = KioskColors.textDark,
            disabledContainerColor = KioskColors.panelBorder,
            disabledContentColor = KioskColors.muted,
        ),
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
fun KioskPanel(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The border comes from the modifier using the same cardRadius shape as the Surface, so the
    // outline follows the rounded corners.
    Surface(
        modifier = modifier.border(
            width = 1.dp,
            color = KioskColors.panelBorder,
            shape = RoundedCornerShape(KioskDimens.cardRadius),
        ),
        shape = RoundedCornerShape(KioskDimens.cardRadius),
        color = KioskColors.panelNavy,
        content = content,
    )
}
