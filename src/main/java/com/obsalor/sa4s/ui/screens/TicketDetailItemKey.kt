/*
 * Key function for a lazy list: it applies the key lambda to the item at the given position, which
 * must lie within the items list.
 */
package com.obsalor.sa4s.ui.screens

class TicketDetailItemKey(
    private val key: (Any?) -> Any?, private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
