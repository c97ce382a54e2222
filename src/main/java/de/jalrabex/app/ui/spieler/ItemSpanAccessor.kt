/*
 * Adapts a per-item grid span function to the index-based form, passing the scope through
 * unchanged along with the item at that index.
 */
package de.jalrabex.app.ui.spieler

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ItemSpanAccessor(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, it: Int): GridItemSpan {
        return span(scope, items[it])
    }
}
