/*
 * Renders the linked-support section from four MutableState holders owned by the caller; the scope
 * parameter is not used. Loading takes priority over an error, and an error over the service list,
 * so at most one of the three shows under the header. With no services and no error, only the
 * header appears. Each card gets a SelectServiceAction that writes into selectedServiceId, the
 * same state the card compares against to mark itself selected.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape

import org.json.JSONObject

internal class LinkedSupportContent(
    private val lang: String,
    private val isCheckingSupport: MutableState<Boolean>,
    private val supportError: MutableState<String?>,
    private val supportServices: MutableState<List<JSONObject>>,
    private val selectedServiceId: MutableState<Int?>
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            SectionHeader(title = if (lang == "ar") "خدمة الدعم الفني المرتبطة" else "Linked Support Service")
            if (isCheckingSupport.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth().clip(CircleShape))
            } else if (supportError.value != null) {
                SupportErrorCard(errorMsg = supportError.value!!)
            } else if (supportServices.value.isNotEmpty()) {
                // optInt returns 0 when service_id is missing, so a card without an id counts as
                // selected when the selected id is 0.
                supportServices.value.forEach { svc ->
                    ServiceSelectionCard(
                        serviceName = svc.optString("service_name", ""),
                        endDate = svc.optString("end_date", ""),
                        isSelected = selectedServiceId.value == svc.optInt("service_id"),
                        onClick = SelectServiceAction(svc, selectedServiceId),
                        lang = lang
                    )
                }
            }
        }
    }
}
