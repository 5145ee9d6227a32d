package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState
import org.json.JSONObject

// Stores the balance from the loaded profile and ends the loading state
internal class LoadUserBalanceCallback(private val userBalance: MutableState<Double>, private val isBalanceLoading: MutableState<Boolean>) : (JSONObject, String?) -> Unit {
    /**
     * The second argument is ignored.
     */
    override fun invoke(profile: JSONObject, unused: String?) {
        // A missing or non-numeric "balance" yields 0.0.
        userBalance.value = profile.optDouble("balance", 0.0)
        isBalanceLoading.value = false
    }
}
