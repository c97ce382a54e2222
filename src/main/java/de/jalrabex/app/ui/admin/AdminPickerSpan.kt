/*
 * Adapts a per-item span lambda to the grid's index-based span signature.
 */
package de.jalrabex.app.ui.admin

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class AdminPickerSpan<T>(
    private val span: LazyGridItemSpanScope.(item: T) -> GridItemSpan,
    private val items: List<T>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Looks up the item at index and runs the lambda inside the given scope; an index outside
     * items throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = scope.span(items[index])
}
