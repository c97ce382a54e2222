package de.jalrabex.app.ui.players

import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.RoundMutationResult
import de.jalrabex.app.data.model.AdminPlayerDto

/**
 * Adds the given [player] to the round with [roundId] by calling
 * [AppRepository.adminAddRoundPlayer].
 *
 * @return The outcome of the request as a [RoundMutationResult].
 */
internal suspend fun addRoundPlayer(
    repository: AppRepository,
    accessToken: String,
    roundId: Long,
    player: AdminPlayerDto,
): RoundMutationResult = repository.adminAddRoundPlayer(accessToken, roundId, player.id)
