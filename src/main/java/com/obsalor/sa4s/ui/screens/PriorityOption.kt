/*
 * Holds one selectable priority with its id, name, icon and color.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class PriorityOption(
    val id: Int,
    val name: String,
    val icon: ImageVector,
    val color: Color
)
