/*
 * Response model whose matches field holds the list of upcoming MatchDto entries.
 */
package de.jalrabex.app.data.model

data class UpcomingMatchesResponse(
    val matches: List<MatchDto>,
)
