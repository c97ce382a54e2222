/*
 * One built-in attract slide, whose highlight defaults to null.
 */
package de.jalrabex.app.ui.attract

data class AttractSlide(
    val kicker: String,
    val title: String,
    val lines: List<String>,
    val highlight: String? = null,
)
