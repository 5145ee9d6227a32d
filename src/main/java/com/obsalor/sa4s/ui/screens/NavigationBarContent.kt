package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.json.JSONObject

// Bottom bar entries; the label follows the UI language.
internal fun NavigationBarContent(
    selectedTab: MutableState<Int>,
    selectedService: MutableState<JSONObject?>,
    lang: String
): @Composable RowScope.() -> Unit = {
    val navigationItems = listOf(
        NavigationItem(0, Icons.Default.Home, "الرئيسية", "Home"),
        NavigationItem(1, Icons.Default.Build, "الخدمات", "Services"),
        NavigationItem(2, Icons.Default.List, "التذاكر", "Tickets"),
        NavigationItem(5, Icons.Default.MoreVert, "المزيد", "More"),
        NavigationItem(4, Icons.Default.Person, "حسابي", "Profile")
    )

    navigationItems.forEach { item ->
        NavigationBarItem(
            selected = selectedTab.value == item.id,
            onClick = remember(item) { NavigationItemClick(item, selectedTab, selectedService) },
            icon = NavigationItemIcon(item),
            label = NavigationItemLabel(lang, item)
        )
    }
}
