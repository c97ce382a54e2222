package de.jalrabex.app.printer

/**
 * Eine gerenderte Zeile des Spielscheins: Text, Trennlinie oder Vorschub.
 */
sealed interface SlipLine {
    /**
     * Carries a style that defaults to SlipStyle(), so plain text lines need no explicit style.
     */
    data class Text(val text: String, val style: SlipStyle = SlipStyle()) : SlipLine
    data class Rule(val char: Char = '-') : SlipLine
    data object Feed : SlipLine
}
