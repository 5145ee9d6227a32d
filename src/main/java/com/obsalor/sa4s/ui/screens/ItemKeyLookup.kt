/*
 * Turns a per-item key selector into an index-based lookup over a list.
 */
package com.obsalor.sa4s.ui.screens

internal class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
