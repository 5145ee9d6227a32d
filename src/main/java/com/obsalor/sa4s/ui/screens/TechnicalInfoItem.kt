/*
 * Builds a lazy-list card that shows two name servers and the website, with labels in Arabic when
 * lang is "ar" and in English otherwise.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obsalor.sa4s.ui.components.InfoRow

fun technicalInfoItem(
    lang: String,
    ns1: String,
    ns2: String,
    site: String
): @Composable LazyItemScope.() -> Unit {
    return {
        DetailCard(
            title = if (lang == "ar") "المعلومات التقنية" else "Technical Information"
        ) {
            // The NS1 and NS2 labels stay the same in both languages.
            InfoRow(
                label = "NS1",
                value = ns1
            )
            InfoRow(
                label = "NS2",
                value = ns2
            )
            // Only the website row is marked as a link.
            InfoRow(
                label = if (lang == "ar") "الموقع" else "Website",
                value = site,
                isLink = true
            )
        }
    }
}
