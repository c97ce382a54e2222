/*
 * Checks the pure functions behind the admin and player screens: PIN entry, initials and labels,
 * message texts, the time and status rules for players and rounds, sorting rounds, Gson defaults
 * and resolving the round roster. Each assertion picks an edge case, such as blank input, mixed
 * case, an unparseable time or a missing id, and none of them needs Android.
 */
package de.jalrabex.app.admin

import com.google.gson.Gson
import de.jalrabex.app.data.LocalAdminUnlockResult
import de.jalrabex.app.data.PlayerMutationResult
import de.jalrabex.app.data.PlayerPinResult
import de.jalrabex.app.data.RoundMutationResult
import de.jalrabex.app.data.model.AdminPlayerDto
import de.jalrabex.app.data.model.AdminRoundDto
import de.jalrabex.app.data.model.AdminRoundPlayerDto
import de.jalrabex.app.data.resolveRoundRoster
import de.jalrabex.app.data.roundDetailPlayerIds
import de.jalrabex.app.ui.admin.addAdminPinDigit
import de.jalrabex.app.ui.admin.adminDisplayLabel
import de.jalrabex.app.ui.admin.adminInitials
import de.jalrabex.app.ui.admin.adminRoleLabel
import de.jalrabex.app.ui.admin.localAdminUnlockMessage
import de.jalrabex.app.ui.players.NameTieBreakComparator
import de.jalrabex.app.ui.players.SeasonYearDescendingComparator
import de.jalrabex.app.ui.players.canActivateRound
import de.jalrabex.app.ui.players.createPlayerMessage
import de.jalrabex.app.ui.players.isAssignableRound
import de.jalrabex.app.ui.players.isPlayerLocked
import de.jalrabex.app.ui.players.playerMutationMessage
import de.jalrabex.app.ui.players.roundAssignmentPriority
import de.jalrabex.app.ui.players.roundMutationMessage
import de.jalrabex.app.ui.players.spacedPin
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pure rules under the admin screens: AdminFormat, PlayersFormat, the round order and roster. */
class AdminRulesTest {
    @Test
    fun adminFormat() {
        // Digits are appended up to eight; a ninth digit or a non-digit leaves the PIN unchanged.
        assertEquals("1234567", addAdminPinDigit("123456", '7'))
        assertEquals("12345678", addAdminPinDigit("12345678", '9'))
        assertEquals("12", addAdminPinDigit("12", 'x'))
        // Initials are the first letters of the name's words, with double spaces ignored; for a
        // blank name they come from the e-mail's local part, split at the dot.
        assertEquals("GW", adminInitials("Gabi  Wirt", "wirtin@zum-anstoss.de"))
        assertEquals("TT", adminInitials(" ", "tom.tresen@zum-anstoss.de"))
        // A blank name falls back to the trimmed e-mail address.
        assertEquals("tresen@x.de", adminDisplayLabel("  ", " tresen@x.de "))
        // Roles are shown capitalised, and a null role reads Admin.
        assertEquals("Owner", adminRoleLabel("owner"))
        assertEquals("Admin", adminRoleLabel(null))
        val offline = localAdminUnlockMessage(LocalAdminUnlockResult.NotConfigured)!!
        assertTrue(offline, "online angemeldet" in offline)
        // A locked account and a wrong PIN must produce different texts.
        assertNotEquals(localAdminUnlockMessage(LocalAdminUnlockResult.Locked), localAdminUnlockMessage(LocalAdminUnlockResult.InvalidCredentials))
    }

    @Test
    fun playersFormat() {
        // Four digits are split into pairs, while six are shown unchanged.
        assertEquals("12 34", spacedPin("1234"))
        assertEquals("123456", spacedPin("123456"))
        val now = Instant.parse("2026-06-01T12:00:00Z").toEpochMilli()
        // Now is 12:00 UTC, and 14:01 at +02:00 is 12:01 UTC, so the player is locked. One second
        // after now also locks, exactly now doesn't, and text that can't be parsed counts as
        // unlocked.
        assertTrue(isPlayerLocked("2026-06-01T14:01:00+02:00", now))
        assertTrue(isPlayerLocked("2026-06-01T12:00:01Z", now))
        assertFalse(isPlayerLocked("2026-06-01T12:00:00Z", now))
        assertFalse(isPlayerLocked("bald", now))
        // The status is trimmed and ignores case: active 0, draft 1, finished and archived both 2.
        assertEquals(listOf(0, 1, 2, 2), listOf(" active", "Draft", "FINISHED", "ARCHIVED").map(::roundAssignmentPriority))
        assertFalse(isAssignableRound("FINISHED"))
        // Only a draft round with at least one player can be activated.
        assertTrue(canActivateRound("draft", 1))
        assertFalse(canActivateRound("DRAFT", 0))
        assertFalse(canActivateRound("ACTIVE", 4))
        // A name conflict reads the same whether a player is being created or edited.
        assertEquals(createPlayerMessage(PlayerPinResult.NameConflict), playerMutationMessage(PlayerMutationResult.NameConflict))
        assertEquals("Zum Aktivieren muss mindestens ein Spieler zugeordnet sein.", roundMutationMessage(RoundMutationResult.NeedsPlayers))
        // A saved round gives no message at all.
        assertEquals(null, roundMutationMessage(RoundMutationResult.Saved))
    }

    @Test
    fun roundComparators() {
        fun round(name: String, year: Int, status: String = "DRAFT") = AdminRoundDto(id = 0, name = name, seasonYear = year, status = status)
        val rounds = listOf(round("beta", 2026), round("Alpha", 2026), round("Alt", 2024), round("Zeta", 2027))
        // Year 2027 comes first, then the two 2026 rounds ordered by name, then 2024; the name
        // only decides between rounds of equal year.
        assertEquals(listOf("Zeta", "Alpha", "beta", "Alt"), rounds.sortedWith(NameTieBreakComparator(SeasonYearDescendingComparator())).map { it.name })
    }

    @Test
    fun roundJsonWithoutItsFlagsKeepsTheirDefaults() {
        // Parsed as the app's Gson converter does.
        val round = Gson().fromJson("""{"id":3,"name":"Saison","status":"DRAFT"}""", AdminRoundDto::class.java)
        // Flags missing from the JSON stay true and the preset stays CLASSIC, so the DTO's
        // defaults survive parsing.
        assertEquals(listOf(true, true, true), listOf(round.jokerEnabled, round.honorEnabled, round.shameEnabled))
        assertEquals("CLASSIC", round.ruleSetPreset)
    }

    @Test
    fun roundRoster() {
        // playerId wins when both are set, an entry with neither is dropped, and the order is
        // kept.
        val ids = roundDetailPlayerIds(listOf(AdminRoundPlayerDto(playerId = 4), AdminRoundPlayerDto(id = 7), AdminRoundPlayerDto(id = 9, playerId = 1), AdminRoundPlayerDto()))
        assertEquals(listOf(4L, 7L, 1L), ids)
        fun player(id: Long) = AdminPlayerDto(id = id, firstName = "P$id", lastName = "")
        // The assigned players follow the order of the ids, the unknown id 99 is dropped, and the
        // players left over form available.
        val roster = resolveRoundRoster(listOf(4, 99, 1), listOf(1L, 2L, 4L).map(::player))
        assertEquals(listOf(4L, 1L), roster.assigned.map { it.id })
        assertEquals(listOf(2L), roster.available.map { it.id })
    }
}
