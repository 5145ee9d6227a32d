/*
 * An immutable value for one navigation entry: id, icon and two labels.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class NavigationItem(
    val id: Int, val icon: ImageVector, val labelAr: String, val labelEn: String
)
