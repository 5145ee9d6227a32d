/*
 * Shows one support ticket with its replies, and lets the user reply to it or close it with a star
 * rating. TicketDetailScreen keeps all screen state in remembered Compose state. It passes setter
 * lambdas to the private loadTicketData, sendReply and closeTicket helpers, which call
 * TicketDetailsApi and write the results back through those lambdas. The first load runs when the
 * screen enters composition, and both a successful reply and a successful close start a fresh
 * load, so the reply list and the open or closed status come from the server again. The internal
 * overloads run the same flows around MutableState objects, while StatusBadge and ReplyCard draw
 * the status label and each reply.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.obsalor.sa4s.data.api.TicketDetail
import com.obsalor.sa4s.data.api.TicketDetailsApi
import com.obsalor.sa4s.data.api.TicketReply
import com.obsalor.sa4s.utils.TokenManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.widget.Toast

/**
 * Renders the screen for a single ticket. token and ticketId go unchanged to every
 * TicketDetailsApi call. lang selects Arabic text only when it equals "ar" and English for any
 * other value. onBack is used by the back arrow, the error screen and the success dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TicketDetailScreen(token: String, ticketId: Int, onBack: () -> Unit, lang: String) {
    // The Context is captured here because Toasts are shown from click handlers and API callbacks,
    // which run outside composition and cannot read LocalContext themselves.
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    // This scope is tied to the screen's time in composition; sendReply and closeTicket launch
    // their coroutines in it.
    val scope = rememberCoroutineScope()

    // The ticket is kept as a MutableState object, not only as a delegated var, because
    // CopyCodeAction and TicketDetailServiceItem receive the state itself. The delegate on the
    // next line reads and writes that same state, so both paths see one value.
    val ticketState = remember { mutableStateOf<TicketDetail?>(null) }
    var ticket by ticketState
    // Replies start empty and are replaced as a whole on each successful load; a null list from
    // the API is stored as an empty list, so this value is never null.
    var replies by remember { mutableStateOf(listOf<TicketReply>()) }
    // Starts true so the first frame shows the spinner, not the branch where nothing matches,
    // before LaunchedEffect has run.
    var isLoading by remember { mutableStateOf(true) }
    // Holds a message only after a failed load; the next successful load sets it back to null.
    var error by remember { mutableStateOf<String?>(null) }

    // Reply states
    var replyMessage by remember { mutableStateOf("") }
    // True from the start of sendReply's coroutine until the addReply callback arrives; it
    // disables Send and swaps the button label for a spinner.
    var isSending by remember { mutableStateOf(false) }
    // Opened by the floating button; closed by Cancel, by dismissal, or by a successful send.
    var showReplyDialog by remember { mutableStateOf(false) }

    // Close ticket states
    var showCloseDialog by remember { mutableStateOf(false) }
    // Mirrors isSending for the close request. While it is true, the close dialog ignores
    // dismissal and disables its stars, text field and both buttons, and the top-bar Close action
    // is disabled too.
    var isClosing by remember { mutableStateOf(false) }
    // Set only by a successful close; the dialog it opens sends the user back through onBack.
    var showSuccessDialog by remember { mutableStateOf(false) }
    // The rating starts at five stars and lives in the screen rather than in the dialog, so a
    // rating or feedback entered before Cancel is still there when the dialog reopens.
    var selectedRating by remember { mutableStateOf(5) }
    // Feedback is optional; when the user types nothing, an empty string is passed to the API as
    // it is.
    var feedbackText by remember { mutableStateOf("") }

    // Year/month/day with 24-hour time, in the device's default locale; it is rebuilt on each
    // recomposition and handed to every ReplyCard.
    val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
    // Status 1 is the only value treated as open. Any other status, or no ticket yet, hides the
    // reply button and the Close action.
    val isOpen = ticket?.status == 1

    // Keyed on Unit, so the first load runs once while the screen stays in composition and does
    // not restart if token or ticketId change. Later reloads come only from sendReply and
    // closeTicket.
    LaunchedEffect(Unit) {
        loadTicketData(token, ticketId, { isLoading = it }, { error = it }, { ticket = it }, { replies = it })
    }

    Scaffold(
        floatingActionButton = {
            if (isOpen && !isLoading) {
                // The reply button appears only for an open ticket that is not loading, so it
                // disappears for the length of the reload after each successful reply.
                FloatingActionButton(
                    onClick = { showReplyDialog = true },
                    modifier = Modifier.size(56.dp),
                    containerColor = MaterialTheme.colorScheme.primary
                ) {
                    Icon(Icons.Filled.Add, contentDescription = if (lang == "ar") "إضافة رد" else "Add Reply", tint = Color.White)
                }
            }
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF5F5F5)).padding(padding)) {
            // The Close Ticket action sits in the app bar and follows the same
            // open-and-not-loading rule as the reply button.
            TopAppBar(
                title = {
                    Text(if (lang == "ar") "تفاصيل التذكرة" else "Ticket Details", fontWeight = FontWeight.Bold)
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    if (isOpen && !isLoading) {
                        TextButton(onClick = { showCloseDialog = true }, enabled = !isClosing) {
                            Text(if (lang == "ar") "إغلاق التذكرة" else "Close Ticket", color = Color.White)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                )
            )

            // Branch order matters. isLoading is checked first, so every reload replaces the list
            // with a spinner. error comes before ticket, so a failed load shows the error screen
            // even when an earlier ticket is still held. If no branch matches, only the app bar is
            // drawn.
            when {
                isLoading -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                }
                // The error screen's only action is Back, which calls onBack.
                error != null -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Filled.Error, null, modifier = Modifier.size(64.dp), tint = Color.Red)
                            Spacer(Modifier.height(16.dp))
                            Text("❌ $error", color = Color.Red)
                            Button(onClick = onBack) {
                                Text(if (lang == "ar") "رجوع" else "Back")
                            }
                        }
                    }
                }
                ticket != null -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The ticket is copied into a local val because a delegated local property
                        // cannot be smart-cast; the null check below then lets the item lambdas
                        // use currentTicket as non-null.
                        val currentTicket = ticket
                        if (currentTicket != null) {
                            item {
                                Card(
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(16.dp),
                                    colors = CardDefaults.cardColors(containerColor = Color.White)
                                ) {
                                    Column(modifier = Modifier.padding(16.dp)) {
                                        Row(
                                            modifier = Modifier.fillMaxWidth(),
                                            horizontalArrangement = Arrangement.SpaceBetween,
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Text(
                                                text = currentTicket.title,
                                                modifier = Modifier.weight(1f),
                                                fontSize = 16.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                            // The badge follows the same status == 1 rule as
                                            // isOpen: green "Open" for 1, grey "Closed" for
                                            // anything else.
                                            StatusBadge(
                                                text = if (currentTicket.status == 1) {
                                                    if (lang == "ar") "مفتوحة" else "Open"
                                                } else {
                                                    if (lang == "ar") "مغلقة" else "Closed"
                                                },
                                                color = if (currentTicket.status == 1) Color(0xFF4CAF50) else Color.Gray
                                            )
                                        }
                                        // Copies the ticket title to the system clipboard and
                                        // confirms with a short Toast in the chosen language.
                                        TextButton(onClick = {
                                            clipboardManager.setText(AnnotatedString(currentTicket.title))
                                            Toast.makeText(
                                                context,
                                                if (lang == "ar") "تم النسخ" else "Copied",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }) {
                                            Text(if (lang == "ar") "نسخ العنوان" else "Copy title", fontSize = 12.sp)
                                        }
                                        // Unlike the title button, this click handler comes from
                                        // CopyCodeAction, which is given the shared ticketState
                                        // rather than the currentTicket snapshot.
                                        TextButton(onClick = CopyCodeAction(clipboardManager, context, lang, ticketState)) {
                                            // The label ends with the ticket's code appended
                                            // straight after "#".
                                            Text((if (lang == "ar") "نسخ الرقم #" else "Copy code #") + currentTicket.code, fontSize = 12.sp)
                                        }
                                    }
                                }
                            }
                        }
                        // The service item is added only when the ticket has hasService set and
                        // also carries a serviceName; "== true" makes a null ticket count as
                        // false.
                        if (currentTicket?.hasService == true && currentTicket.serviceName != null) {
                            item { TicketDetailServiceItem(ticketState, lang, context) }
                        }
                        // Replies appear in the order the API returned them, and each one is drawn
                        // by ReplyCard with the shared date formatter.
                        items(replies) { reply ->
                            ReplyCard(reply, dateFormat, lang)
                        }
                    }
                }
            }
        }
    }

    // Close ticket dialog with rating
    if (showCloseDialog) {
        // usePlatformDefaultWidth = false lets the Card choose its own width, 90% of the available
        // width, in place of the platform's default dialog width.
        Dialog(
            onDismissRequest = { if (!isClosing) showCloseDialog = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .padding(16.dp),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = if (lang == "ar") "إغلاق التذكرة" else "Close Ticket",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = if (lang == "ar") "قيّم تجربتك" else "Rate your experience",
                        color = Color.Gray,
                        fontSize = 14.sp
                    )
                    Spacer(Modifier.height(8.dp))
                    Row {
                        // Five star buttons. Tapping star n sets the rating to n, and every star
                        // up to n turns amber; for a rating of 3, stars 1 to 3 are amber and stars
                        // 4 and 5 are grey.
                        for (star in 1..5) {
                            IconButton(onClick = { selectedRating = star }, enabled = !isClosing) {
                                Icon(
                                    Icons.Filled.Star,
                                    contentDescription = (if (lang == "ar") "تقييم " else "Rate ") + star,
                                    tint = if (star <= selectedRating) Color(0xFFFFC107) else Color.LightGray
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = feedbackText,
                        onValueChange = { feedbackText = it },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isClosing,
                        placeholder = { Text(if (lang == "ar") "ملاحظاتك (اختياري)" else "Your feedback (optional)") },
                        shape = RoundedCornerShape(12.dp)
                    )
                    Spacer(Modifier.height(16.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        TextButton(
                            onClick = { showCloseDialog = false },
                            modifier = Modifier.weight(1f),
                            enabled = !isClosing
                        ) {
                            Text(if (lang == "ar") "إلغاء" else "Cancel")
                        }
                        // The current rating and feedback are passed by value at click time;
                        // closeTicket reports back only through the setter lambdas.
                        Button(
                            onClick = {
                                closeTicket(
                                    scope = scope,
                                    token = token,
                                    ticketId = ticketId,
                                    setIsClosing = { isClosing = it },
                                    selectedRating = selectedRating,
                                    feedbackText = feedbackText,
                                    context = context,
                                    lang = lang,
                                    setShowCloseDialog = { showCloseDialog = it },
                                    setShowSuccessDialog = { showSuccessDialog = it },
                                    setTicket = { ticket = it },
                                    setIsLoading = { isLoading = it },
                                    setError = { error = it },
                                    setReplies = { replies = it }
                                )
                            },
                            modifier = Modifier.weight(1f),
                            enabled = !isClosing
                        ) {
                            if (isClosing) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp
                                )
                            } else {
                                Text(if (lang == "ar") "إغلاق" else "Close")
                            }
                        }
                    }
                }
            }
        }
    }

    // Success dialog after closing
    if (showSuccessDialog) {
        // The OK button and dismissal by tapping outside or pressing back both hide the dialog and
        // call onBack, so after a successful close the user leaves this screen either way.
        AlertDialog(
            onDismissRequest = {
                showSuccessDialog = false
                onBack()
            },
            confirmButton = {
                Button(
                    onClick = {
                        showSuccessDialog = false
                        onBack()
                    },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
                ) {
                    Text(if (lang == "ar") "حسناً" else "OK")
                }
            },
            icon = {
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = Color(0xFF4CAF50)
                )
            },
            title = {
                Text(
                    text = if (lang == "ar") "تم إغلاق التذكرة" else "Ticket Closed",
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                Text(
                    text = if (lang == "ar") "تم إغلاق التذكرة بنجاح." else "Ticket has been closed successfully.",
                    fontSize = 14.sp
                )
            },
            shape = RoundedCornerShape(20.dp)
        )
    }

    // Reply dialog
    if (showReplyDialog) {
        // Send is enabled only when the message has a non-whitespace character and no send is in
        // progress; sendReply repeats the blank check.
        AlertDialog(
            onDismissRequest = { showReplyDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        sendReply(
                            scope = scope,
                            replyMessage = replyMessage,
                            token = token,
                            ticketId = ticketId,
                            setIsSending = { isSending = it },
                            context = context,
                            lang = lang,
                            setReplyMessage = { replyMessage = it },
                            setShowReplyDialog = { showReplyDialog = it },
                            setTicket = { ticket = it },
                            setIsLoading = { isLoading = it },
                            setError = { error = it },
                            setReplies = { replies = it }
                        )
                    },
                    enabled = replyMessage.isNotBlank() && !isSending,
                    shape = RoundedCornerShape(12.dp)
                ) {
                    if (isSending) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text(if (lang == "ar") "إرسال" else "Send")
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showReplyDialog = false }) {
                    Text(if (lang == "ar") "إلغاء" else "Cancel")
                }
            },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.QuestionAnswer, null, modifier = Modifier.size(24.dp), tint = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(8.dp))
                    Text(if (lang == "ar") "إضافة رد" else "Add Reply", fontWeight = FontWeight.Bold)
                }
            },
            text = {
                Column {
                    Text((if (lang == "ar") "التذكرة: " else "Ticket: ") + ticket?.title, color = Color.Gray, fontSize = 12.sp)
                    Spacer(Modifier.height(12.dp))
                    // The field shows between 4 and 8 lines. Its text survives Cancel because
                    // replyMessage lives in the screen and is cleared only after a successful
                    // send.
                    OutlinedTextField(
                        value = replyMessage,
                        onValueChange = { replyMessage = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(if (lang == "ar") "اكتب ردك هنا..." else "Write your reply here...") },
                        maxLines = 8,
                        minLines = 4,
                        shape = RoundedCornerShape(12.dp),
                    )
                }
            },
            shape = RoundedCornerShape(20.dp),
        )
    }
}

/**
 * Fetches the ticket and its replies in one request and routes the outcome through the four
 * setters. When the API reports an error message, only the error is set, so any ticket and replies
 * shown earlier stay in state. Otherwise the error is cleared and the ticket and replies are
 * replaced, with a null reply list stored as empty. isLoading is set before the request and
 * cleared in the callback on both paths.
 */
private fun loadTicketData(
    token: String,
    ticketId: Int,
    setIsLoading: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    setTicket: (TicketDetail?) -> Unit,
    setReplies: (List<TicketReply>) -> Unit
) {
    // Setting loading first switches the screen to the spinner branch for the length of the
    // request.
    setIsLoading(true)
    TicketDetailsApi.getTicketDetails(token, ticketId) { ticketData, repliesList, errorMsg ->
        if (errorMsg != null) setError(errorMsg)
        else {
            setError(null)
            setTicket(ticketData)
            setReplies(repliesList ?: emptyList())
        }
        // This runs on both the error and the success path, so the spinner ends once the callback
        // arrives.
        setIsLoading(false)
    }
}

/**
 * Posts a reply and, on success, reloads the whole ticket. A blank message returns at once, with
 * no request and no state change. Inside the coroutine isSending goes true, and addReply reports
 * through a callback with a success flag and a message; isSending is cleared first on either
 * outcome. Success empties the text, closes the dialog, shows a Toast and calls loadTicketData.
 * Failure shows the message in a Toast and leaves the dialog and its text in place, so the user
 * can send again.
 */
private fun sendReply(
    scope: CoroutineScope,
    replyMessage: String,
    token: String,
    ticketId: Int,
    setIsSending: (Boolean) -> Unit,
    context: Context,
    lang: String,
    setReplyMessage: (String) -> Unit,
    setShowReplyDialog: (Boolean) -> Unit,
    setTicket: (TicketDetail?) -> Unit,
    setIsLoading: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    setReplies: (List<TicketReply>) -> Unit
) {
    if (replyMessage.isBlank()) return
    scope.launch {
        setIsSending(true)
        TicketDetailsApi.addReply(token, ticketId, replyMessage) { success, message ->
            setIsSending(false)
            if (success) {
                setReplyMessage("")
                setShowReplyDialog(false)
                Toast.makeText(context, if (lang == "ar") "تم إضافة الرد بنجاح" else "Reply added successfully", Toast.LENGTH_SHORT).show()
                // The reload brings the new reply in from server data rather than adding it to the
                // list locally, and it also refreshes the ticket's status.
                loadTicketData(token, ticketId, setIsLoading, setError, setTicket, setReplies)
            } else {
                Toast.makeText(context, if (lang == "ar") "خطأ: $message" else "Error: $message", Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/**
 * Sends the chosen rating and feedback to close the ticket. isClosing is raised before the request
 * and cleared first in the callback on both outcomes. On success the close dialog is swapped for
 * the success dialog, a Toast is shown and the ticket is reloaded, so isLoading and the status
 * change behind the success dialog. On failure the close dialog stays open with the rating and
 * feedback as entered, and the message appears in a Toast.
 */
private fun closeTicket(
    scope: CoroutineScope,
    token: String,
    ticketId: Int,
    setIsClosing: (Boolean) -> Unit,
    selectedRating: Int,
    feedbackText: String,
    context: Context,
    lang: String,
    setShowCloseDialog: (Boolean) -> Unit,
    setShowSuccessDialog: (Boolean) -> Unit,
    setTicket: (TicketDetail?) -> Unit,
    setIsLoading: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    setReplies: (List<TicketReply>) -> Unit
) {
    scope.launch {
        setIsClosing(true)
        TicketDetailsApi.closeTicket(token, ticketId, selectedRating, feedbackText) { success, message ->
            setIsClosing(false)
            if (success) {
                setShowCloseDialog(false)
                setShowSuccessDialog(true)
                Toast.makeText(
                    context,
                    if (lang == "ar") "تم إغلاق التذكرة بنجاح" else "Ticket closed successfully",
                    Toast.LENGTH_SHORT
                ).show()
                // Reload data to get updated status
                loadTicketData(token, ticketId, setIsLoading, setError, setTicket, setReplies)
            } else {
                Toast.makeText(
                    context,
                    if (lang == "ar") "خطأ: $message" else "Error: $message",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}

// MutableState overloads for the state-holder pieces (SendReplyAction, SendReplyCallback,
// TicketCloseConfirm, CloseTicketCallback).
internal fun loadTicketData(
    token: String, ticketId: Int, isLoading: MutableState<Boolean>, error: MutableState<String?>,
    ticket: MutableState<TicketDetail?>, replies: MutableState<List<TicketReply>>
) = loadTicketData(token, ticketId, { isLoading.value = it }, { error.value = it }, { ticket.value = it }, { replies.value = it })

/**
 * This MutableState variant reads the message from replyMessage.value when the coroutine starts.
 * It hands the result to SendReplyCallback, together with every state that callback receives plus
 * token and ticketId.
 */
internal fun sendReply(
    scope: CoroutineScope, replyMessage: MutableState<String>, token: String, ticketId: Int,
    isSending: MutableState<Boolean>, context: Context, lang: String, showReplyDialog: MutableState<Boolean>,
    isLoading: MutableState<Boolean>, error: MutableState<String?>, ticket: MutableState<TicketDetail?>,
    replies: MutableState<List<TicketReply>>
) {
    scope.launch {
        // isSending is raised before the request, and nothing in this function lowers it again.
        isSending.value = true
        TicketDetailsApi.addReply(
            token, ticketId, replyMessage.value,
            SendReplyCallback(context, lang, isSending, replyMessage, showReplyDialog, token, ticketId, isLoading, error, ticket, replies)
        )
    }
}

/**
 * As an extension on CoroutineScope, this launches in the caller's scope. It reads rating and
 * feedback from their states at launch time and passes the outcome to CloseTicketCallback, along
 * with the dialog, ticket, loading, error and reply states.
 */
internal fun CoroutineScope.closeTicket(
    token: String, ticketId: Int, isClosing: MutableState<Boolean>, rating: MutableState<Int>,
    feedback: MutableState<String>, context: Context, lang: String, showCloseDialog: MutableState<Boolean>,
    showSuccessDialog: MutableState<Boolean>, ticket: MutableState<TicketDetail?>, isLoading: MutableState<Boolean>,
    error: MutableState<String?>, replies: MutableState<List<TicketReply>>
) {
    launch {
        isClosing.value = true
        TicketDetailsApi.closeTicket(
            token, ticketId, rating.value, feedback.value,
            CloseTicketCallback(context, lang, isClosing, showCloseDialog, showSuccessDialog, ticket, token, ticketId, isLoading, error, replies)
        )
    }
}

/**
 * Draws one colour at three strengths: a fill at 10% alpha, a border at 20% alpha and text at full
 * colour. The label stays on one line and is cut with an ellipsis when space runs out.
 */
@Composable
fun StatusBadge(text: String, color: Color, modifier: Modifier = Modifier) {
    Surface(modifier = modifier, shape = RoundedCornerShape(8.dp), color = color.copy(alpha = 0.1f), border = BorderStroke(1.dp, color.copy(alpha = 0.2f))) {
        Text(
            text = text, 
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp),
            color = color, 
            fontSize = 11.sp, 
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Styles a reply by who sent it and whether the client can see it. In the background choice the
 * internal-note check comes before the customer check, so a hidden note from the user still gets
 * the yellow note background, while its avatar, icon and name colour still follow isFromCustomer.
 */
@Composable
fun ReplyCard(reply: TicketReply, dateFormat: SimpleDateFormat, lang: String) {
    // A reply counts as the customer's when it comes from the signed-in user or is labelled as such.
    val myUserId = TokenManager.getUserId()
    // The user id is read from TokenManager on every composition. A userName of exactly "You" or
    // "Customer" also counts, and the comparison is case-sensitive.
    val isFromCustomer = reply.userId == myUserId || reply.userName == "You" || reply.userName == "Customer"
    // Either flag equal to 1 marks the reply as an internal note; any other value, such as 0 in
    // both, shows it as a normal reply.
    val isInternalNote = reply.isHiddenFromClient == 1 || reply.replyType == 1
    val containerColor = when {
        isInternalNote -> Color(0xFFFFFDE7)
        isFromCustomer -> Color(0xFFF0F7FF)
        else -> Color(0xFFFFF3E0)
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = containerColor),
        border = if (isInternalNote) BorderStroke(1.dp, Color(0xFFFBC02D).copy(alpha = 0.5f)) else null,
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Only notes get the lock header above the sender row.
            if (isInternalNote) {
                Row(modifier = Modifier.padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Lock, null, modifier = Modifier.size(14.dp), tint = Color(0xFFFBC02D))
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = if (lang == "ar") "ملاحظة داخلية" else "Internal Note",
                        color = Color(0xFFFBC02D),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.size(32.dp).background(color = if (isFromCustomer) Color(0xFF4CAF50).copy(alpha = 0.15f) else Color(0xFFFF9800).copy(alpha = 0.15f), shape = RoundedCornerShape(16.dp)), contentAlignment = Alignment.Center) {
                        Icon(imageVector = if (isFromCustomer) Icons.Filled.Person else Icons.Filled.SupportAgent, contentDescription = null, modifier = Modifier.size(18.dp), tint = if (isFromCustomer) Color(0xFF4CAF50) else Color(0xFFFF9800))
                    }
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        // The name shown is picked in this order: the localized "You" for the
                        // customer, then the sender's own name if it is not blank, then the
                        // localized "Support". For example, a staff reply whose userName is a
                        // single space shows "Support".
                        val displayName = when {
                            isFromCustomer -> if (lang == "ar") "أنت" else "You"
                            reply.userName.isNotBlank() -> reply.userName
                            else -> if (lang == "ar") "الدعم الفني" else "Support"
                        }
                        Text(text = displayName, color = if (isFromCustomer) Color(0xFF4CAF50) else Color(0xFFFF9800), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                        // reply.date is multiplied by 1000 because Date takes milliseconds, so the
                        // field is read as seconds since the epoch; a value of 90 becomes 90000 ms
                        // before it is formatted with the screen's shared pattern.
                        Text(dateFormat.format(Date(reply.date * 1000)), color = Color.Gray, fontSize = 10.sp)
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            // The message is shown as plain text at its full length, with no line limit.
            Text(text = reply.message, color = Color(0xFF333333), fontSize = 14.sp, lineHeight = 20.sp)
        }
    }
}
