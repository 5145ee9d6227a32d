/*
 * Renders one notification as a card whose icon, color and label depend on its type, and runs an
 * in-card payment flow for invoices. The Pay button goes to checkAndPay, which shows an
 * insufficient-balance dialog or raises a flag that shows a confirm dialog; confirming calls
 * payInvoice, which calls the API and then hands off to verifyInvoiceStatusAndRefresh to poll the
 * notification list until the invoice is gone. The helpers change the card's remembered state only
 * through the lambdas passed to them. The processing flag is set before the network call and is
 * cleared by whichever step ends the flow, which then fills the result dialog through onResult.
 * formatDate turns the raw date into one display format.
 */
package com.obsalor.sa4s.ui.components

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.NotificationImportant
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsalor.sa4s.data.api.BalanceApi
import com.obsalor.sa4s.data.api.NotificationsApi
import com.obsalor.sa4s.data.models.NotificationItemData
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The card keeps only local UI state. Reading, paying confirmation, deletion and navigation are
 * reported to the caller through the callbacks, and token is used only for the payment and
 * verification API calls.
 */
@Composable
fun NotificationCardItem(
    notification: NotificationItemData,
    lang: String,
    token: String,
    userBalance: Double,
    onMarkRead: () -> Unit,
    onInvoicePaid: () -> Unit,
    onViewInvoiceDetails: (invoiceId: Int) -> Unit,
    onViewTicketDetails: (ticketId: Int) -> Unit,
    onDelete: () -> Unit
) {
    // Used both to build every AlertDialog in this file and, inside checkAndPay, to start the
    // activity for the recharge page.
    val context = LocalContext.current
    // This scope belongs to the composition, so the coroutines launched by payInvoice and
    // verifyInvoiceStatusAndRefresh are cancelled if the card leaves the screen.
    val coroutineScope = rememberCoroutineScope()

    var isPaying by remember { mutableStateOf(false) }
    // Stays true from the moment "Yes, Pay" is tapped until payInvoice fails or
    // verifyInvoiceStatusAndRefresh reaches a final result; while true, the pay button is disabled
    // and shows a spinner.
    var isProcessing by remember { mutableStateOf(false) }
    // Raised only by checkAndPay's onPay callback; the block after the Card reacts to it on the
    // next recomposition.
    var showConfirmDialog by remember { mutableStateOf(false) }
    var showGeneralDialog by remember { mutableStateOf(false) }
    var isCheckingBalance by remember { mutableStateOf(false) }
    // Shows the result dialog for both outcomes; onResult sets paymentSuccess and paymentMessage
    // first, so the dialog reads the values of that attempt.
    var showSuccessDialog by remember { mutableStateOf(false) }
    // A local copy of the balance, so a newBalance returned by payInvoice changes canPay and the
    // labels at once, without waiting for the caller.
    var currentBalance by remember { mutableStateOf(userBalance) }
    var paymentMessage by remember { mutableStateOf("") }
    var paymentSuccess by remember { mutableStateOf(false) }

    // Type matching is exact and case-sensitive. A type other than these three gets the default
    // icon, color and general label, but clicking the card or its button then does nothing.
    val isTicket = notification.type == "ticket"
    val isInvoice = notification.type == "invoice"
    val isGeneral = notification.type == "general"

    // Keyed on userBalance, so it runs again whenever the caller passes a new value, replacing any
    // balance set locally after a payment.
    LaunchedEffect(userBalance) {
        currentBalance = userBalance
    }

    // Runs on every recomposition; see formatDate for which raw forms are parsed.
    val formattedDate = formatDate(notification.dateRaw)

    val typeIcon = when {
        isTicket -> Icons.Default.List
        isInvoice -> Icons.Default.AccountBalanceWallet
        else -> Icons.Default.Notifications
    }

    val iconColor = when {
        isTicket -> Color(0xFF0DCAF0)
        isInvoice -> Color(0xFFDC3545)
        else -> Color(0xFF198754)
    }

    val typeText = when {
        // Only lang exactly equal to "ar" selects the escaped strings; any other value, including
        // an empty one, gets English.
        isTicket -> if (lang == "ar") "\u062a\u0630\u0643\u0631\u0629" else "Ticket"
        isInvoice -> if (lang == "ar") "\u0641\u0627\u062a\u0648\u0631\u0629" else "Invoice"
        else -> if (lang == "ar") "\u0625\u0634\u0639\u0627\u0631 \u0639\u0627\u0645" else "General Notification"
    }

    // Amount taken directly from the notification
    val amountValue = notification.amount ?: 0.0
    // The pattern groups thousands and always keeps two decimals, for example 1234.5 becomes
    // "1,234.50"; a null amount becomes 0.0 and formats as "0.00".
    val amountFormatted = DecimalFormat("#,##0.00").format(amountValue)

    // Balance
    val balanceFormatted = DecimalFormat("#,##0.00").format(currentBalance)

    // Remaining amount (when the balance is insufficient)
    val remainingAmount = if (amountValue > currentBalance) {
        // For example, an amount of 150 with a balance of 100 gives 50; when the balance covers
        // the amount, the value is 0.
        amountValue - currentBalance
    } else {
        0.0
    }

    val remainingFormatted = DecimalFormat("#,##0.00").format(remainingAmount)

    // Whether the balance covers the amount
    val canPay = currentBalance >= amountValue

    // A tap on the card opens the invoice or ticket details through the callbacks, or shows the
    // message dialog for general notifications.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                when {
                    // Uses extractedId when present and falls back to the notification's own id.
                    isInvoice -> onViewInvoiceDetails(notification.extractedId ?: notification.id)
                    isTicket -> onViewTicketDetails(notification.extractedId ?: notification.id)
                    isGeneral -> {
                        showGeneralDialog = true
                    }
                }
            },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (notification.isRead) Color.White else Color(0xFFFFF3CD)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the icon and title group all width left over, so the date and
                // action column on the right keeps its natural size.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(50.dp)
                            .background(iconColor.copy(alpha = 0.1f), RoundedCornerShape(12.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = typeIcon,
                            contentDescription = null,
                            modifier = Modifier.size(28.dp),
                            tint = iconColor
                        )
                    }

                    Spacer(Modifier.width(12.dp))

                    Column {
                        Text(
                            text = notification.title,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )

                        Spacer(Modifier.height(4.dp))

                        Text(
                            text = typeText,
                            color = iconColor,
                            fontSize = 12.sp,
                            modifier = Modifier
                                .background(iconColor.copy(alpha = 0.1f), RoundedCornerShape(4.dp))
                                .padding(horizontal = 8.dp, vertical = 2.dp)
                        )

                        // Amount badge for invoices
                        if (isInvoice && amountValue > 0) {
                            Spacer(Modifier.height(4.dp))

                            // Shown only when the amount is above zero, so an invoice with a null
                            // amount gets no badge.
                            Surface(
                                shape = RoundedCornerShape(8.dp),
                                color = Color(0xFFDC3545).copy(alpha = 0.1f)
                            ) {
                                Row(
                                    modifier = Modifier
                                        .padding(horizontal = 8.dp, vertical = 4.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.AccountBalanceWallet,
                                        contentDescription = null,
                                        tint = Color(0xFFDC3545),
                                        modifier = Modifier.size(12.dp)
                                    )
                                    Spacer(Modifier.width(4.dp))
                                    Text(
                                        text = if (lang == "ar") "$amountFormatted \u0631\u064a\u0627\u0644" else "$amountFormatted SAR",
                                        fontSize = 10.sp,
                                        color = Color(0xFFDC3545),
                                        fontWeight = FontWeight.Medium
                                    )
                                }
                            }
                        }
                    }
                }

                // Holds the date, the delete button, and at most one of two extras: Mark Read for
                // unread general notifications, or an unread badge for unread invoices and
                // tickets.
                Column(horizontalAlignment = Alignment.End) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(bottom = 4.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Schedule,
                            contentDescription = null,
                            tint = Color.Gray,
                            modifier = Modifier.size(12.dp)
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(text = formattedDate, fontSize = 11.sp, color = Color.Gray)
                    }

                    // Calls onDelete directly, with no confirmation step in this card.
                    IconButton(
                        onClick = onDelete,
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = if (lang == "ar") "\u062d\u0630\u0641" else "Delete",
                            tint = Color.Red,
                            modifier = Modifier.size(20.dp)
                        )
                    }

                    // The two conditions here and below exclude each other by type, so at most one
                    // of these extras appears.
                    if (!notification.isRead && isGeneral) {
                        Button(
                            onClick = onMarkRead,
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF28A745)),
                            shape = RoundedCornerShape(20.dp),
                            modifier = Modifier.height(28.dp)
                        ) {
                            Text(
                                text = if (lang == "ar") "\u062a\u0645 \u0627\u0644\u0642\u0631\u0627\u0621\u0629" else "Mark Read",
                                fontSize = 10.sp,
                                color = Color.White
                            )
                        }
                    }

                    if (!notification.isRead && (isInvoice || isTicket)) {
                        Surface(
                            shape = RoundedCornerShape(20.dp),
                            color = iconColor.copy(alpha = 0.2f),
                            modifier = Modifier.padding(top = 4.dp)
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    Icons.Default.NotificationImportant,
                                    contentDescription = null,
                                    tint = iconColor,
                                    modifier = Modifier.size(12.dp)
                                )
                                Text(
                                    text = if (isTicket) {
                                        if (lang == "ar") "\u0644\u0645 \u064a\u062a\u0645 \u0627\u0644\u0641\u0648\u062a\u0631\u0629" else "Ticket unread"
                                    } else {
                                        if (lang == "ar") "\u0644\u0645 \u064a\u062a\u0645 \u0627\u0644\u0633\u062f\u0627\u062f" else "Invoice unpaid"
                                    },
                                    fontSize = 10.sp,
                                    color = iconColor,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            // The 60dp start padding indents the message past the icon column, and maxLines with
            // an ellipsis keeps long messages to three lines.
            Text(
                text = notification.message,
                color = Color(0xFF666666),
                fontSize = 13.sp,
                lineHeight = 18.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 60.dp)
            )

            Spacer(Modifier.height(12.dp))

            // Invoices get a details button and a pay button side by side; every other type gets a
            // single full-width button.
            if (isInvoice) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Uses the same extractedId-or-id choice as the card click, while payment
                    // below always uses notification.id.
                    OutlinedButton(
                        onClick = { onViewInvoiceDetails(notification.extractedId ?: notification.id) },
                        shape = RoundedCornerShape(25.dp),
                        border = BorderStroke(1.dp, iconColor),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = iconColor),
                        modifier = Modifier.weight(1f).height(45.dp)
                    ) {
                        Text(
                            text = if (lang == "ar") "\u062a\u0641\u0627\u0635\u064a\u0644 \u0625\u0636\u0627\u0641\u064a\u0629" else "View Details",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }

                    // Order matters: processing takes precedence over the insufficient-balance
                    // gray, which takes precedence over the type color.
                    val payButtonColor = when {
                        isProcessing -> Color(0xFFFF9800)
                        !canPay -> Color.Gray
                        else -> iconColor
                    }

                    // All three conditions must hold, so the button is disabled while a payment
                    // runs or when the balance does not cover the amount.
                    val payButtonEnabled = canPay && !isProcessing && !isCheckingBalance

                    // The current amount, balance and formatted strings are passed in at click
                    // time; onPay only raises showConfirmDialog, and the dialog appears on the
                    // next recomposition.
                    Button(
                        onClick = {
                            checkAndPay(
                                canPay = canPay,
                                amountValue = amountValue,
                                userBalance = currentBalance,
                                lang = lang,
                                amountFormatted = amountFormatted,
                                balanceFormatted = balanceFormatted,
                                context = context,
                                onPay = { showConfirmDialog = true }
                            )
                        },
                        shape = RoundedCornerShape(25.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = payButtonColor,
                            contentColor = Color.White
                        ),
                        modifier = Modifier.weight(1f).height(45.dp),
                        enabled = payButtonEnabled
                    ) {
                        // Label priority matches the color choice above: processing, then checking
                        // balance, then insufficient balance, then Pay Now.
                        when {
                            isProcessing -> Row(verticalAlignment = Alignment.CenterVertically) {
                                CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp, color = Color.White)
                                Spacer(Modifier.width(4.dp))
                                Text(if (lang == "ar") "\u062c\u0627\u0631\u064a \u0627\u0644\u0633\u062f\u0627\u062f..." else "Paying...", fontSize = 11.sp)
                            }
                            isCheckingBalance -> Row(verticalAlignment = Alignment.CenterVertically) {
                                CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp, color = Color.White)
                                Spacer(Modifier.width(4.dp))
                                Text(if (lang == "ar") "\u0641\u062d\u0635 \u0627\u0644\u0631\u0635\u064a\u062f" else "Check Balance", fontSize = 11.sp)
                            }
                            !canPay -> Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Warning, contentDescription = "Warning", modifier = Modifier.size(14.dp))
                                Spacer(Modifier.width(4.dp))
                                Text(if (lang == "ar") "\u0631\u0635\u064a\u062f \u063a\u064a\u0631 \u0643\u0627\u0641\u064d" else "Insufficient Balance", fontSize = 11.sp, maxLines = 1)
                            }
                            else -> Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Payment, contentDescription = null, modifier = Modifier.size(14.dp))
                                Spacer(Modifier.width(4.dp))
                                Text(
                                    if (lang == "ar") "\u0633\u062f\u0627\u062f \u0627\u0644\u0622\u0646" else "Pay Now",
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
            } else {
                // For tickets it opens the ticket details, for general notifications it shows the
                // message dialog; for any other type the click does nothing.
                Button(
                    onClick = {
                        when {
                            isTicket -> onViewTicketDetails(notification.extractedId ?: notification.id)
                            isGeneral -> showGeneralDialog = true
                        }
                    },
                    shape = RoundedCornerShape(25.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = iconColor),
                    modifier = Modifier.fillMaxWidth().height(45.dp)
                ) {
                    Text(
                        text = when {
                            isTicket -> if (lang == "ar") "\u0639\u0631\u0636 \u0627\u0644\u062a\u0630\u0643\u0631\u0629" else "View Ticket"
                            else -> if (lang == "ar") "\u0639\u0631\u0636" else "View"
                        },
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }

    // The confirm dialog is shown once per request: the flag is cleared right after show(), so a
    // recomposition does not show it again. It is limited to invoices so a stray flag on another
    // card type shows nothing.
    if (showConfirmDialog && isInvoice) {
        // The formatted amount and balance are taken at composition time, so they show the values
        // the card held when the flag was read.
        val message = if (lang == "ar") {
            "\u0647\u0644 \u0623\u0646\u062a \u0645\u062a\u0623\u0643\u062f \u0645\u0646 \u0633\u062f\u0627\u062f \u0647\u0630\u0647 \u0627\u0644\u0641\u0627\u062a\u0648\u0631\u0629\u061f\n\n\ud83d\udcb0 \u0642\u064a\u0645\u0629 \u0627\u0644\u0641\u0627\u062a\u0648\u0631\u0629: $amountFormatted \u0631\u064a\u0627\u0644\n\ud83d\udcb3 \u0631\u0635\u064a\u062f\u0643 \u0627\u0644\u062d\u0627\u0644\u064a: $balanceFormatted \u0631\u064a\u0627\u0644\n\n\u0633\u064a\u062a\u0645 \u062e\u0635\u0645 \u0627\u0644\u0645\u0628\u0644\u063a \u0645\u0646 \u0631\u0635\u064a\u062f\u0643."
        } else {
            "Are you sure you want to pay this invoice?\n\n\ud83d\udcb0 Invoice amount: $amountFormatted SAR\n\ud83d\udcb3 Your balance: $balanceFormatted SAR\n\nAmount will be deducted from your balance."
        }

        // The dialog cannot be dismissed by tapping outside. It closes only through its buttons.
        AlertDialog.Builder(context).apply {
            // The title, message and buttons all switch on the same lang test as the rest of the
            // card.
            setTitle(if (lang == "ar") "\u062a\u0623\u0643\u064a\u062f \u0627\u0644\u0633\u062f\u0627\u062f" else "Confirm Payment")
            setMessage(message)
            // Starts the payment. Each lambda writes one of this card's state variables, and
            // onResult fills the result dialog and raises its flag.
            setPositiveButton(if (lang == "ar") "\u0646\u0639\u0645\u060c \u0633\u062f\u0627\u062f" else "Yes, Pay") { _, _ ->
                payInvoice(
                    scope = coroutineScope,
                    onProcessing = { isProcessing = it },
                    onPaying = { isPaying = it },
                    token = token,
                    notificationId = notification.id,
                    lang = lang,
                    onBalanceUpdated = { newBalance -> currentBalance = newBalance },
                    onShowConfirmDialog = { showConfirmDialog = it },
                    amountFormatted = amountFormatted,
                    onInvoicePaid = onInvoicePaid,
                    onResult = { success, message ->
                        paymentSuccess = success
                        paymentMessage = message
                        showSuccessDialog = true
                    }
                )
            }
            // Cancelling only closes the dialog and lowers the flag; no API call is made.
            setNegativeButton(if (lang == "ar") "\u0625\u0644\u063a\u0627\u0621" else "Cancel") { dialog, _ ->
                dialog.dismiss()
                showConfirmDialog = false
            }
            setCancelable(false)
        }.show()
        showConfirmDialog = false
    }

    if (showSuccessDialog) {
        AlertDialog.Builder(context).apply {
            // The title prefix and text depend on paymentSuccess, while the body is the message
            // passed to onResult by payInvoice or verification.
            val title = if (paymentSuccess) {
                "\ud83c\udf89 ${if (lang == "ar") "\u062a\u0645 \u0627\u0644\u0633\u062f\u0627\u062f \u0628\u0646\u062c\u0627\u062d" else "Payment Successful"}"
            } else {
                "\u274c ${if (lang == "ar") "\u0641\u0634\u0644 \u0627\u0644\u0633\u062f\u0627\u062f" else "Payment Failed"}"
            }
            setTitle(title)
            setMessage(paymentMessage)
            // OK lowers the flag and, after a successful payment, also calls onInvoicePaid.
            setPositiveButton(if (lang == "ar") "\u062d\u0633\u0646\u0627\u064b" else "OK") { _, _ ->
                showSuccessDialog = false
                if (paymentSuccess) onInvoicePaid()
            }
            setCancelable(false)
        }.show()
        // Cleared right after show(), like the confirm dialog, so a recomposition does not stack
        // another result dialog.
        showSuccessDialog = false
    }

    // Unlike the payment dialogs, this one can be dismissed by tapping outside it, and it only
    // repeats the title and message.
    if (showGeneralDialog && isGeneral) {
        AlertDialog.Builder(context).apply {
            setTitle(notification.title)
            setMessage(notification.message)
            setPositiveButton(if (lang == "ar") "\u062d\u0633\u0646\u0627\u064b" else "OK") { dialog, _ -> dialog.dismiss() }
            setCancelable(true)
        }.show()
        showGeneralDialog = false
    }
}

/**
 * Accepts a Long or a String and returns a display string in the pattern "yyyy/MM/dd HH:mm", using
 * the default locale and time zone; any other type is returned through toString() unchanged.
 */
fun formatDate(dateRaw: Any): String {
    // The outer try returns a fixed escaped fallback string if anything not caught inside throws.
    return try {
        // A Long is taken as seconds since the epoch and multiplied by 1000 for Date, which
        // expects milliseconds.
        when (dateRaw) {
            is Long -> SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(Date(dateRaw * 1000))
            is String -> {
                val timestamp = dateRaw.toLongOrNull()
                // A numeric string above 1000000000 is also taken as seconds; a shorter number
                // such as "12345" skips this branch, matches none of the patterns below and is
                // returned as it is.
                if (timestamp != null && timestamp > 1000000000L) {
                    SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(Date(timestamp * 1000))
                } else {
                    try {
                        // Patterns are tried in order, and the first one that parses wins;
                        // DateFormat.parse(String) reads from the start of the text and need not
                        // use all of it, so an earlier pattern can match text meant for a later
                        // one.
                        val formats = arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm")
                        for (format in formats) {
                            try {
                                val date = SimpleDateFormat(format, Locale.getDefault()).parse(dateRaw)
                                // This return exits formatDate directly from inside the loop; a
                                // pattern that throws just moves on to the next.
                                if (date != null) return SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(date)
                            } catch (e: Exception) { continue }
                        }
                        // When no pattern matches, the original string is shown unchanged.
                        dateRaw
                    } catch (e: Exception) { dateRaw }
                }
            }
            else -> dateRaw.toString()
        }
    } catch (e: Exception) { "\u062a\u0627\u0631\u064a\u062e \u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641" }
}

/**
 * Fetches the balance through BalanceApi and reports loading and results through callbacks, so it
 * needs no Compose state of its own.
 */
private fun refreshBalance(
    token: String,
    onLoading: (Boolean) -> Unit,
    onBalanceUpdated: (Double) -> Unit,
    currentBalance: Double,
    onComplete: (Double) -> Unit
) {
    onLoading(true)
    // onLoading(false) runs before any result callback. On error, onBalanceUpdated is skipped and
    // onComplete receives the currentBalance that was passed in, so callers always get a value.
    BalanceApi.getUserBalance(token) { balance, error ->
        onLoading(false)
        if (error == null) {
            onBalanceUpdated(balance)
            onComplete(balance)
        } else {
            onComplete(currentBalance)
        }
    }
}

/**
 * Either shows the insufficient-balance dialog or calls onPay; it makes no network calls itself.
 */
private fun checkAndPay(
    canPay: Boolean,
    amountValue: Double,
    userBalance: Double,
    lang: String,
    amountFormatted: String,
    balanceFormatted: String,
    context: Context,
    onPay: () -> Unit
) {
    if (!canPay) {
        // For example, an amount of 150 with a balance of 100 gives a shortfall of 50, shown as
        // "50.00".
        val shortfall = amountValue - userBalance // remaining amount
        val shortfallFormatted = DecimalFormat("#,##0.00").format(shortfall)

        val message = if (lang == "ar") {
            "\u26a0\ufe0f \u0639\u0630\u0631\u0627\u064b\u060c \u0631\u0635\u064a\u062f\u0643 \u063a\u064a\u0631 \u0643\u0627\u0641\u064d \u0644\u0633\u062f\u0627\u062f \u0647\u0630\u0647 \u0627\u0644\u0641\u0627\u062a\u0648\u0631\u0629!\n\n\ud83d\udcb0 \u0642\u064a\u0645\u0629 \u0627\u0644\u0641\u0627\u062a\u0648\u0631\u0629: $amountFormatted \u0631\u064a\u0627\u0644\n\ud83d\udcb3 \u0631\u0635\u064a\u062f\u0643 \u0627\u0644\u062d\u0627\u0644\u064a: $balanceFormatted \u0631\u064a\u0627\u0644\n\ud83d\udd04 \u0627\u0644\u0645\u0628\u0644\u063a \u0627\u0644\u0645\u062a\u0628\u0642\u064a: $shortfallFormatted \u0631\u064a\u0627\u0644\n\n\u064a\u0631\u062c\u0649 \u0634\u062d\u0646 \u0631\u0635\u064a\u062f\u0643 \u0623\u0648\u0644\u0627\u064b \u062b\u0645 \u062d\u0627\u0648\u0644 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649."
        } else {
            "\u26a0\ufe0f Sorry, your balance is insufficient to pay this invoice!\n\n\ud83d\udcb0 Invoice amount: $amountFormatted SAR\n\ud83d\udcb3 Your current balance: $balanceFormatted SAR\n\ud83d\udd04 Remaining amount: $shortfallFormatted SAR\n\nPlease recharge your balance first and try again."
        }

        AlertDialog.Builder(context).apply {
            setTitle(if (lang == "ar") "\u0631\u0635\u064a\u062f \u063a\u064a\u0631 \u0643\u0627\u0641\u064d" else "Insufficient Balance")
            setMessage(message)
            // Opens the recharge web page with an ACTION_VIEW intent; the payment flow does not
            // continue from here.
            setPositiveButton(if (lang == "ar") "\u0634\u062d\u0646 \u0627\u0644\u0631\u0635\u064a\u062f" else "Recharge Balance") { _, _ ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.billing.example/?page=add_balance"))
                context.startActivity(intent)
            }

            setNegativeButton(if (lang == "ar") "\u0625\u0644\u063a\u0627\u0621" else "Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            setCancelable(false)
        }.show()
    } else {
        // The only path toward payment: it raises the flag that shows the confirm dialog.
        onPay()
    }
}

// Reloads the notification list until the paid invoice no longer appears, retrying on failure.
private fun verifyInvoiceStatusAndRefresh(
    scope: CoroutineScope,
    token: String,
    lang: String,
    amountFormatted: String,
    onInvoicePaid: () -> Unit,
    onResult: (Boolean, String) -> Unit,
    onProcessing: (Boolean) -> Unit,
    onPaying: (Boolean) -> Unit,
    invoiceId: Int,
    retryCount: Int = 0
) {
    // Each attempt launches a fresh coroutine in the same scope and starts the next attempt from
    // inside it, so retries do not nest on the stack, and cancelling the scope ends the chain.
    scope.launch {
        try {
            // Each attempt waits one second before loading; retries add another two seconds, so
            // attempts start about three seconds apart.
            delay(1000)

            // Loads with the filter "all", so read notifications count too when checking whether
            // the invoice is still listed.
            val notifications = NotificationsApi.loadNotifications(token, "all")
            // The payment counts as confirmed only when no notification with type "invoice" and
            // this id is left; the match is on id, not extractedId.
            val invoice = notifications.find { it.id == invoiceId && it.type == "invoice" }

            if (invoice == null) {
                onResult(
                    true,
                    if (lang == "ar") {
                        "\u2705 \u062a\u0645 \u0633\u062f\u0627\u062f \u0627\u0644\u0641\u0627\u062a\u0648\u0631\u0629 \u0628\u0646\u062c\u0627\u062d!\n\u0627\u0644\u0645\u0628\u0644\u063a: $amountFormatted \u0631\u064a\u0627\u0644"
                    } else {
                        "\u2705 Invoice paid successfully!\nAmount: $amountFormatted SAR"
                    }
                )
                onProcessing(false)
                onPaying(false)
                // Confirmed success clears both flags and calls onInvoicePaid here, after onResult
                // has raised the result dialog.
                onInvoicePaid()
                return@launch
            }

            // With retryCount starting at 0, the list is loaded up to six times before the "not
            // confirmed" result is reported.
            if (retryCount < 5) {
                delay(2000)
                verifyInvoiceStatusAndRefresh(
                    scope = scope,
                    token = token,
                    lang = lang,
                    amountFormatted = amountFormatted,
                    onInvoicePaid = onInvoicePaid,
                    onResult = onResult,
                    onProcessing = onProcessing,
                    onPaying = onPaying,
                    invoiceId = invoiceId,
                    retryCount = retryCount + 1
                )
            } else {
                onResult(
                    false,
                    if (lang == "ar") {
                        "\u26a0\ufe0f \u062a\u0645 \u062e\u0635\u0645 \u0627\u0644\u0645\u0628\u0644\u063a \u0648\u0644\u0643\u0646 \u0644\u0645 \u064a\u062a\u0645 \u062a\u0623\u0643\u064a\u062f \u0627\u0644\u0633\u062f\u0627\u062f."
                    } else {
                        "\u26a0\ufe0f Payment not confirmed."
                    }
                )
                onProcessing(false)
                onPaying(false)
            }
        } catch (e: Exception) {
            // Exceptions share the same counter but stop earlier. For example, if the invoice is
            // still listed twice and the third load throws at retryCount 2, it retries; a throw at
            // retryCount 3 or higher ends with the connection error.
            if (retryCount < 3) {
                delay(2000)
                verifyInvoiceStatusAndRefresh(
                    scope = scope,
                    token = token,
                    lang = lang,
                    amountFormatted = amountFormatted,
                    onInvoicePaid = onInvoicePaid,
                    onResult = onResult,
                    onProcessing = onProcessing,
                    onPaying = onPaying,
                    invoiceId = invoiceId,
                    retryCount = retryCount + 1
                )
            } else {
                onResult(
                    false,
                    if (lang == "ar") {
                        "\u26a0\ufe0f \u062d\u062f\u062b \u062e\u0637\u0623 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644."
                    } else {
                        "\u26a0\ufe0f Connection error."
                    }
                )
                onProcessing(false)
                onPaying(false)
            }
        }
    }
}

/**
 * Runs the payment call and, on success, passes control to verification, which owns the rest of
 * the flow.
 */
private fun payInvoice(
    scope: CoroutineScope,
    onProcessing: (Boolean) -> Unit,
    onPaying: (Boolean) -> Unit,
    token: String,
    notificationId: Int,
    lang: String,
    onBalanceUpdated: (Double) -> Unit,
    onShowConfirmDialog: (Boolean) -> Unit,
    amountFormatted: String,
    onInvoicePaid: () -> Unit,
    onResult: (Boolean, String) -> Unit
) {
    // Both flags are set synchronously before the coroutine starts, so the pay button is disabled
    // on the very next recomposition.
    onProcessing(true)
    onPaying(true)

    scope.launch {
        try {
            // A suspend call inside the coroutine; any exception it throws ends in the catch
            // below.
            val result = NotificationsApi.payInvoice(token, notificationId)

            if (result.success) {
                // The local balance changes only when the server returns newBalance; otherwise the
                // card keeps the old value.
                result.newBalance?.let { newBalance ->
                    onBalanceUpdated(newBalance)
                }

                // Lowers the confirm flag in case it is still raised.
                onShowConfirmDialog(false)

                // isProcessing and isPaying stay true here; verifyInvoiceStatusAndRefresh clears
                // them when it reaches a final result.
                verifyInvoiceStatusAndRefresh(
                    scope = scope,
                    token = token,
                    lang = lang,
                    amountFormatted = amountFormatted,
                    onInvoicePaid = onInvoicePaid,
                    onResult = onResult,
                    onProcessing = onProcessing,
                    onPaying = onPaying,
                    invoiceId = notificationId,
                    retryCount = 0
                )
            } else {
                // A reported failure clears the flags first, then shows the server message, or a
                // localized default when the server sends none.
                onProcessing(false)
                onPaying(false)
                onResult(false, result.message ?: if (lang == "ar") "\u0641\u0634\u0644 \u0627\u0644\u0633\u062f\u0627\u062f" else "Payment failed")
            }
        } catch (e: Exception) {
            onProcessing(false)
            onPaying(false)
            // The exception message is shown as it is, not localized, with "Error" when it is
            // null.
            onResult(false, e.message ?: "Error")
        }
    }
}
