package de.jalrabex.app.data.model

/**
 * Both fields have defaults, so Gson builds the response through the no-arg constructor and an
 * omitted players list stays empty.
 */
data class AdminRoundDetailResponse(
    val round: AdminRoundDto = AdminRoundDto(),
    val players: List<AdminRoundPlayerDto> = emptyList(),
)
