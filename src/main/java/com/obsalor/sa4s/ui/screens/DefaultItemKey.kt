/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.obsalor.sa4s.ui.screens

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
