/*
 * Being an object, every caller shares one stateless function instance.
 */
package com.example.ui.screens

/**
 * Returns null for every item, including null, so all items share one content type.
 */
object DefaultContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
