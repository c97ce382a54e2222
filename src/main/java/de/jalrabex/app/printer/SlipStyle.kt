package de.jalrabex.app.printer

/**
 * Formatierregeln einer einzelnen Zeile.
 *
 * [magnifyW] und [magnifyH] vergroessern Breite bzw. Hoehe.
 */
data class SlipStyle(
    val align: SlipAlign = SlipAlign.LEFT,
    val bold: Boolean = false,
    val magnifyW: Int = 1,
    val magnifyH: Int = 1,
)
