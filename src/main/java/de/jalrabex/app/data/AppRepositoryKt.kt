package de.jalrabex.app.data

import de.jalrabex.app.data.model.BetMutationResponse
import de.jalrabex.app.data.model.RoundBetDto

/**
 * Maps a mutation response to the bet model; a null trashTalk becomes an empty string, so callers
 * never see null there.
 */
internal fun BetMutationResponse.toBet() = RoundBetDto(
    id = id,
    matchId = matchId,
    homeTip = homeTip,
    awayTip = awayTip,
    joker = joker,
    trashTalk = trashTalk ?: "",
    advanceTeamId = advanceTeamId,
)
