/*
 * Turns a per-item key lambda into an index-based lookup over items.
 */
package de.jalrabex.app.ui.admin

private class AdminPickerKey<T>(
    private val key: (item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
