/*
 * A key function that returns null for every item it receives.
 */
package de.jalrabex.app.ui.spieler

private object NullItemKey : (Any) -> Nothing? {
    override fun invoke(it: Any): Nothing? = null
}
