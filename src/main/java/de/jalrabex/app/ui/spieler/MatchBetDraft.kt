/*
 * Editable tip for one match, checked against the saved bet to detect unsaved changes and restored
 * from it on reset.
 */
package de.jalrabex.app.ui.spieler

import de.jalrabex.app.data.model.RoundBetDto

data class MatchBetDraft(
    val matchId: Long,
    val betId: Long?,
    val home: Int,
    val away: Int,
    val joker: Boolean,
    val advanceTeamId: Long?,
    val saved: RoundBetDto?,
    val locked: Boolean,
    val touched: Boolean = false,
    val status: String? = null,
) {
    /**
     * The saved joker is passed in place of the draft's own, so the draft's joker field is not an
     * input here; a locked draft is never dirty.
     */
    fun valueDirty(): Boolean =
        !locked && isRowDirty(
            home, away, saved?.joker ?: false, saved, advanceTeamId,
            false, touched,
        )
    fun dirty(jokerEnabled: Boolean) =
        !locked && isRowDirty(home, away, joker, saved, advanceTeamId, jokerEnabled, touched)
    /**
     * Without a saved bet, tips fall back to 0 and advanceTeamId to null; joker stays false unless
     * jokerEnabled.
     */
    fun reset(jokerEnabled: Boolean) = copy(
        home = saved?.homeTip ?: 0,
        away = saved?.awayTip ?: 0,
        joker = if (jokerEnabled) saved?.joker == true else false,
        advanceTeamId = saved?.advanceTeamId,
        touched = false,
        status = null,
    )
}
