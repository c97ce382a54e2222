package de.jalrabex.app.ui.players

/**
 * PIN eines Spielers zur Anzeige, optional mit automatischem Druck.
 */
data class PinReveal(
  val playerId: Long,
  val name: String,
  val pin: String,
  /**
   * Ob der Beleg automatisch gedruckt wird.
   */
  val autoPrint: Boolean,
)
