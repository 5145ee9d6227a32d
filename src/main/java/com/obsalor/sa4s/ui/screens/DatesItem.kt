/*
 * Builds a lazy-list card for a service's dates: start and end, then support start and end, with
 * each pair followed by a countdown to its end time. Both countdowns read the caller's shared
 * currentTime state, so updating that one value feeds both. Every label is in Arabic when lang is
 * "ar" and in English otherwise.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obsalor.sa4s.ui.components.InfoRow

fun datesItem(
    lang: String,
    start: Long,
    end: Long,
    isExpired: Boolean,
    supportStart: Long,
    supportEnd: Long,
    currentTime: MutableState<Long>
): @Composable LazyItemScope.() -> Unit {
    return {
        DetailCard(
            title = if (lang == "ar") "التواريخ والوقت" else "Dates & Timing"
        ) {
            InfoRow(
                label = if (lang == "ar") "تاريخ البداية" else "Start Date",
                value = formatDate(start)
            )
            InfoRow(
                label = if (lang == "ar") "تاريخ الانتهاء" else "End Date",
                value = formatDate(end)
            )
            // The color here comes from the isExpired flag as passed in; this code never compares
            // end with currentTime itself.
            CountdownView(
                currentTime = currentTime,
                language = lang,
                label = if (lang == "ar") "الوقت المتبقي" else "Remaining Time",
                timestamp = end,
                color = if (isExpired) Color.Red else Color(0xFFF57C00)
            )

            // The divider splits the service dates from the support dates.
            Divider(
                modifier = Modifier.padding(vertical = 8.dp)
            )

            InfoRow(
                label = if (lang == "ar") "بداية الدعم" else "Support Start",
                value = formatDate(supportStart)
            )
            InfoRow(
                label = if (lang == "ar") "نهاية الدعم" else "Support End",
                value = formatDate(supportEnd)
            )
            // The support countdown always uses one fixed color, whatever isExpired says.
            CountdownView(
                currentTime = currentTime,
                language = lang,
                label = if (lang == "ar") "متبقي للدعم" else "Support Remaining",
                timestamp = supportEnd,
                color = Color(0xFF388E3C)
            )
        }
    }
}
