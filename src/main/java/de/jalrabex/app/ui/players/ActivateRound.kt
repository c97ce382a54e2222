package de.jalrabex.app.ui.players

import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.RoundMutationResult

/**
 * Activates the round with [roundId] by calling [AppRepository.adminActivateRound].
 *
 * @return The outcome of the request as a [RoundMutationResult].
 */
internal suspend fun activateRound(
    repository: AppRepository,
    accessToken: String,
    roundId: Long,
): RoundMutationResult = repository.adminActivateRound(accessToken, roundId)
