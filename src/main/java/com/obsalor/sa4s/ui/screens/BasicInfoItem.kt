/*
 * Builds a lazy-list item that shows one service's basic details in a card, with every card and
 * row label in Arabic when lang is "ar" and in English otherwise.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.obsalor.sa4s.ui.components.InfoRow

/**
 * Returns the content instead of drawing it, so the result fits a lazy list item builder; all
 * arguments are captured when this function runs.
 */
fun basicInfoItem(
    lang: String,
    serviceId: Int,
    name: String,
    type: String,
    sectionTitle: String,
    version: String,
    statusText: String,
    statusColor: Color
): @Composable LazyItemScope.() -> Unit {
    return {
        DetailCard(
            title = if (lang == "ar") "المعلومات الأساسية" else "Basic Information"
        ) {
            // The ID gets a leading "#", so 42 shows as "#42".
            InfoRow(
                label = if (lang == "ar") "رقم الخدمة" else "Service ID",
                value = "#$serviceId"
            )
            InfoRow(
                label = if (lang == "ar") "اسم الخدمة" else "Service Name",
                value = name
            )
            InfoRow(
                label = if (lang == "ar") "نوع الخدمة" else "Service Type",
                value = type
            )
            InfoRow(
                label = if (lang == "ar") "القسم" else "Section",
                value = sectionTitle
            )
            InfoRow(
                label = if (lang == "ar") "الإصدار" else "Version",
                value = version
            )
            // Only the status row passes a value color.
            InfoRow(
                label = if (lang == "ar") "الحالة" else "Status",
                value = statusText,
                valueColor = statusColor
            )
        }
    }
}
