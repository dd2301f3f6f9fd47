/*
 * Turns an item-to-span function into an index-to-span one for lazy grids, passing the scope
 * through and reading the item at that index.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanLookup(private val span: Function2<LazyGridItemSpanScope, Any, GridItemSpan>, private val items: List<Any>) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
