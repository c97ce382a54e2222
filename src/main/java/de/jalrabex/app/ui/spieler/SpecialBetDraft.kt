/*
 * Holds the edited and last-saved special-bet choices side by side, so dirty checks can compare
 * them.
 */
package de.jalrabex.app.ui.spieler

data class SpecialBetDraft(
    val championTeamId: Long? = null,
    val savedChampionTeamId: Long? = null,
    val finalistTeamIds: List<Long> = emptyList(),
    val savedFinalistTeamIds: List<Long> = emptyList(),
    val locked: Boolean = false,
    val status: String? = null,
) {
    fun championDirty(): Boolean = championTeamId != savedChampionTeamId
    /**
     * Sorting ignores order, so [3, 7] against a saved [7, 3] is not dirty.
     */
    fun finalistsDirty(): Boolean = finalistTeamIds.sorted() != savedFinalistTeamIds.sorted()
    /**
     * Duplicates count once, so [5, 5] is incomplete.
     */
    fun completeFinalists(): Boolean = finalistTeamIds.distinct().size == 2
}
