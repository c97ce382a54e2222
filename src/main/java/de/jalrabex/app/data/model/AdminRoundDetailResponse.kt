package de.jalrabex.app.data.model

/**
 * The round has no default; players defaults to an empty list.
 */
data class AdminRoundDetailResponse(
    val round: AdminRoundDto,
    val players: List<AdminRoundPlayerDto> = emptyList(),
)
