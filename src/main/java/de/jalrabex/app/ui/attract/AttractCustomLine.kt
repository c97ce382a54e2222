/*
 * Holds one text line with its style values; as a data class, it compares by content.
 */
package de.jalrabex.app.ui.attract

data class AttractCustomLine(
    val text: String,
    val marginTop: Int,
    val fontSize: Int,
    val fontWeight: String,
    val fontStyle: String,
    val textColor: String,
    val backgroundColor: String,
    val align: String,
    val padding: Int,
    val radius: Int
)
