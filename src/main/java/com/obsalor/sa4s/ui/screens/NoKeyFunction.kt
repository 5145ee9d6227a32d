package com.obsalor.sa4s.ui.screens

// Selector that assigns no value to any item.
internal object NoKeyFunction : (Any?) -> Any? {
    /**
     * Always returns null for any item, including null.
     */
    override fun invoke(item: Any?): Any? = null
}
