package com.example.ui.screens

/**
 * Returns null for every item, including null, so no item gets a key.
 */
object DefaultItemKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
