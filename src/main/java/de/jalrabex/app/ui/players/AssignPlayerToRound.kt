/*
 * Adds a player to a round and routes the result: Saved passes the round's name to onAssigned,
 * Unauthorized calls onUnauthorized, and any other result becomes a message in messageState.
 */
package de.jalrabex.app.ui.players

import androidx.compose.runtime.MutableState
import de.jalrabex.app.data.AppRepository
import de.jalrabex.app.data.RoundMutationResult
import de.jalrabex.app.data.model.AdminRoundDto

private suspend fun assignPlayerToRound(
    repository: AppRepository,
    accessToken: String,
    round: AdminRoundDto,
    playerId: Long,
    onAssigned: (String) -> Unit,
    onUnauthorized: () -> Unit,
    messageState: MutableState<String?>,
    busyRoundIdState: MutableState<Long?>,
) {
    val result = repository.adminAddRoundPlayer(accessToken, round.id, playerId)
    when (result) {
        RoundMutationResult.Saved -> onAssigned(round.name)
        RoundMutationResult.Unauthorized -> onUnauthorized()
        else -> messageState.value = roundMutationMessage(result)
    }
    // Runs after every branch, so the busy round marker resets whatever the result was.
    busyRoundIdState.value = null
}
