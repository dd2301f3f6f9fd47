/*
 * Turns an item-to-key function into an index-to-key lookup over items.
 */
package com.example.ui.screens

class ItemKeyLookup(private val key: Function1<Any, Any>, private val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
