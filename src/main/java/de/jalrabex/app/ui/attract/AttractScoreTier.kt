/*
 * Pairs a points value with the label shown for that tier.
 */
package de.jalrabex.app.ui.attract

data class AttractScoreTier(val points: Int, val label: String)
