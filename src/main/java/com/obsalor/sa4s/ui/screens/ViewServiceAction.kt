package com.obsalor.sa4s.ui.screens

import org.json.JSONObject

/** A row's View click: hands the service at index to onViewService. */
class ViewServiceAction(
    private val onViewService: (JSONObject) -> Unit,
    private val filteredServices: List<JSONObject>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onViewService(filteredServices[index])
    }
}
