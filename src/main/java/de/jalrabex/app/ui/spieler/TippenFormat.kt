package de.jalrabex.app.ui.spieler

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import de.jalrabex.app.data.SaveBetResult
import de.jalrabex.app.data.SpecialBetResult
import de.jalrabex.app.data.model.LeaderboardEntryDto
import de.jalrabex.app.data.model.MatchDto
import de.jalrabex.app.data.model.MatchdayMatchDto
import de.jalrabex.app.data.model.RoundBetDto
import de.jalrabex.app.data.model.RoundSummaryDto
import de.jalrabex.app.data.model.SpecialBetDto
import de.jalrabex.app.data.model.TeamDto
import de.jalrabex.app.data.outbox.PendingBet
import de.jalrabex.app.ui.common.teamFlagEmoji

import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

// Reine Hilfsfunktionen des Spieler-Bereichs (Tippen und Rangliste).

/** Hoechstwert eines Tippstands, siehe [stepGoal]. */
internal const val MAX_GOALS = 99

/**
 * Veraendert einen Tippstand um [delta] und klemmt das Ergebnis auf den
 * erlaubten Bereich 0..[MAX_GOALS].
 *
 * Beispiel: stepGoal(2, -1) -> 1; stepGoal(0, -1) -> 0; stepGoal(99, +1) -> 99.
 */
internal fun stepGoal(current: Int, delta: Int): Int =
    (current + delta).coerceIn(0, MAX_GOALS)

/**
 * Ermittelt, welche Runde standardmaessig geoeffnet wird. Es wird keine
 * Runde automatisch ausgewaehlt: der Spieler tippt eine Runde an.
 */
internal fun autoSelectRound(rounds: List<RoundSummaryDto>): RoundSummaryDto? = null

// --- Darstellung der Rundenauswahl --------------------------------------

/** Untertitel einer Rundenkarte: nur die Saison. */
internal fun roundSubtitle(round: RoundSummaryDto): String = "Saison ${round.seasonYear}"

/**
 * Statusanzeige einer Runde als Spielerwort statt als Produktvokabel:
 * DRAFT heisst geplant. Ein unbekannter Wert erscheint kleingeschrieben,
 * ein leerer kippt auf "offen".
 */
internal fun roundStatusLabel(round: RoundSummaryDto): String =
    when (round.status.uppercase()) {
        "ACTIVE" -> "aktiv"
        "DRAFT" -> "geplant"
        "FINISHED" -> "beendet"
        else -> round.status.lowercase().ifBlank { "offen" }
    }

// --- Verlauf, Live und Tipps ---------------------------------------------

/**
 * Spaltenzahl des Tabellenverlaufs nach Breite: ab 960 dp zwei Spalten,
 * sonst eine.
 */
internal fun matchdayGridColumns(maxWidthDp: Int): Int =
    if (maxWidthDp >= 960) 2 else 1

/**
 * Naechster angeforderter Spieltag beim Weiterblaettern, nie kleiner als 1.
 */
internal fun requestedMatchday(currentMatchday: Int?, delta: Int): Int =
    ((currentMatchday ?: 1) + delta).coerceAtLeast(1)

// --- Rangliste ------------------------------------------------------------

/**
 * Eintraege je Rankingtab: Gesamt bleibt in der gelieferten Reihenfolge,
 * Theke nach Tipps, Spieltag nach gewerteten Spielen, jeweils danach nach
 * Punkten und mit stabilem Namensverbund.
 */
internal fun rankingEntriesForTab(
    board: List<LeaderboardEntryDto>,
    tab: RankingTab,
): List<LeaderboardEntryDto> {
    val primary =
        when (tab) {
            // Gesamt returns the list unchanged and skips the whole comparator chain.
            RankingTab.Gesamt -> return board
            // Sort order after the primary key is points descending, then last name, first name,
            // and finally playerId. The playerId makes the order total, so equal entries never
            // swap between recompositions.
            RankingTab.Spieltag -> compareByDescending<LeaderboardEntryDto> { it.scoredCount }
            RankingTab.Theke -> compareByDescending<LeaderboardEntryDto> { it.betsCount }
        }
    val byPoints = primary.thenByDescending { it.points }
    // Names are lowercased with the German locale, so the comparison does not depend on the device
    // locale. Umlauts still sort by code point.
    val byLast = byPoints.thenBy { it.lastName.lowercase(Locale.GERMAN) }
    val byFirst = byLast.thenBy { it.firstName.lowercase(Locale.GERMAN) }
    return board.sortedWith(byFirst.thenBy { it.playerId })
}

/** Metrikzeile je Tab, Worte statt Fachfeldnamen. */
internal fun rankingMetricLabel(entry: LeaderboardEntryDto, tab: RankingTab): String =
    when (tab) {
        RankingTab.Gesamt -> "${entry.points} Pkt"
        RankingTab.Spieltag -> "${entry.scoredCount} gewertet"
        RankingTab.Theke -> "${entry.betsCount} Tipps"
    }

/** Titel der Eigene-Lage-Karte je Tab. */
internal fun rankingPanelTitle(tab: RankingTab): String =
    when (tab) {
        RankingTab.Gesamt -> "Dein Abstand"
        RankingTab.Spieltag -> "Dein Spieltag"
        RankingTab.Theke -> "Deine Theke"
    }

/** Leerzustand je Tab, freundlich statt Fachjargon. */
internal fun rankingEmptyMessage(tab: RankingTab): String =
    when (tab) {
        RankingTab.Gesamt -> "Noch keine Rangliste. Tippt mit, dann füllt sie sich."
        RankingTab.Spieltag -> "Noch kein Spiel gewertet."
        RankingTab.Theke -> "Noch keine Tipps in dieser Runde."
    }

// --- Joker und Dirty-Logik -------------------------------------------------

/**
 * Schaltet die Joker-Wahl um: dasselbe Spiel loest sie, jedes andere setzt
 * sie dorthin. Genau ein Joker je Runde.
 */
internal fun toggleJokerSelection(currentJokerMatchId: Long?, matchId: Long): Long? =
    if (currentJokerMatchId == matchId) null else matchId

/** Start-Joker: erstes Spiel, dessen gespeicherter Tipp den Joker traegt. */
internal fun initialJokerMatchId(matches: List<MatchdayMatchDto>): Long? =
    matches.firstOrNull { it.bet?.joker == true }?.match?.id

/**
 * Prueft, ob sich ein Feld eines Spiels seit dem letzten Serverabbild
 * veraendert hat. Ohne gespeicherten Tipp ist nur ein aktiv veraendertes
 * Feld ([touched]) dirty, nicht „Stand 0:0“. Der Joker zaehlt nur, solange
 * er in der Runde moeglich ist ([jokerEnabled]). Das Weiterkommen-Team
 * zaehlt nur bei Unentschieden.
 */
internal fun isRowDirty(
    home: Int,
    away: Int,
    joker: Boolean,
    saved: RoundBetDto?,
    advanceTeamId: Long? = null,
    jokerEnabled: Boolean = true,
    touched: Boolean = false,
): Boolean {
    // Without a saved bet the values are not compared at all, so an untouched 0:0 row never counts
    // as dirty.
    if (saved == null) return touched
    if (saved.homeTip != home || saved.awayTip != away) return true
    // With the joker disabled, a joker difference alone never makes the row dirty.
    if (jokerEnabled && saved.joker != joker) return true
    // The advance team only counts on a draw. On a non-draw the expected saved value is null, so a
    // stale advanceTeamId left in the draft is ignored, but a saved one still marks the row dirty.
    val drawnAdvance = if (home == away) advanceTeamId else null
    return saved.advanceTeamId != drawnAdvance
}

/**
 * Legt noch nicht quittierte Tipps ueber die Entwuerfe: gesperrte Spiele
 * bleiben unveraendert, sonst werden die Pending-Werte als dirty Entwurf
 * uebernommen.
 */
internal fun applyPendingDrafts(
    drafts: Map<Long, MatchBetDraft>,
    pending: List<PendingBet>,
    jokerEnabled: Boolean,
): Map<Long, MatchBetDraft> {
    if (pending.isEmpty()) return drafts
    // associateBy keeps the last pending bet per match, so with duplicates the later list entry
    // wins.
    val pendingByMatch = pending.associateBy { it.matchId }
    return drafts.mapValues { (matchId, draft) ->
        val bet = pendingByMatch[matchId]
        // Locked drafts keep their server state even when a pending bet exists for them. Pending
        // bets for matches that have no draft are dropped, because only the existing draft keys
        // are mapped.
        if (bet == null || draft.locked) {
            draft
        } else {
            // Pending values are set again as dirty, so they are saved again. The joker is forced
            // off when the round no longer allows it, matching isRowDirty.
            draft.copy(
                home = bet.homeTip,
                away = bet.awayTip,
                joker = jokerEnabled && bet.joker,
                advanceTeamId = bet.advanceTeamId,
                touched = true,
                status = null,
            )
        }
    }
}

// --- Rueckmeldung einer Sammelspeicherung -------------------------------

/**
 * Uebersetzt das Tippergebnis der Sammelspeicherung in einen ruhigen Satz.
 * Nur ein echter Server-Treffer behauptet Gespeichert.
 */
internal fun saveBetMessage(result: SaveBetResult): String =
    when (result) {
        is SaveBetResult.Saved ->
            if (result.locked) {
                "Gespeichert. Das Spiel ist jetzt gesperrt."
            } else {
                "Tipp gespeichert."
            }

        SaveBetResult.Locked -> "Tippfrist geschlossen. Dieser Tipp zählt nicht mehr."

        SaveBetResult.JokerConflict -> "Joker liegt schon auf einem anderen Spiel. Dort zuerst entfernen."

        SaveBetResult.Invalid -> "Tipp ungültig. Bitte prüfen und erneut speichern."

        SaveBetResult.SessionExpired -> "Sitzung abgelaufen. Bitte neu anmelden."

        SaveBetResult.Unreachable -> "Keine Verbindung. Bitte erneut speichern."
    }

/** Rueckmeldung zum Spezialtipp, gleiche Ton- und Fehlerfamilien wie Tabellentipps. */
internal fun specialBetMessage(result: SpecialBetResult): String =
    when (result) {
        is SpecialBetResult.Saved -> "Spezialtipp gespeichert."

        SpecialBetResult.Locked -> "Spezialtippfrist geschlossen. Dieser Tipp zählt nicht mehr."

        SpecialBetResult.Invalid -> "Spezialtipp ungültig. Bitte Auswahl prüfen."

        SpecialBetResult.SessionExpired -> "Sitzung abgelaufen. Bitte neu anmelden."

        SpecialBetResult.Unreachable -> "Keine Verbindung. Bitte erneut speichern."
    }

// Spezialtipp-Kinds: die Server-Codes.
internal const val SPECIAL_BET_CHAMPION = "CHAMPION"
internal const val SPECIAL_BET_FINALISTS = "FINALISTS"

/**
 * Lokale Konsistenzregel zur sofortigen Anzeige: sind zwei verschiedene
 * Finalisten gewaehlt, muss der Weltmeister einer von ihnen sein. Leer
 * (null) fuer jede erlaubte Kombination.
 */
internal fun specialBetConsistencyMessage(
    championTeamId: Long?,
    finalistTeamIds: List<Long>,
): String? {
    // Duplicates are removed first, so [5, 5] counts as one finalist and the rule does not apply
    // yet. The rule only applies with exactly two distinct finalists and a chosen champion.
    val finalists = finalistTeamIds.distinct()
    if (championTeamId != null && finalists.size == 2 && championTeamId !in finalists) {
        return "Weltmeister muss einer der Finalisten sein."
    }
    return null
}

// --- Payload <-> Slot-Zustand -------------------------------------------
//
// Das payload_json bleibt gekapselt: die Spielerkarten zeigen Klartext und
// editieren ueber Picker, nie JSON.

/**
 * Liest das Payload defensiv: fehlendes, leeres oder ungueltiges JSON und
 * Nicht-Objekte liefern null statt eines Absturzes.
 */
private fun payloadObject(bet: SpecialBetDto?): JsonObject? {
    if (bet == null) return null
    val raw = bet.payloadJson
    if (raw.isNullOrBlank()) return null
    // asJsonObject throws for arrays or primitives at the top level, and parseString throws for
    // malformed input. runCatching turns both into null.
    return runCatching { JsonParser.parseString(raw).asJsonObject }.getOrNull()
}

/** Gespeicherter Weltmeister-Tipp aus `{"team_id": <long>}`, sonst null. */
internal fun championTeamIdFromBet(bet: SpecialBetDto?): Long? {
    val obj = payloadObject(bet) ?: return null
    val element = obj["team_id"] ?: return null
    // This check rejects objects and arrays. A non-numeric string primitive still fails in asLong
    // and is caught by runCatching.
    if (!element.isJsonPrimitive) return null
    return runCatching { element.asLong }.getOrNull()
}

/**
 * Gespeicherte Finalisten-Tipps aus `{"team_ids": [<long>, <long>]}`: nur
 * gueltige, eindeutige Team-IDs, hoechstens zwei, sonst leer.
 */
internal fun finalistTeamIdsFromBet(bet: SpecialBetDto?): List<Long> {
    val obj = payloadObject(bet) ?: return emptyList()
    // getAsJsonArray throws a ClassCastException when "team_ids" exists but is not an array. Only
    // the parse in payloadObject is caught, not this call.
    val array = obj.getAsJsonArray("team_ids") ?: return emptyList()
    // Entries that are not numbers are dropped one by one instead of discarding the whole array.
    // Example: [3, "x", 3, 7, 9] gives [3, 7].
    return array.mapNotNull { runCatching { it.asLong }.getOrNull() }
        .distinct()
        .take(2)
}

/** Baut das Weltmeister-Payload `{"team_id": <long>}`. */
internal fun championPayload(teamId: Long): JsonObject =
    JsonObject().apply { addProperty("team_id", teamId) }

/** Baut das Finalisten-Payload `{"team_ids": [<long>, <long>]}`. */
internal fun finalistsPayload(teamIds: List<Long>): JsonObject =
    JsonObject().apply {
        add(
            "team_ids",
            JsonArray().apply {
                // This applies the same rule as reading: at most two distinct IDs, in first-seen
                // order. Extra IDs are silently dropped.
                teamIds.distinct().take(2).forEach { add(it) }
            },
        )
    }

// --- Darstellung der Team-Optionen --------------------------------------

/**
 * Beschriftung eines gewaehlten Teams: ohne Wahl ein Hinweis, bei
 * unbekannter ID "Team <id>", sonst der Anzeigename.
 */
internal fun specialBetTeamLabel(teams: List<TeamDto>, teamId: Long?): String {
    if (teamId == null) return "Noch nicht gewählt"
    val team = teams.firstOrNull { it.id == teamId } ?: return "Team $teamId"
    return specialBetTeamDisplayName(team, teamId)
}

/**
 * Anzeigename der Team-Option: bevorzugt der Name, bei leerem Namen der
 * Kurzname, ohne beides "Team <fallbackId>".
 */
internal fun specialBetTeamDisplayName(team: TeamDto, fallbackId: Long = team.id): String =
    team.name?.trim()?.takeUnless { it.isEmpty() }
        ?: team.shortName?.trim()?.takeUnless { it.isEmpty() }
        ?: "Team $fallbackId"

/**
 * Kurzname als ruhige Nebenzeile, nur wenn er sich vom angezeigten Namen
 * unterscheidet. Leer heisst: keine Nebenzeile.
 */
internal fun specialBetTeamSecondaryLabel(team: TeamDto): String {
    val short = team.shortName?.trim().orEmpty()
    // Compared with the display name, the short name equals it when the name is blank. In that
    // case no secondary line appears.
    return short.takeIf { it.isNotEmpty() && it != specialBetTeamDisplayName(team) }.orEmpty()
}

/** Flagge ueber das gemeinsame teamFlagEmoji, ohne eigene Flaggenliste. */
internal fun specialBetTeamFlag(team: TeamDto): String = teamFlagEmoji(team)

/**
 * Team-Optionen alphabetisch nach Anzeigename sortiert, bei Gleichstand
 * nach ID.
 */
internal fun specialBetTeamsSorted(teams: List<TeamDto>): List<TeamDto> =
    teams.sortedWith(
        compareBy<TeamDto> { specialBetTeamDisplayName(it).lowercase(Locale.GERMAN) }
            .thenBy { it.id },
    )

/**
 * Fester Spielerkartentitel je Kind. Ein unbekanntes Kind wird unveraendert
 * angezeigt.
 */
internal fun specialBetKindLabel(kind: String): String =
    when (kind.uppercase(Locale.GERMAN)) {
        SPECIAL_BET_CHAMPION -> "Weltmeister"
        SPECIAL_BET_FINALISTS -> "Finalisten"
        else -> kind
    }

// --- Live und Nachspielzeit ----------------------------------------------

/**
 * Kompakte Anstosszeit fuer die Tippzeile, z. B. "Fr. 10.07. 18:00" statt
 * roher UTC-Zeit, in der Zeitzone des Geraets.
 */
private val kickoffFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("EEE dd.MM. HH:mm", Locale.GERMAN)

/**
 * Unparseable input yields an empty string rather than an exception, so callers must handle "".
 */
internal fun formatKickoff(isoUtc: String, zone: ZoneId = ZoneId.systemDefault()): String =
    runCatching { Instant.parse(isoUtc).atZone(zone).format(kickoffFormatter) }.getOrDefault("")

internal fun isLiveMatch(match: MatchDto): Boolean = match.status.equals("LIVE", ignoreCase = true)

internal fun isFinishedMatch(match: MatchDto): Boolean = match.status.equals("FINISHED", ignoreCase = true)

internal fun matchResultText(match: MatchDto): String? {
    // Both goal values must be present, otherwise no result text is shown.
    val home = match.homeGoals ?: return null
    val away = match.awayGoals ?: return null
    // The "Live: " prefix only depends on the LIVE status. Any other status with goals set shows
    // as "Ergebnis: ".
    val prefix = if (isLiveMatch(match)) "Live: " else "Ergebnis: "
    return "$prefix$home:$away"
}

private val SCORE_POLL_PRE_KICKOFF: Duration = Duration.ofMinutes(2)
private val SCORE_POLL_POST_KICKOFF: Duration = Duration.ofHours(4)

private fun parseKickoffOrNull(isoUtc: String): Instant? = runCatching { Instant.parse(isoUtc) }.getOrNull()

/** Laeuft der Stand-Abruf fuer dieses Spiel? LIVE immer, FINISHED nie,
 * sonst nur knapp um den Anstoss (2 Min vorher bis 4 Std nachher); ohne
 * lesbare Anstosszeit kein Abruf. */
internal fun isScorePollingActive(match: MatchDto, now: Instant): Boolean {
    if (isLiveMatch(match)) return true
    if (isFinishedMatch(match)) return false
    // Kickoffs more than 2 minutes in the future and kickoffs older than 4 hours both stop
    // polling. Example: with now at 18:00, a kickoff at 18:02 polls and one at 18:03 does not; a
    // kickoff at 14:00 still polls, one at 13:59 does not.
    val kickoff = parseKickoffOrNull(match.kickoffUtc) ?: return false
    if (kickoff.isAfter(now.plus(SCORE_POLL_PRE_KICKOFF))) return false
    if (kickoff.isBefore(now.minus(SCORE_POLL_POST_KICKOFF))) return false
    return true
}

/**
 * Naechster Abrufzeitpunkt ueber alle nicht beendeten Spiele: der frueheste
 * Zeitpunkt 2 Min vor Anstoss, der noch nach jetzt liegt, sonst null.
 */
internal fun nextScoreWakeAt(matches: List<MatchDto>, now: Instant): Instant? =
    matches.asSequence()
        .filter { !isFinishedMatch(it) }
        .mapNotNull { parseKickoffOrNull(it.kickoffUtc) }
        .map { it.minus(SCORE_POLL_PRE_KICKOFF) }
        .filter { it.isAfter(now) }
        .minOrNull()
