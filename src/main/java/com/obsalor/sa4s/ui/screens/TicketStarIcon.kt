package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Filled amber star up to the current rating, grey outline beyond it.
private fun ticketStarIcon(starIndex: Int, rating: MutableState<Int>): @Composable () -> Unit = {
    val icon = if (rating.value >= starIndex) Icons.Default.Star else Icons.Default.StarBorder
    val color = if (rating.value >= starIndex) Color(0xFFFFB300) else Color.LightGray
    Icon(icon, null, Modifier.size(32.dp), color)
}
