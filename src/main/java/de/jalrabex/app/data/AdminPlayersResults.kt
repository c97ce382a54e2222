/*
 * Pure helpers that turn round and player DTOs into ID lists and rosters, and map failed HTTP
 * statuses and error bodies to result types. The classifiers test auth codes first, then body
 * text, then input-error codes; any other status counts as unreachable.
 */
package de.jalrabex.app.data

import de.jalrabex.app.data.model.AdminPlayerDto
import de.jalrabex.app.data.model.AdminRoundPlayerDto

/**
 * Prefers playerId and falls back to id. For example, (playerId=3, id=9) gives 3, (0, 7) gives 7,
 * and (0, 0) is dropped. Order and duplicates are kept.
 */
fun roundDetailPlayerIds(players: List<AdminRoundPlayerDto>): List<Long> =
    buildList {
        players.forEach { dto ->
            val id = when {
                dto.playerId > 0L -> dto.playerId
                dto.id > 0L -> dto.id
                else -> null
            }
            if (id != null) add(id)
        }
    }

fun resolveRoundRoster(
    roundPlayerIds: List<Long>,
    activePlayers: List<AdminPlayerDto>,
): RoundRoster {
    val byId = activePlayers.associateBy { it.id }
    // Keeps the order of roundPlayerIds and drops IDs that match no active player. If
    // activePlayers repeats an id, associateBy keeps the last one.
    val assigned = roundPlayerIds.mapNotNull { byId[it] }
    val assignedIds = roundPlayerIds.toSet()
    // Active players not in the round, in activePlayers order. With round [2, 5] and active [1, 2,
    // 3], assigned is [2] and available is [1, 3].
    val available = activePlayers.filter { it.id !in assignedIds }
    return RoundRoster(assigned = assigned, available = available)
}

/**
 * The case-insensitive text match is required: a 409 without "already exists" is not a conflict,
 * and a null body is never one.
 */
fun isNameConflict(httpStatus: Int, errorBody: String?): Boolean =
    (httpStatus == 400 || httpStatus == 409) &&
        errorBody?.contains("already exists", ignoreCase = true) == true

private fun mentionsNeedsPlayers(errorBody: String?): Boolean =
    errorBody?.contains("at least one player", ignoreCase = true) == true

fun classifyAdminPlayerListFailure(httpStatus: Int): AdminPlayerListResult =
    when (httpStatus) {
        401, 403 -> AdminPlayerListResult.Unauthorized
        else -> AdminPlayerListResult.Unreachable
    }

fun classifyAdminRoundListFailure(httpStatus: Int): AdminRoundListResult =
    when (httpStatus) {
        401, 403 -> AdminRoundListResult.Unauthorized
        else -> AdminRoundListResult.Unreachable
    }

fun classifyRoundDetailFailure(httpStatus: Int): RoundDetailResult =
    when (httpStatus) {
        401, 403 -> RoundDetailResult.Unauthorized
        else -> RoundDetailResult.Unreachable
    }

/**
 * The conflict check comes before the 400 check, so a 400 naming an existing name gives
 * NameConflict and any other 400 gives InvalidInput.
 */
fun classifyPlayerPinFailure(httpStatus: Int, errorBody: String?): PlayerPinResult =
    when {
        httpStatus == 401 || httpStatus == 403 -> PlayerPinResult.Unauthorized
        isNameConflict(httpStatus, errorBody) -> PlayerPinResult.NameConflict
        httpStatus == 400 || httpStatus == 422 -> PlayerPinResult.InvalidInput
        else -> PlayerPinResult.Unreachable
    }

fun classifyPlayerMutationFailure(httpStatus: Int, errorBody: String?): PlayerMutationResult =
    when {
        httpStatus == 401 || httpStatus == 403 -> PlayerMutationResult.Unauthorized
        isNameConflict(httpStatus, errorBody) -> PlayerMutationResult.NameConflict
        httpStatus == 400 || httpStatus == 422 -> PlayerMutationResult.InvalidInput
        else -> PlayerMutationResult.Unreachable
    }

fun classifyRoundMutationFailure(httpStatus: Int, errorBody: String?): RoundMutationResult =
    when {
        httpStatus == 401 || httpStatus == 403 -> RoundMutationResult.Unauthorized
        // Only a 409 whose body mentions "at least one player" becomes NeedsPlayers; any other 409
        // falls through to Unreachable.
        httpStatus == 409 && mentionsNeedsPlayers(errorBody) ->
            RoundMutationResult.NeedsPlayers
        httpStatus == 400 || httpStatus == 422 -> RoundMutationResult.InvalidInput
        else -> RoundMutationResult.Unreachable
    }
