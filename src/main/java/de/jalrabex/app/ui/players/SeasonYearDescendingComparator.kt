/*
 * Orders rounds by season year, newest first.
 */
package de.jalrabex.app.ui.players

import de.jalrabex.app.data.model.AdminRoundDto

internal class SeasonYearDescendingComparator : Comparator<AdminRoundDto> {
    /**
     * The arguments are swapped, so a round from 2024 sorts before one from 2023.
     */
    override fun compare(a: AdminRoundDto, b: AdminRoundDto): Int = compareValues(b.seasonYear, a.seasonYear)
}
