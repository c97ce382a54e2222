package de.jalrabex.app.printer

/** Ein einzelner Tipp innerhalb einer Spieltag-Sektion. */
data class SpielscheinBet(
    /** Anpfiff als bereits formatierter Text. */
    val kickoff: String,
    val homeTeam: String,
    val awayTeam: String,
    val homeTip: Int,
    val awayTip: Int,
    val joker: Boolean,
    /** Weiterkommer-Prognose, null wenn leer oder nicht anwendbar. */
    val advanceTeam: String?,
    val trashTalk: String,
)
