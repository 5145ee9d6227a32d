/*
 * Drops the selected service JSON object by writing null into the shared state holder.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class ClearSelectedService(
    private val selectedService: MutableState<JSONObject?>
) : () -> Unit {
    override fun invoke() {
        selectedService.value = null
    }
}
