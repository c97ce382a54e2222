/*
 * Renders one player's betting cards for a matchday: an editable tip card for each open match and
 * a compact row for each finished match. MatchBetDraft seeds a draft from the match entry.
 * MatchTippCard reads that draft, along with caller-supplied flags for value edits, joker changes
 * and saving, to choose which status pill, buttons and body to show. Every edit, save or cancel
 * runs through a remembered wrapper that calls the caller's handler and then onActivity, so the
 * caller owns all state and sees each interaction. The smaller composables below keep no state and
 * only forward clicks.
 */
package de.jalrabex.app.ui.spieler

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import de.jalrabex.app.data.model.MatchdayMatchDto
import de.jalrabex.app.data.model.StageSummaryDto
import de.jalrabex.app.data.model.TeamDto
import de.jalrabex.app.ui.common.TeamMatchupRow
import de.jalrabex.app.ui.common.expandedTeamLabel
import de.jalrabex.app.ui.kiosk.KioskColors
import de.jalrabex.app.ui.kiosk.KioskPillTone
import de.jalrabex.app.ui.kiosk.KioskStatusPill

/**
 * Builds the starting draft for one match from its entry. With no saved bet, the tip is 0:0, the
 * joker is off, there is no advance team and saved is null. With a bet, each field copies it, and
 * saved keeps the bet itself so later checks can tell edits from stored values. locked comes
 * straight from the entry.
 */
fun MatchBetDraft(entry: MatchdayMatchDto): MatchBetDraft =
  MatchBetDraft(
    matchId = entry.match.id,
    betId = entry.bet?.id,
    home = entry.bet?.homeTip ?: 0,
    away = entry.bet?.awayTip ?: 0,
    joker = entry.bet?.joker ?: false,
    advanceTeamId = entry.bet?.advanceTeamId,
    saved = entry.bet,
    locked = entry.locked,
  )

/**
 * Shows the tip card for one match. The header action and the body follow the same priority:
 * locked first, then pending teams, then the edit state. A locked card therefore never shows edit
 * controls, even when the dirty flags are set.
 */
@Composable
fun MatchTippCard(
  entry: MatchdayMatchDto,
  stage: StageSummaryDto?,
  draft: MatchBetDraft,
  jokerEnabled: Boolean,
  onHomeChange: (Int) -> Unit,
  onAwayChange: (Int) -> Unit,
  onToggleJoker: () -> Unit,
  onAdvanceChange: (Long) -> Unit,
  onClearAdvance: () -> Unit,
  onCancelChanges: () -> Unit,
  valueDirty: Boolean,
  jokerSelected: Boolean,
  jokerPending: Boolean,
  jokerWillBeReplaced: Boolean,
  onCancelJokerChange: () -> Unit,
  savingChanges: Boolean,
  onSaveChanges: () -> Unit,
  onActivity: () -> Unit,
  modifier: Modifier = Modifier,
) {
  val match = entry.match
  val isKo = isKnockoutMatch(match, stage)
  // A match is pending only while it is unlocked and at least one side is still a placeholder
  // team; once the match is locked, the locked view wins.
  val pending = !draft.locked && (match.homeTeam.isPlaceholder || match.awayTeam.isPlaceholder)
  // Value and joker changes count as dirty only once a bet has been saved, since an unsaved bet
  // has nothing to differ from. A joker that will be replaced marks the card dirty in every case.
  // Example: saved null, valueDirty true and jokerWillBeReplaced false give false; the same with
  // jokerWillBeReplaced true gives true.
  val dirty = (draft.saved != null && (valueDirty || jokerPending)) || jokerWillBeReplaced
  val phase = knockoutLabel(match, stage)
  val time = formatKickoff(match.kickoffUtc)
  Surface(
    modifier = modifier
      .fillMaxWidth()
      .heightIn(min = 206.dp),
    shape = MaterialTheme.shapes.large,
    color = KioskColors.panelNavy,
    contentColor = Color.White,
    border = BorderStroke(
      width = if (dirty) 2.dp else 1.dp,
      color = when {
        // A locked card keeps the plain border colour even when dirty, although the width above
        // still grows to 2dp, so only unlocked cards get the gold highlight.
        draft.locked -> KioskColors.panelBorder
        dirty -> KioskColors.gold
        else -> KioskColors.panelBorder
      },
    ),
  ) {
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .padding(18.dp),
      verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
      ) {
        Column(
          modifier = Modifier.weight(1f),
          verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
          // Joins phase and kickoff with a middle dot and drops an empty phase; an empty kickoff
          // becomes "Anpfiff offen". Example: phase "P" with kickoff "T" gives "P · T", and an
          // empty phase with an empty kickoff gives just "Anpfiff offen".
          Text(
            text = listOf(phase, time.ifEmpty { "Anpfiff offen" }).filter { it.isNotEmpty() }.joinToString(" · "),
            style = MaterialTheme.typography.labelLarge,
            color = KioskColors.muted,
            fontWeight = FontWeight.Bold,
          )
          TeamMatchupRow(
            home = match.homeTeam,
            away = match.awayTeam,
            textStyle = MaterialTheme.typography.titleLarge,
            modifier = Modifier.fillMaxWidth(),
            homeLabel = expandedTeamLabel(match.homeTeam),
            awayLabel = expandedTeamLabel(match.awayTeam),
          )
        }
        Row(
          horizontalArrangement = Arrangement.spacedBy(8.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // The save wrapper is remembered on both callbacks, so the button gets the same lambda
          // until a callback changes. It saves first, then reports activity.
          val saveChanges = remember(onSaveChanges, onActivity) {
            {
              onSaveChanges()
              onActivity()
            }
          }
          when {
            // A locked match shows the match state instead of any action: LIVE while live, beendet
            // once finished, and gesperrt otherwise.
            draft.locked -> when {
              isLiveMatch(match) -> KioskStatusPill("LIVE", KioskPillTone.Danger)
              isFinishedMatch(match) -> KioskStatusPill("beendet", KioskPillTone.Success)
              else -> KioskStatusPill("gesperrt", KioskPillTone.Neutral)
            }
            // Placeholder teams cannot be tipped yet, so only an "offen" pill appears.
            pending -> KioskStatusPill("offen", KioskPillTone.Neutral)
            // With no saved bet, there is nothing to reset to, so only the save button is offered,
            // with no cancel.
            draft.saved == null -> SaveOnlyAction(savingChanges, saveChanges)
            // A saved bet with no value or joker edits shows "wird ersetzt" when its joker will be
            // moved, otherwise "gespeichert". Only a saved bet with edits reaches the else branch
            // with save and reset.
            !valueDirty && !jokerPending -> if (jokerWillBeReplaced) {
              KioskStatusPill("wird ersetzt", KioskPillTone.Warning)
            } else {
              KioskStatusPill("gespeichert", KioskPillTone.Success)
            }
            else -> {
              // Reset undoes a pending joker change first: when the joker is pending, only that
              // change is cancelled and value edits stay; otherwise the value edits are dropped.
              // jokerPending is a key, so the lambda is rebuilt when this choice flips.
              val cancelChanges = remember(jokerPending, onCancelJokerChange, onCancelChanges, onActivity) {
                {
                  if (jokerPending) {
                    onCancelJokerChange()
                  } else {
                    onCancelChanges()
                  }
                  onActivity()
                }
              }
              DirtyActions(
                saving = savingChanges,
                onSave = saveChanges,
                onCancel = cancelChanges,
              )
            }
          }
        }
      }
      when {
        draft.locked -> {
          // Shows the saved tip rather than the draft values, since a locked match cannot be
          // edited; with no saved bet it reads "Kein Tipp abgegeben."
          Text(
            text = lockedTipText(draft.saved?.homeTip, draft.saved?.awayTip),
            style = MaterialTheme.typography.titleMedium,
            color = KioskColors.muted,
          )
          // The result line appears only when matchResultText returns a value, coloured as danger
          // while the match is live and gold otherwise.
          matchResultText(match)?.let { result ->
            Text(
              text = result,
              color = if (isLiveMatch(match)) KioskColors.danger else KioskColors.gold,
              fontWeight = FontWeight.Bold,
              style = MaterialTheme.typography.titleMedium,
            )
          }
          // The advance pick is shown only for a knockout match whose saved tip is a draw with an
          // advance team set. This mirrors the edit view below, where AdvancePicker appears only
          // for a level knockout tip.
          if (isKo && draft.saved?.advanceTeamId != null && draft.saved.homeTip == draft.saved.awayTip) {
            Text(
              text = lockedAdvanceText(draft.saved.advanceTeamId, match.homeTeam, match.awayTeam),
              style = MaterialTheme.typography.bodyMedium,
              color = KioskColors.muted,
            )
          }
        }
        pending -> Text(
          text = "Teilnehmer stehen noch nicht fest",
          style = MaterialTheme.typography.titleMedium,
          color = KioskColors.muted,
        )
        else -> {
          // Each handler passed down ignores input while a save runs, on top of the enabled flag,
          // and reports activity after forwarding. remember keys on savingChanges, so the wrappers
          // always read the current flag.
          TipControlsRow(
            home = draft.home,
            away = draft.away,
            joker = jokerSelected,
            jokerEnabled = jokerEnabled,
            isKo = isKo,
            enabled = !savingChanges,
            onHomeChange = remember(savingChanges, onHomeChange, onActivity) {
              { value ->
                if (!savingChanges) {
                  onHomeChange(value)
                  onActivity()
                }
              }
            },
            onAwayChange = remember(savingChanges, onAwayChange, onActivity) {
              { value ->
                if (!savingChanges) {
                  onAwayChange(value)
                  onActivity()
                }
              }
            },
            onToggleJoker = remember(savingChanges, onToggleJoker, onActivity) {
              {
                if (!savingChanges) {
                  onToggleJoker()
                  onActivity()
                }
              }
            },
          )
          // A knockout tip that is level after 90 minutes needs a team that goes through, so the
          // picker appears only then. Example: a draft of 1:1 shows it; changing to 2:1 hides it,
          // though draft.advanceTeamId is not cleared here.
          if (isKo && draft.home == draft.away) {
            AdvancePicker(
              home = match.homeTeam,
              away = match.awayTeam,
              selected = draft.advanceTeamId,
              enabled = !savingChanges,
              onSelect = remember(savingChanges, onAdvanceChange, onActivity) {
                { teamId ->
                  if (!savingChanges) {
                    onAdvanceChange(teamId)
                    onActivity()
                  }
                }
              },
              onClear = remember(savingChanges, onClearAdvance, onActivity) {
                {
                  if (!savingChanges) {
                    onClearAdvance()
                    onActivity()
                  }
                }
              },
            )
          }
        }
      }
      // Any status text on the draft is shown under the body in every card state, coloured by
      // statusLineColor.
      draft.status?.let { status ->
        Text(
          text = status,
          style = MaterialTheme.typography.bodyMedium,
          color = statusLineColor(status),
          fontWeight = FontWeight.Bold,
        )
      }
    }
  }
}

/**
 * Summarises a match on one line: kickoff, teams, saved tip and result. It always shows a
 * "beendet" pill, whatever the match data says.
 */
@Composable
fun FinishedMatchRow(
  entry: MatchdayMatchDto,
  draft: MatchBetDraft,
  modifier: Modifier = Modifier,
) {
  val match = entry.match
  val time = formatKickoff(match.kickoffUtc)
  // Uses only the saved bet, never draft edits; with no saved bet the tip is a dash.
  val tip = draft.saved?.let { "${it.homeTip}:${it.awayTip}" } ?: "–"
  // The result needs both goal counts; if either is null, the whole result is a dash. For example,
  // 2 and null give "–".
  val result = if (match.homeGoals != null && match.awayGoals != null) {
    "${match.homeGoals}:${match.awayGoals}"
  } else {
    "–"
  }
  Surface(
    modifier = modifier.fillMaxWidth(),
    shape = MaterialTheme.shapes.large,
    color = KioskColors.panelNavy,
    contentColor = Color.White,
    border = BorderStroke(1.dp, KioskColors.panelBorder),
  ) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 18.dp, vertical = 12.dp),
      horizontalArrangement = Arrangement.spacedBy(16.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // An empty kickoff text falls back to an em dash so the column never collapses.
      Text(
        text = time.ifEmpty { "—" },
        style = MaterialTheme.typography.labelLarge,
        color = KioskColors.muted,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
      )
      // weight(1f) gives the team names whatever space is left after the time and the tip and
      // result texts.
      TeamMatchupRow(
        home = match.homeTeam,
        away = match.awayTeam,
        textStyle = MaterialTheme.typography.titleMedium,
        modifier = Modifier.weight(1f),
        homeLabel = expandedTeamLabel(match.homeTeam),
        awayLabel = expandedTeamLabel(match.awayTeam),
      )
      Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Text(
          text = "Tipp $tip",
          style = MaterialTheme.typography.titleMedium,
          color = KioskColors.muted,
          maxLines = 1,
        )
        Text("·", style = MaterialTheme.typography.titleMedium, color = KioskColors.muted)
        Text(
          text = "Erg. $result",
          style = MaterialTheme.typography.titleMedium,
          color = KioskColors.gold,
          fontWeight = FontWeight.Bold,
          maxLines = 1,
        )
      }
      KioskStatusPill("beendet", KioskPillTone.Success)
    }
  }
}

/**
 * Save button used on its own when there is no saved bet to reset to.
 */
@Composable
private fun SaveOnlyAction(saving: Boolean, onSave: () -> Unit) {
  SaveActionButton(saving = saving, onSave = onSave)
}

@Composable
private fun SaveActionButton(saving: Boolean, onSave: () -> Unit) {
  OutlinedButton(
    onClick = onSave,
    modifier = Modifier.heightIn(min = 38.dp),
    enabled = !saving,
    shape = RoundedCornerShape(999.dp),
    colors = ButtonDefaults.outlinedButtonColors(
      containerColor = KioskColors.blue.copy(alpha = 0.18f),
      contentColor = KioskColors.gold,
      disabledContainerColor = KioskColors.panelBorder.copy(alpha = 0.32f),
      disabledContentColor = KioskColors.muted,
    ),
    border = BorderStroke(1.dp, if (saving) KioskColors.panelBorder else KioskColors.gold),
    contentPadding = ButtonDefaults.TextButtonContentPadding,
  ) {
    Text(
      text = if (saving) "Speichert ..." else "Speichern",
      style = MaterialTheme.typography.labelLarge,
      fontWeight = FontWeight.Bold,
      maxLines = 1,
    )
  }
}

@Composable
private fun DirtyActions(
  saving: Boolean,
  onSave: () -> Unit,
  onCancel: () -> Unit,
) {
  Row(
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    SaveActionButton(saving = saving, onSave = onSave)
    OutlinedButton(
      onClick = onCancel,
      modifier = Modifier.heightIn(min = 38.dp),
      enabled = !saving,
      shape = RoundedCornerShape(999.dp),
      colors = ButtonDefaults.outlinedButtonColors(
        contentColor = KioskColors.gold,
        disabledContentColor = KioskColors.muted,
      ),
      border = BorderStroke(1.dp, KioskColors.gold),
      contentPadding = ButtonDefaults.TextButtonContentPadding,
    ) {
      Text(
        text = "Zurücksetzen",
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
      )
    }
  }
}

@Composable
private fun TipControlsRow(
  home: Int,
  away: Int,
  joker: Boolean,
  jokerEnabled: Boolean,
  isKo: Boolean,
  enabled: Boolean,
  onHomeChange: (Int) -> Unit,
  onAwayChange: (Int) -> Unit,
  onToggleJoker: () -> Unit,
) {
  Column(
    modifier = Modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.spacedBy(6.dp),
  ) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      SectionLabel(if (isKo) "90-Minuten-Ergebnis" else "Dein Tipp")
      if (jokerEnabled) {
        JokerToggle(selected = joker, enabled = enabled, onToggle = onToggleJoker)
      }
    }
    ScoreControls(
      home = home,
      away = away,
      enabled = enabled,
      onHomeChange = onHomeChange,
      onAwayChange = onAwayChange,
    )
  }
}

@Composable
private fun ScoreControls(
  home: Int,
  away: Int,
  enabled: Boolean,
  onHomeChange: (Int) -> Unit,
  onAwayChange: (Int) -> Unit,
) {
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(30.dp, Alignment.CenterHorizontally),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    GoalStepper(value = home, enabled = enabled, onChange = onHomeChange)
    Text(
      text = ":",
      style = MaterialTheme.typography.headlineSmall,
      color = Color.White,
      fontWeight = FontWeight.Bold,
    )
    GoalStepper(value = away, enabled = enabled, onChange = onAwayChange)
  }
}

@Composable
fun GoalStepper(
  value: Int,
  enabled: Boolean = true,
  onChange: (Int) -> Unit,
) {
  Row(
    horizontalArrangement = Arrangement.spacedBy(14.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    FilledIconButton(
      onClick = { onChange(stepGoal(value, -1)) },
      modifier = Modifier.requiredSize(58.dp),
      enabled = enabled,
      colors = IconButtonDefaults.filledIconButtonColors(
        containerColor = KioskColors.gold.copy(alpha = 0.72f),
        contentColor = KioskColors.blue,
        disabledContainerColor = KioskColors.panelBorder,
        disabledContentColor = KioskColors.muted,
      ),
    ) {
      Icon(Icons.Rounded.Remove, contentDescription = "Wert verringern", modifier = Modifier.size(24.dp))
    }
    // The value box has a fixed size, so the stepper's width stays the same whether the number has
    // one digit or more.
    Surface(
      modifier = Modifier.size(width = 52.dp, height = 48.dp),
      shape = MaterialTheme.shapes.medium,
      color = Color(0xFF08162A),
      border = BorderStroke(1.dp, KioskColors.panelBorder),
    ) {
      Box(contentAlignment = Alignment.Center) {
        Text(
          text = value.toString(),
          style = MaterialTheme.typography.titleLarge,
          color = Color.White,
          fontWeight = FontWeight.Bold,
          textAlign = TextAlign.Center,
          maxLines = 1,
        )
      }
    }
    FilledIconButton(
      onClick = { onChange(stepGoal(value, 1)) },
      modifier = Modifier.requiredSize(58.dp),
      enabled = enabled,
      colors = IconButtonDefaults.filledIconButtonColors(
        containerColor = KioskColors.gold.copy(alpha = 0.72f),
        contentColor = KioskColors.blue,
        disabledContainerColor = KioskColors.panelBorder,
        disabledContentColor = KioskColors.muted,
      ),
    ) {
      Icon(Icons.Rounded.Add, contentDescription = "Wert erhöhen", modifier = Modifier.size(24.dp))
    }
  }
}

@Composable
fun JokerToggle(
  selected: Boolean,
  enabled: Boolean = true,
  onToggle: () -> Unit,
) {
  if (selected) {
    FilledTonalButton(
      onClick = onToggle,
      enabled = enabled,
      colors = ButtonDefaults.filledTonalButtonColors(
        containerColor = KioskColors.gold,
        contentColor = KioskColors.textDark,
      ),
    ) {
      Icon(Icons.Rounded.AutoAwesome, contentDescription = null, modifier = Modifier.size(17.dp))
      Spacer(Modifier.size(6.dp))
      Text("Joker")
    }
  } else {
    OutlinedButton(
      onClick = onToggle,
      enabled = enabled,
      colors = ButtonDefaults.outlinedButtonColors(
        contentColor = KioskColors.muted,
      ),
      border = BorderStroke(1.dp, KioskColors.panelBorder),
    ) {
      Text("Joker setzen")
    }
  }
}

@Composable
private fun SectionLabel(text: String) {
  Text(
    text = text,
    style = MaterialTheme.typography.bodyMedium,
    color = KioskColors.muted,
    fontWeight = FontWeight.Bold,
    maxLines = 1,
  )
}

@Composable
fun AdvancePicker(
  home: TeamDto,
  away: TeamDto,
  selected: Long?,
  enabled: Boolean = true,
  onSelect: (Long) -> Unit,
  onClear: () -> Unit,
) {
  Column(
    modifier = Modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.spacedBy(6.dp),
  ) {
    SectionLabel("Wer kommt weiter?")
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      AdvancePill(
        label = expandedTeamLabel(home),
        selected = selected == home.id,
        enabled = enabled,
        onClick = remember(onSelect, home) { { onSelect(home.id) } },
        modifier = Modifier.weight(1f),
      )
      AdvancePill(
        label = expandedTeamLabel(away),
        selected = selected == away.id,
        enabled = enabled,
        onClick = remember(onSelect, away) { { onSelect(away.id) } },
        modifier = Modifier.weight(1f),
      )
      if (selected != null) {
        IconButton(onClick = onClear, enabled = enabled) {
          Icon(Icons.Rounded.Clear, contentDescription = "Auswahl löschen")
        }
      }
    }
  }
}

@Composable
private fun AdvancePill(
  label: String,
  selected: Boolean,
  enabled: Boolean,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
) {
  if (selected) {
    FilledTonalButton(
      onClick = onClick,
      modifier = modifier,
      enabled = enabled,
      colors = ButtonDefaults.filledTonalButtonColors(
        containerColor = KioskColors.gold,
        contentColor = KioskColors.textDark,
      ),
    ) {
      Text(label, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
  } else {
    OutlinedButton(
      onClick = onClick,
      modifier = modifier,
      enabled = enabled,
      colors = ButtonDefaults.outlinedButtonColors(
        contentColor = KioskColors.muted,
      ),
      border = BorderStroke(1.dp, KioskColors.panelBorder),
    ) {
      Text(label, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
  }
}

/**
 * Both numbers are needed; if either is null, the no-tip text is returned. Example: 2 and 1 give
 * "Dein Tipp: 2:1".
 */
fun lockedTipText(home: Int?, away: Int?): String {
  return if (home != null && away != null) "Dein Tipp: $home:$away" else "Kein Tipp abgegeben."
}

/**
 * Maps the advance team id to one of the two team labels. A null id, or one matching neither team,
 * returns an empty string through the early return in the else branch. Home is checked first, so
 * it wins if both teams share an id.
 */
fun lockedAdvanceText(teamId: Long?, home: TeamDto, away: TeamDto): String {
  val team = when (teamId) {
    home.id -> expandedTeamLabel(home)
    away.id -> expandedTeamLabel(away)
    else -> return ""
  }
  return "Weiterkommer: $team"
}

@Composable
fun statusLineColor(status: String): Color {
  return when {
    status.startsWith("Tipp gespeichert") || status.startsWith("Gespeichert") ||
      status.startsWith("Spezialtipp gespeichert") -> KioskColors.success
    else -> KioskColors.danger
  }
}
