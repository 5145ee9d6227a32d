package com.obsalor.sa4s

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TicketsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() = Backend.stop()

    /** Logs in and opens the Tickets tab of the bottom bar. */
    private fun openTickets() {
        rule.logIn()
        rule.onNode(hasText("Tickets") and isSelectable()).performClick()
        rule.waitForText("Support Tickets")
    }

    private fun openTicket501() {
        openTickets()
        rule.waitForText("Website is loading slowly")
        rule.onNodeWithText("Website is loading slowly").performClick()
        rule.waitForText("Ticket Details")
        rule.waitForText("#TK-501", substring = true)
    }

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /** Scrolls the detail's lazy list to a reply, which fails when no item shows it. */
    private fun scrollToReply(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    @Test
    fun listShowsTheSeededTickets() {
        openTickets()
        rule.waitForText("Website is loading slowly")
        listOf("#TK-501", "Open", "Medium", "Developer", "Cannot receive e-mail", "#TK-502", "Closed", "Normal", "Hosting")
            .forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun creatingATicketAddsItToTheListAndAnEmptyTitleIsRefused() {
        openTickets()
        rule.onNodeWithText("New Ticket").performClick()
        rule.waitForText("Ticket Title")
        rule.onNodeWithText("Message").performTextReplacement("The control panel shows error 500.")
        click("Submit Request Now")
        assertEquals("Please enter ticket title", ShadowToast.getTextOfLatestToast())
        assertEquals(2, Backend.rows("tickets").size)

        rule.onNodeWithText("Ticket Title").performTextReplacement("Control panel error")
        click("Urgent")
        click("Hosting")
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Submit Request Now").fetchSemanticsNodes().isNotEmpty() }
        click("Submit Request Now")
        rule.waitForText("Support Tickets")
        rule.waitForText("Control panel error")
        val created = Backend.row("tickets", "title", "Control panel error")!!
        assertEquals(3L, created["priority"])
        assertEquals(11L, created["ticket_s"])
        assertEquals("The control panel shows error 500.", created["message"])
        rule.onNodeWithText("#${created["code"]}").assertExists()
    }

    @Test
    fun aDepartmentNeedingAServiceListsTheServicesWithSupport() {
        openTickets()
        rule.onNodeWithText("New Ticket").performClick()
        rule.waitForText("Ticket Title")
        click("Developer")
        rule.waitForText("Business Hosting")
        rule.onNodeWithText("Linked Support Service").assertExists()
        rule.onNodeWithText("demo-shop.example").assertExists()
        rule.onNodeWithText("Support ends: Unlimited").assertExists()
        // Service 202's support has run out, so the support check leaves it out.
        rule.onAllNodesWithText("Online Store Script").assertCountEquals(0)
    }

    @Test
    fun detailShowsTheReplies() {
        openTicket501()
        rule.onNodeWithText("Website is loading slowly").assertExists()
        scrollToReply("It is worse in the evening, if that helps.")
        scrollToReply("We are checking the server load and will update you shortly.")
        // The internal note is hidden from the client.
        rule.onAllNodesWithText("Account is on node web-3", substring = true).assertCountEquals(0)
    }

    @Test
    fun aReplyAppearsAfterSending() {
        openTicket501()
        rule.onNodeWithContentDescription("Add Reply").performClick()
        rule.waitForText("Write your reply here...")
        rule.onNodeWithText("Write your reply here...").performTextReplacement("Still slow this morning.")
        rule.onNodeWithText("Send").performClick()
        rule.waitForNoText("Send")
        assertEquals("Reply added successfully", ShadowToast.getTextOfLatestToast())
        rule.waitForText("#TK-501", substring = true)
        scrollToReply("Still slow this morning.")
        @Suppress("UNCHECKED_CAST")
        val replies = Backend.row("tickets", "ticket_id", 501)!!["replies"] as List<Map<String, Any?>>
        assertEquals("Still slow this morning.", replies.last()["reply_message"])
    }

    @Test
    fun closingWithARatingClosesTheTicketAndHidesReplyAndClose() {
        openTicket501()
        rule.onNodeWithText("Close Ticket").performClick()
        rule.waitForText("Rate your experience")
        rule.onNodeWithContentDescription("Rate 4").performClick()
        rule.onNodeWithText("Your feedback (optional)").performTextReplacement("Solved, thanks.")
        rule.onNodeWithText("Close").performClick()
        rule.waitForText("Ticket Closed")
        val ticket = Backend.row("tickets", "ticket_id", 501)!!
        assertEquals(0L, ticket["status"])
        assertEquals(4L, ticket["ticket_rating"])
        assertEquals("Solved, thanks.", ticket["ticket_feedback"])
        rule.waitForText("Closed")
        rule.onAllNodesWithContentDescription("Add Reply").assertCountEquals(0)
        rule.onAllNodesWithText("Close Ticket").assertCountEquals(0)
    }
}
