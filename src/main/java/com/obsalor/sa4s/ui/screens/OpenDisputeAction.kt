/*
 * Records the entry awaiting a dispute, then raises the confirmation flag, so the entry is already
 * set when the flag turns true.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal fun OpenDisputeAction(
    item: JSONObject,
    pendingDisputeItem: MutableState<JSONObject?>,
    showDisputeConfirmation: MutableState<Boolean>,
) {
    pendingDisputeItem.value = item
    showDisputeConfirmation.value = true
}
