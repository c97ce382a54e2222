/*
 * Maps HTTP status codes, and for some endpoints the body text, to each endpoint's result type.
 * Each classifier is a plain function, so the test calls them directly with codes and bodies. The
 * cases show which statuses map to a specific result, which fall through to a catch-all
 * Unreachable or Invalid, and where a body message decides between results.
 */
package de.jalrabex.app.admin

import de.jalrabex.app.data.AdminAuthResult
import de.jalrabex.app.data.AdminPlayerListResult
import de.jalrabex.app.data.HandyHandoffResult
import de.jalrabex.app.data.LoginResult
import de.jalrabex.app.data.PairOutcome
import de.jalrabex.app.data.PlayerMutationResult
import de.jalrabex.app.data.PlayerPinResult
import de.jalrabex.app.data.RoundMutationResult
import de.jalrabex.app.data.SaveBetResult
import de.jalrabex.app.data.SettingsResult
import de.jalrabex.app.data.SpecialBetResult
import de.jalrabex.app.data.classifyAdminLoginFailure
import de.jalrabex.app.data.classifyAdminPlayerListFailure
import de.jalrabex.app.data.classifyHandyHandoffFailure
import de.jalrabex.app.data.classifyLoginFailure
import de.jalrabex.app.data.classifyPairFailure
import de.jalrabex.app.data.classifyPlayerMutationFailure
import de.jalrabex.app.data.classifyPlayerPinFailure
import de.jalrabex.app.data.classifyRoundMutationFailure
import de.jalrabex.app.data.classifySaveBetFailure
import de.jalrabex.app.data.classifySettingsFailure
import de.jalrabex.app.data.classifySpecialBetFailure
import org.junit.Assert.assertEquals
import org.junit.Test

/** Status code (and server message) to result, per file of the data classifiers. */
class DataClassifiersTest {
    @Test
    fun roundResults() {
        // 409 means Locked whatever the body says. Only a 400 carrying the full joker message
        // becomes JokerConflict, while a 422 mentioning joker and a 400 without a body are both
        // Invalid.
        assertEquals(SaveBetResult.Locked, classifySaveBetFailure(409, "joker already used"))
        assertEquals(SaveBetResult.JokerConflict, classifySaveBetFailure(400, "{\"error\":\"Joker already used in this round\"}"))
        assertEquals(SaveBetResult.Invalid, classifySaveBetFailure(422, "joker"))
        assertEquals(SaveBetResult.Invalid, classifySaveBetFailure(400, null))
        // 401 is SessionExpired whatever the body, and 503 is Unreachable.
        assertEquals(SaveBetResult.SessionExpired, classifySaveBetFailure(401, "joker"))
        assertEquals(SaveBetResult.Unreachable, classifySaveBetFailure(503, null))
        // Special bets take no body: 409 is Locked, 401 SessionExpired and 403 Invalid.
        assertEquals(SpecialBetResult.Locked, classifySpecialBetFailure(409))
        assertEquals(SpecialBetResult.SessionExpired, classifySpecialBetFailure(401))
        assertEquals(SpecialBetResult.Invalid, classifySpecialBetFailure(403))
    }

    @Test
    fun tabletResults() {
        // 404 marks a bad pairing code; a server error counts as unreachable.
        assertEquals(PairOutcome.InvalidCode, classifyPairFailure(404))
        assertEquals(PairOutcome.Unreachable, classifyPairFailure(500))
        // 429 is the login lockout and 401 a wrong PIN.
        assertEquals(LoginResult.LockedOut, classifyLoginFailure(429))
        assertEquals(LoginResult.WrongPin, classifyLoginFailure(401))
        // 404 means an invalid round and 403 unauthorized, while 409 falls through to Unreachable.
        assertEquals(HandyHandoffResult.InvalidRound, classifyHandyHandoffFailure(404))
        assertEquals(HandyHandoffResult.Unauthorized, classifyHandyHandoffFailure(403))
        assertEquals(HandyHandoffResult.Unreachable, classifyHandyHandoffFailure(409))
    }

    @Test
    fun adminResults() {
        // The admin login follows the tablet login's codes: 429 Locked and 401 InvalidCredentials;
        // a 502 counts as unreachable.
        assertEquals(AdminAuthResult.Locked, classifyAdminLoginFailure(429))
        assertEquals(AdminAuthResult.InvalidCredentials, classifyAdminLoginFailure(401))
        assertEquals(AdminAuthResult.Unreachable, classifyAdminLoginFailure(502))
        // Settings: 403 Unauthorized and 422 InvalidInput.
        assertEquals(SettingsResult.Unauthorized, classifySettingsFailure(403))
        assertEquals(SettingsResult.InvalidInput, classifySettingsFailure(422))
    }

    @Test
    fun adminPlayersResults() {
        // The message sits inside a JSON error in capital letters, so matching ignores both case
        // and the JSON wrapping.
        val taken = "{\"error\":\"a player named Anna Berger ALREADY EXISTS\"}"
        // 409 and 400 with that message are NameConflict, a 400 with another message is
        // InvalidInput, a 409 without a body is Unreachable, and 403 is Unauthorized despite the
        // message.
        assertEquals(PlayerPinResult.NameConflict, classifyPlayerPinFailure(409, taken))
        assertEquals(PlayerPinResult.NameConflict, classifyPlayerPinFailure(400, taken))
        assertEquals(PlayerPinResult.InvalidInput, classifyPlayerPinFailure(400, "first_name is required"))
        assertEquals(PlayerPinResult.Unreachable, classifyPlayerPinFailure(409, null))
        assertEquals(PlayerPinResult.Unauthorized, classifyPlayerPinFailure(403, taken))
        assertEquals(PlayerMutationResult.NameConflict, classifyPlayerMutationFailure(409, taken))
        assertEquals(PlayerMutationResult.Unreachable, classifyPlayerMutationFailure(404, null))
        val needsPlayers = "{\"error\":\"a round needs at least one player to be activated\"}"
        // NeedsPlayers needs both the 409 and the message: a 409 with other text is Unreachable,
        // and a 400 with the message is InvalidInput.
        assertEquals(RoundMutationResult.NeedsPlayers, classifyRoundMutationFailure(409, needsPlayers))
        assertEquals(RoundMutationResult.Unreachable, classifyRoundMutationFailure(409, "conflict"))
        assertEquals(RoundMutationResult.InvalidInput, classifyRoundMutationFailure(400, needsPlayers))
        assertEquals(RoundMutationResult.Unauthorized, classifyRoundMutationFailure(401, null))
        // The list call has no body rule: 403 is Unauthorized, and 404 falls through to
        // Unreachable.
        assertEquals(AdminPlayerListResult.Unauthorized, classifyAdminPlayerListFailure(403))
        assertEquals(AdminPlayerListResult.Unreachable, classifyAdminPlayerListFailure(404))
    }
}
