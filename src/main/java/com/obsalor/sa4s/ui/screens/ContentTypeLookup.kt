/*
 * Turns a per-item content type selector into an index-based lookup over a fixed list.
 */
package com.obsalor.sa4s.ui.screens

internal class ContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
