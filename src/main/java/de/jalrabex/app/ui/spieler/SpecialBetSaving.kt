/*
 * Marks which special-bet part a save covers: none, one of them, or all.
 */
package de.jalrabex.app.ui.spieler

enum class SpecialBetSaving { None, Champion, Finalists, All }
