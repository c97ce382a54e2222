/*
 * Adapts a per-item content-type lambda to an index-based lookup over items.
 */
package de.jalrabex.app.ui.admin

private class AdminPickerContentType<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
