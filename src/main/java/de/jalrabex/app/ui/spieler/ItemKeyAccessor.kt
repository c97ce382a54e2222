/*
 * Maps an index to the key that key computes for that item.
 */
package de.jalrabex.app.ui.spieler

private class ItemKeyAccessor(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
