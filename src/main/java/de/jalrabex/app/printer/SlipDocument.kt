/*
 * Ordered slip lines; cut defaults to true, which adds a feed and a cut.
 */
package de.jalrabex.app.printer

data class SlipDocument(
    val lines: List<SlipLine>,
    val cut: Boolean = true
)
