/*
 * Renders a titled list of balance-change cards from a JSON array, or a gray "no transactions"
 * line when the array is empty. Each card shows the direction, a label, the amount, the
 * new-balance text and, when present, invoice and service references. The composable shares state
 * with its caller only through the three MutableState parameters. It reads balanceLogs.value
 * during composition, so assigning a new array redraws the list. Tapping a card writes the entry
 * into selectedLogItem and sets showBottomSheet to true.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardDoubleArrowDown
import androidx.compose.material.icons.filled.KeyboardDoubleArrowUp
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.math.abs

import org.json.JSONArray
import org.json.JSONObject

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.BalanceLogsContent(
    lang: String,
    balanceLogs: MutableState<JSONArray>,
    selectedLogItem: MutableState<JSONObject?>,
    showBottomSheet: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the exact value "ar" selects Arabic; any other value, including an empty string,
        // falls back to English.
        Text(
            text = if (lang == "ar") "سجل الرصيد" else "Balance History",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(12.dp))

        if (balanceLogs.value.length() == 0) {
            Text(
                text = if (lang == "ar") "لا يوجد عمليات" else "No transactions",
                color = Color.Gray
            )
        } else {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // A plain loop rather than a lazy list, so every entry is composed at once;
                // getJSONObject throws if an element is not a JSON object.
                for (i in 0 until balanceLogs.value.length()) {
                    val item = balanceLogs.value.getJSONObject(i)

                    val balanceNote = item.optString("balance_note", "-")
                    // A missing or non-numeric value yields 0.0, which is then treated as an
                    // addition.
                    val balanceValue = item.optDouble("balance_value", 0.0)
                    // The card text below reads the same key again.
                    val newBalance = item.optString("balance_new", "-")
                    // The literal text "null" is treated as an empty value
                    val rawInvoiceId = item.optString("invoice_id", "").replace("null", "")
                    val rawServiceId = item.optString("service_id", "").replace("null", "")
                    val serviceName = item.optString("service_name", "").replace("null", "")

                    // Text that is not a whole number, such as "" or "12a", becomes 0; together
                    // with the > 0 checks below, this hides the reference rows for zero, negative
                    // or unparsable ids.
                    val invoiceId = rawInvoiceId.toIntOrNull() ?: 0
                    val serviceId = rawServiceId.toIntOrNull() ?: 0
                    val hasInvoiceId = invoiceId > 0
                    val hasServiceId = serviceId > 0

                    // Zero counts as an addition, so a 0.0 entry is drawn with the up arrow and "+
                    // 0". This one flag drives the background, icon, tint and sign.
                    val isAddition = balanceValue >= 0
                    val backgroundColor = if (isAddition) Color(0xFFF1F8E9) else Color(0xFFFFF3E0)

                    // The tapped entry is stored before the flag that opens the sheet is raised.
                    Card(
                        onClick = {
                            selectedLogItem.value = item
                            showBottomSheet.value = true
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 0.dp, vertical = 4.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = backgroundColor
                        ),
                        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                    ) {

                        Column(
                            modifier = Modifier.padding(12.dp)
                        ) {

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    imageVector =
                                        if (isAddition) Icons.Default.KeyboardDoubleArrowUp
                                        else Icons.Default.KeyboardDoubleArrowDown,
                                    contentDescription = null,
                                    tint = if (isAddition) Color(0xFF2E7D32) else Color(0xFFE65100),
                                    modifier = Modifier.size(20.dp)
                                )

                                Spacer(Modifier.width(6.dp))

                                // Prefers the service name and falls back to the note. The note is
                                // itself "-" when its key is absent.
                                Text(
                                    text = serviceName.ifEmpty { balanceNote },
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = Color.Black
                                )

                                // The weighted spacer takes the leftover width, which pushes the
                                // amount text to the end of the row.
                                Spacer(Modifier.weight(1f))

                                // The sign comes from isAddition and the magnitude is truncated
                                // toward zero: -12.7 shows "- 12" and 3.9 shows "+ 3".
                                Text(
                                    text = "${if (isAddition) "+" else "-"} ${abs(balanceValue).toInt()}",
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace,
                                    color = if (isAddition) Color(0xFF2E7D32) else Color(0xFFE65100)
                                )
                            }

                            Spacer(Modifier.height(6.dp))

                            // Shows the stored text as is, or "-" when the key is missing.
                            Text(
                                text = item.optString("balance_new", "-"),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                color = Color.DarkGray
                            )

                            // The row appears only when the parsed id is positive. The label shows
                            // the field's own text, so an id of 42 renders as "#42".
                            if (hasInvoiceId) {
                                Spacer(Modifier.height(6.dp))

                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(
                                        imageVector = Icons.Default.Receipt,
                                        contentDescription = null,
                                        tint = Color(0xFF1565C0),
                                        modifier = Modifier.size(16.dp)
                                    )

                                    Spacer(Modifier.width(4.dp))

                                    Text(
                                        text = "#${item.optString("invoice_id")}",
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold,
                                        color = Color(0xFF1565C0)
                                    )
                                }
                            }

                            // Uses the same positive-id rule as the invoice row, but shows only
                            // gray text with no icon.
                            if (hasServiceId) {
                                Spacer(Modifier.height(4.dp))

                                Text(
                                    text = "#${item.optString("service_id")}",
                                    fontSize = 12.sp,
                                    color = Color.Gray
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
