package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import org.json.JSONObject

/** Details of one service from the services list (the JSON object ServicesApi built); no request of its own. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceDetailsScreen(service: JSONObject, onBack: () -> Unit, lang: String) {
    val context = LocalContext.current
    // Epoch seconds, ticking once a second for both countdowns.
    val currentTime = remember { mutableStateOf(System.currentTimeMillis() / 1000) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            currentTime.value = System.currentTimeMillis() / 1000
        }
    }
    // Empty and the literal "null" read as missing.
    fun text(key: String) = service.optString(key, "").takeIf { it.isNotEmpty() && it != "null" } ?: "-"
    val name = text("service_name")
    val site = service.optString("service_site", "").takeIf { it.isNotEmpty() && it != "null" && it != "http://" } ?: ""
    val end = service.optLong("service_end", 0L)
    // Same rule as the service card: 0 means no end date; expiry overrides service_status.
    val isExpired = end != 0L && end < currentTime.value
    val statusText = when {
        isExpired -> if (lang == "ar") "منتهية" else "Expired"
        service.optInt("service_status", 0) == 1 -> if (lang == "ar") "نشطة" else "Active"
        else -> if (lang == "ar") "غير نشطة" else "Inactive"
    }
    val statusColor = when {
        isExpired -> Color(0xFFE53935)
        service.optInt("service_status", 0) == 1 -> Color(0xFF2E7D32)
        else -> Color(0xFFFF9800)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { BackIconButton(onBack) },
                actions = {
                    if (site.isNotEmpty()) IconButton(onClick = openSite(site, context), content = ComposableSingletonsServiceDetailsScreen.siteIcon)
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item(content = ComposableSingletonsServiceDetailsScreen.listEdgeSpacer)
            item(content = basicInfoItem(lang, service.optInt("serviceid"), name, text("service_type"), text("section_title"), text("version"), statusText, statusColor))
            item(content = datesItem(lang, service.optLong("service_start"), end, isExpired, service.optLong("service_support_start"), service.optLong("service_support_end"), currentTime))
            item(content = technicalInfoItem(lang, text("ns1"), text("ns2"), site.ifEmpty { "-" }))
            item(content = ComposableSingletonsServiceDetailsScreen.listEdgeSpacer)
        }
    }
}

/** A titled white card holding InfoRows. */
@Composable
fun DetailCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(title, color = MaterialTheme.colorScheme.primary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            content()
        }
    }
}

/** Time left until timestamp (epoch seconds) as "N days HH:MM:SS"; 0 is "Unlimited", a past time "Expired". */
@Composable
fun CountdownView(currentTime: MutableState<Long>, language: String, label: String, timestamp: Long, color: Color) {
    val diff = timestamp - currentTime.value
    val remaining = when {
        timestamp == 0L -> if (language == "ar") "غير محدد" else "Unlimited"
        diff <= 0 -> if (language == "ar") "منتهية" else "Expired"
        else -> "${diff / 86400} ${if (language == "ar") "يوم" else "days"} " +
            String.format(Locale.US, "%02d:%02d:%02d", diff % 86400 / 3600, diff % 3600 / 60, diff % 60)
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = Color.Gray, fontSize = 14.sp)
        Text(remaining, color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/** Epoch seconds as "yyyy/MM/dd HH:mm" in the device locale; 0 or less (no date) gives "-". */
fun formatDate(timestamp: Long): String =
    if (timestamp > 0) SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(Date(timestamp * 1000)) else "-"
