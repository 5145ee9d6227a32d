/*
 * Builds a label composable showing labelAr only when lang equals "ar" exactly, so "AR" gets
 * labelEn.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal fun NavigationItemLabel(
    lang: String,
    item: NavigationItem
): @Composable () -> Unit = {
    Text(text = if (lang == "ar") item.labelAr else item.labelEn)
}
