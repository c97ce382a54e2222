/*
 * Orders rounds by a supplied comparator and falls back to case-insensitive name order when that
 * comparator reports a tie.
 */
package de.jalrabex.app.ui.players

import de.jalrabex.app.data.model.AdminRoundDto

internal class NameTieBreakComparator(
    private val primary: Comparator<AdminRoundDto>,
) : Comparator<AdminRoundDto> {
    override fun compare(a: AdminRoundDto, b: AdminRoundDto): Int {
        val byPrimary = primary.compare(a, b)
        if (byPrimary != 0) return byPrimary
        // Lowercasing puts "alpha" before "Beta"; a plain comparison would put "Beta" first,
        // because uppercase letters sort before lowercase ones.
        return compareValues(a.name.lowercase(), b.name.lowercase())
    }
}
