/*
 * Click handler that puts this service's service_id into the shared selection state, replacing any
 * earlier choice.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal class SelectServiceAction(
    private val service: JSONObject,
    private val selectedServiceId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        selectedServiceId.value = service.optInt("service_id")
    }
}
