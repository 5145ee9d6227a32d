package com.obsalor.sa4s

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The dashboard, the services list with its filter and renewal, and a service's details. */
@RunWith(RobolectricTestRunner::class)
class DashboardServicesTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun startBackend() = Backend.start()

    @After
    fun stopBackend() = Backend.stop()

    /** Clicks a node that sits in a scrolling container, scrolling it into view first. */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /** Opens a dashboard balance-log entry's sheet. */
    private fun openLogEntry(note: String) {
        rule.logIn()
        rule.waitForText(note)
        click(note)
        rule.waitForText("Transaction Details")
    }

    private fun openServices() {
        rule.onNodeWithText("Services").performClick()
        rule.waitForText("Business Hosting")
    }

    @Test
    fun dashboardShowsUserCountsAndBalanceLog() {
        rule.logIn()
        rule.waitForText("Noura Al-Qahtani")
        // Tickets: 501 open (support answered last, so in progress) and 502 closed; 1001 is unpaid;
        // the recent-notifications card keeps the first three of four.
        listOf("Total: 2", "Active: 1", "Closed: 1", "You have unpaid invoices: 1", "Notifications: 3",
            "Bank transfer top-up", "600.0 SAR", "Payment of invoice SA4S-INV-1002", "-300.0 SAR",
            "Balance recharge SA4S-RE-1004", "200.0 SAR"
        ).forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun balanceLogInvoiceButtonOpensThatInvoice() {
        openLogEntry("Payment of invoice SA4S-INV-1002")
        click("Invoice")
        rule.waitForText("#SA4S-INV-1002")
        rule.onNodeWithText("Business Hosting - annual plan").assertExists()
    }

    @Test
    fun disputeOpensThePrefilledCreateTicketForm() {
        openLogEntry("Bank transfer top-up")
        click("Dispute")
        rule.waitForText("Confirm Dispute Submission")
        rule.onNodeWithText("Confirm").performClick()
        rule.waitForText("New Ticket")
        rule.onNodeWithText("Balance Transaction Dispute").assertExists()
        rule.onNodeWithText("#1\nBank transfer top-up\n600.0 SAR\n0.00 SAR -> 600.00 SAR", substring = true).assertExists()
        // The pre-filled form goes through as it is.
        click("Submit Request Now")
        rule.waitUntil(15_000) { Backend.row("tickets", "title", "Balance Transaction Dispute") != null }
        val ticket = Backend.row("tickets", "title", "Balance Transaction Dispute")!!
        assertEquals(0L, ticket["service_id"])
        assertEquals(2L, ticket["ticket_s"]) // Administrative
    }

    @Test
    fun servicesFilterShowsRunningAndExpiredApart() {
        rule.logIn()
        openServices()
        rule.onAllNodesWithText("Expired").onFirst().performClick()
        rule.waitForNoText("Business Hosting")
        rule.onNodeWithText("Online Store Script").assertExists()
        rule.onAllNodesWithText("Active").onFirst().performClick()
        rule.waitForText("Business Hosting")
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("حجز نطاق"))
        rule.onNodeWithText("Online Store Script").assertDoesNotExist()
    }

    @Test
    fun renewalIsRefusedWhileAnInvoiceIsUnpaidAndOtherwiseOpensTheNewInvoice() {
        rule.logIn()
        openServices()
        click("Renew")
        rule.waitForIdle()
        assertEquals("Unpaid invoices exist", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Confirm Renewal").assertDoesNotExist()
        assertEquals(4, Backend.rows("invoices").size)

        // Once invoice 1001 is paid (marked so in the stand-in), the screen loads again and lets the renewal through.
        synchronized(Backend.server) { Backend.server.find("invoices", "invoice_id", 1001)!!["invoice_status"] = 1L }
        rule.onNodeWithText("Home").performClick()
        openServices()
        click("Renew")
        rule.onNode(hasText("Confirm Renewal") and hasClickAction()).performClick()
        rule.waitUntil(15_000) { Backend.rows("invoices").size == 5 }
        val invoice = Backend.rows("invoices").last()
        assertEquals(201L, invoice["service_id"])
        assertEquals(0L, invoice["invoice_status"])
        rule.waitForText("#${invoice["invoice_code"]}")
    }

    @Test
    fun serviceDetailsShowDatesAndSite() {
        rule.logIn()
        openServices()
        click("Business Hosting")
        rule.waitForText("Basic Information")
        val service = Backend.row("services", "serviceid", 201)!!
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        listOf("service_start", "service_end").forEach { key ->
            val date = format.format(Date((service[key] as Long) * 1000))
            rule.onNode(hasScrollAction()).performScrollToNode(hasText(date))
        }
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("demo-shop.example"))
        click("demo-shop.example")
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://demo-shop.example", intent.dataString)
    }
}
