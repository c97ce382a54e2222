package de.jalrabex.app.ui.players

import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.RoundMutationResult
import de.jalrabex.app.data.model.AdminPlayerDto

/**
 * Removes the given [player] from the round with [roundId] by calling
 * [AppRepository.adminRemoveRoundPlayer].
 *
 * @return The outcome of the request as a [RoundMutationResult].
 */
internal suspend fun removeRoundPlayer(
    repository: AppRepository,
    accessToken: String,
    roundId: Long,
    player: AdminPlayerDto,
): RoundMutationResult = repository.adminRemoveRoundPlayer(accessToken, roundId, player.id)
