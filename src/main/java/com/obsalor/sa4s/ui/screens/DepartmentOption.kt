/*
 * Holds one department choice: a numeric id with its name, icon and color.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class DepartmentOption(val id: Int, val name: String, val icon: ImageVector, val color: Color)
