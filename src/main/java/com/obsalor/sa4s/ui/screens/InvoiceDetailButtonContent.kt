/*
 * Renders the one action button at the bottom of an invoice detail view, picked by the loaded
 * invoice's status. All state comes in as MutableState holders owned by the caller. This class
 * reads invoice and isPaying, and writes pdfUrl and showPdfViewer so the caller can open a PDF
 * viewer. Payment itself is handed to the onPayClick callback. Labels are Arabic when lang is
 * exactly "ar" and English otherwise.
 */
package com.obsalor.sa4s.ui.screens

import com.obsalor.sa4s.BuildConfig
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsalor.sa4s.data.api.InvoiceDetail

internal class InvoiceDetailButtonContent(
    private val token: String,
    private val invoiceId: Int,
    private val invoice: MutableState<InvoiceDetail?>,
    private val onPayClick: () -> Unit,
    private val lang: String,
    private val isPaying: MutableState<Boolean>,
    private val pdfUrl: MutableState<String>,
    private val showPdfViewer: MutableState<Boolean>
) {
    // Status 0 shows the pay button, status 1 the PDF button, anything else nothing.
    @Composable
    operator fun invoke() {
        // invoice.value must be non-null whenever this is invoked, or the !! throws; the status is
        // read from the holder again in the else-if branch.
        if (invoice.value!!.status == 0) {
            Button(
                onClick = remember { {
                    onPayClick()
                } },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .height(56.dp), shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF28A745)
                )
            ) {
                // Reading isPaying here recomposes only the button content, so the spinner swaps
                // in for the icon and label while the flag is true.
                if (isPaying.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = Color.White
                    )
                } else {
                    Icon(Icons.Default.Payment, contentDescription = null)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        if (lang == "ar") "سداد الفاتورة الآن" else "Pay Invoice Now",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        } else if (invoice.value!!.status == 1) {
            Button(
                onClick = remember(
                    token,
                    invoiceId
                ) {
                    {
                        // For example, token abc and invoice 42 give BASE_URL followed by
                        // /invoice_pdf.php?token=abc&invoice_id=42, and trim strips any whitespace
                        // at the ends.
                        pdfUrl.value =
                            "${BuildConfig.BASE_URL}/invoice_pdf.php?token=$token&invoice_id=$invoiceId".trim()
                        // pdfUrl is written first, so the URL is already set by the time
                        // showPdfViewer turns true.
                        showPdfViewer.value = true
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .height(56.dp), shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF007BFF)
                )
            ) {
                Icon(Icons.Default.PictureAsPdf, contentDescription = null)
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    if (lang == "ar") "عرض وتحميل الفاتورة" else "View & Download PDF",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
