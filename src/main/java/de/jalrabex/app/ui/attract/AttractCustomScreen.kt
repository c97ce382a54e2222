/*
 * Pairs a named screen's background colour with its ordered list of styled lines.
 */
package de.jalrabex.app.ui.attract

data class AttractCustomScreen(
    val name: String,
    val backgroundColor: String,
    val lines: List<AttractCustomLine>
)
