/*
 * The signed-in app shell: one Composable keeps the current tab number and the open detail items
 * in remembered state. It turns back presses, deep-link intent extras and child-screen callbacks
 * into changes of that state, then draws the screen for the current tab inside a Scaffold with a
 * top bar and a bottom navigation bar. Tabs are numbered 0 dashboard, 1 services, 2 tickets, 3
 * notifications, 4 profile, 5 more menu and 6 invoices. A non-null detail value replaces its tab's
 * list screen with a detail screen. Pending values are handed to a child screen once and cleared
 * through that screen's callback.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.obsalor.sa4s.utils.getAppVersion
import org.json.JSONObject

@Composable
fun MainScreen(
    token: String,
    intent: Intent? = null,
    onLogout: () -> Unit,
    onToggleOfflineMode: (Boolean) -> Unit,
    onLangChange: (String) -> Unit,
    lang: String
) {
    // The MutableState object is kept as well as the delegate so it can be passed to
    // MainScreenBottomBar and ShowTabSix, which then work on the same state this screen reads.
    val selectedTabState = remember { mutableStateOf(0) }
    var selectedTab by selectedTabState
    // Kept as a state holder for the same reason as the tab; while non-null, tab 1 shows
    // ServiceDetailsScreen instead of the services list.
    val selectedServiceState = remember { mutableStateOf<JSONObject?>(null) }
    var selectedService by selectedServiceState
    // While non-null, tab 2 shows TicketDetailScreen for this id instead of the ticket list.
    var selectedTicketId by remember { mutableStateOf<Int?>(null) }
    // Passed to TicketsScreen as initialCreate and reset to false through onInitialCreateDone.
    var autoOpenCreateTicket by remember { mutableStateOf(false) }
    // While non-null, tab 6 shows InvoiceDetailScreen for this id.
    var selectedInvoiceId by remember { mutableStateOf<Int?>(null) }
    // Consumed and cleared by ServicesScreen through onInitialServiceOpened.
    var pendingServiceId by remember { mutableStateOf<Int?>(null) }
    // Triple(id, subject, description) used to pre-fill the create-ticket form
    var pendingTicketData by remember { mutableStateOf<Triple<Int, String, String>?>(null) }
    val context = LocalContext.current
    val appVersion = getAppVersion(context)
    val scope = rememberCoroutineScope()

    // Starts true and is then set both by the permission request result and by the toggle on
    // ProfileScreen.
    var areNotificationsEnabled by remember { mutableStateOf(true) }
    var showExitDialog by remember { mutableStateOf(false) }

    // The launcher is handed to the top bar actions, and only its result callback writes the
    // notification flag here.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        areNotificationsEnabled = isGranted
    }

    // Back: sub-pages take priority; only show exit dialog from the Dashboard root
    BackHandler {
        // An open service, ticket or invoice detail is closed first.
        when {
            // The checks run in order and the first match wins; for example, on tab 6 with invoice
            // 12 open and no service selected, the first back press clears the invoice, the second
            // returns to tab 0 and the third shows the exit dialog.
            selectedService != null -> selectedService = null
            selectedTab == 2 && selectedTicketId != null -> selectedTicketId = null
            selectedTab == 6 && selectedInvoiceId != null -> selectedInvoiceId = null
            // Any tab other than the Dashboard returns to the Dashboard before the exit dialog is
            // offered.
            selectedTab != 0 -> selectedTab = 0
            else -> showExitDialog = true
        }
    }

    // Handle Deep Linked Intents
    LaunchedEffect(intent) {
        // The effect is keyed on the Intent, so it runs again only when a different Intent is
        // passed in.
        if (intent != null) {
            val type = intent.getStringExtra("notification_type")
            // The "ticket_id" extra takes priority, and "id" is read only when it is absent.
            val ticketId = intent.getStringExtra("ticket_id") ?: intent.getStringExtra("id")

            when {
                // A ticket type with no id does nothing; the extra "42" opens ticket 42 on tab 2,
                // while a non-numeric value such as "abc" gives null and leaves navigation
                // unchanged.
                type == "ticket" || ticketId != null -> {
                    if (ticketId != null) {
                        val id = ticketId.toIntOrNull()
                        if (id != null) {
                            selectedTicketId = id
                            selectedTab = 2
                        }
                    }
                }
                // Reached only when neither ticket-id extra is present; no invoice id is set, so
                // the invoice list is shown.
                type == "invoice" -> {
                    // Navigate to invoices tab — don't auto-open but at least navigate there
                    selectedTab = 6
                }
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { MainScreenTopBarTitle(lang, appVersion) },
                actions = {
                    MainScreenTopBarActions(
                        onLogout = onLogout,
                        selectedTab = selectedTab,
                        lang = lang,
                        context = context,
                        notificationPermissionLauncher = notificationPermissionLauncher,
                        areNotificationsEnabled = areNotificationsEnabled
                    )
                }
            )
        },
        bottomBar = {
            NavigationBar {
                // The bottom bar receives the state holders rather than plain values, so it can
                // change the tab and the selected service directly.
                MainScreenBottomBar(
                    selectedTab = selectedTabState,
                    selectedService = selectedServiceState,
                    lang = lang
                )
            }
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // A tab value outside 0 to 6 draws nothing in the content area.
            when (selectedTab) {
                // Navigating to support or to ticket creation sets the auto-open flag before
                // switching to tab 2, so TicketsScreen opens with the create form requested.
                0 -> DashboardScreen(
                    token = token,
                    lang = lang,
                    onNavigateToSupport = {
                        autoOpenCreateTicket = true
                        selectedTab = 2
                    },
                    onNavigateToInvoices = ShowTabSix(selectedTabState),
                    onNavigateToTickets = { selectedTab = 2 },
                    onNavigateToNotifications = { selectedTab = 3 },
                    onNavigateToInvoiceDetail = { invoiceId ->
                        selectedInvoiceId = invoiceId
                        selectedTab = 6
                    },
                    onNavigateToServiceDetail = {
                        pendingServiceId = it
                        selectedTab = 1
                    },
                    onNavigateToCreateTicket = { serviceId, subject, desc ->
                        pendingTicketData = Triple(serviceId, subject, desc)
                        autoOpenCreateTicket = true
                        selectedTab = 2
                    }
                )
                // The !! on selectedService below relies on this null check made in the same
                // composition.
                1 -> if (selectedService == null) {
                    // pendingServiceId is passed as initialServiceId and stays set until
                    // ServicesScreen reports it as opened.
                    ServicesScreen(
                        token = token,
                        onViewService = { service -> selectedService = service },
                        onNavigateToInvoice = { invoiceId ->
                            selectedInvoiceId = invoiceId
                            selectedTab = 6
                        },
                        lang = lang,
                        initialServiceId = pendingServiceId,
                        onInitialServiceOpened = { pendingServiceId = null }
                    )
                } else {
                    ServiceDetailsScreen(
                        service = selectedService!!,
                        onBack = { selectedService = null },
                        lang = lang
                    )
                }
                // pendingTicketData is split into the three staged fields, which become null when
                // nothing is staged; onStagedTicketConsumed clears it.
                2 -> if (selectedTicketId == null) {
                    TicketsScreen(
                        token = token,
                        lang = lang,
                        onTicketClick = { ticketId -> selectedTicketId = ticketId },
                        initialCreate = autoOpenCreateTicket,
                        onInitialCreateDone = { autoOpenCreateTicket = false },
                        onStagedTicketConsumed = { pendingTicketData = null },
                        stagedServiceId = pendingTicketData?.first,
                        stagedSubject = pendingTicketData?.second,
                        stagedDescription = pendingTicketData?.third
                    )
                } else {
                    TicketDetailScreen(
                        token = token,
                        ticketId = selectedTicketId!!,
                        onBack = { selectedTicketId = null },
                        lang = lang
                    )
                }
                3 -> NotificationsScreen(token = token, lang = lang)
                // The profile toggle writes the same notification flag that the top bar reads.
                4 -> ProfileScreen(
                    token = token,
                    onToggleOfflineMode = onToggleOfflineMode,
                    onLangChange = onLangChange,
                    lang = lang,
                    onNotificationsChange = { isEnabled -> areNotificationsEnabled = isEnabled },
                    notificationsEnabled = areNotificationsEnabled
                )
                // Quick create only switches to tab 2 and leaves autoOpenCreateTicket unchanged,
                // unlike the Dashboard's support action.
                5 -> MoreMenuScreen(
                    lang = lang,
                    onQuickCreateTicket = { selectedTab = 2 },
                    onServicesClick = { selectedTab = 1 },
                    onInvoicesClick = { selectedTab = 6 },
                    onQuickPayInvoice = { invoiceId ->
                        selectedInvoiceId = invoiceId
                        selectedTab = 6
                    }
                )
                // Quick pay and the Dashboard's invoice shortcut set an id first, so tab 6 opens
                // straight into this id's detail screen.
                6 -> if (selectedInvoiceId == null) {
                    InvoicesScreen(
                        token = token,
                        lang = lang,
                        onInvoiceClick = { inv -> selectedInvoiceId = inv }
                    )
                } else {
                    InvoiceDetailScreen(
                        token = token,
                        invoiceId = selectedInvoiceId!!,
                        onBack = { selectedInvoiceId = null },
                        lang = lang
                    )
                }
            }
        }
    }

    // The dialog is drawn after the Scaffold, so it appears on top of it; dismissing it only hides
    // it again.
    if (showExitDialog) {
        Dialog(onDismissRequest = { showExitDialog = false }) {
            Card(shape = RoundedCornerShape(16.dp)) {
                // The setter lambda lets the dialog content close the dialog by passing false.
                exitDialogContent(lang, { showExitDialog = it })
            }
        }
    }
}
