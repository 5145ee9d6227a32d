/*
 * Maps an index to contentType(items[index]); an out-of-range index throws.
 */
package com.obsalor.sa4s.ui.screens

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
