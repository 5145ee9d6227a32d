/*
 * Exercises the notifications list reached from the dashboard card: the read filter, deleting one,
 * the read ones or all, paying an invoice notification from the balance, and opening the invoice a
 * notification names. Every test logs in as demo against the Backend server, acts on the Compose
 * list, and then checks both the screen and the notifications, invoices and users rows on the
 * server. The payment confirmation and failure dialogs are platform AlertDialogs, so they are
 * found and clicked through ShadowDialog rather than through semantics.
 */
package com.obsalor.sa4s

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    // The v2 rule: its StandardTestDispatcher resumes the screens' coroutines on the main thread as a device
    // does; the v1 rule's UnconfinedTestDispatcher resumes them on the IO thread after withContext, where Toasts throw.
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Titles of seeded notifications that the tests act on.
     */
    private val general = "Scheduled maintenance"
    private val read = "Welcome to SA4S"
    private val ticket = "New reply on ticket TK-501"
    private val invoice = "Unpaid invoice SA4S-INV-1001"

    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() = Backend.stop()

    /** Logs in, opens the list from the dashboard's "Notifications: N" card and waits for the list and the balance. */
    private fun openNotifications(balance: String = "500.00") {
        rule.logIn()
        // The card's text carries a count after the colon, so it is matched as a substring and
        // scrolled into view before the click.
        rule.waitForText("Notifications:", substring = true)
        rule.onNodeWithText("Notifications:", substring = true).performScrollTo().performClick()
        rule.waitForText("Your balance: $balance SAR")
        // The ticket title appearing shows that the list itself has loaded, not only the balance
        // header.
        rule.waitForText(ticket)
    }

    /** Scrolls the list to the card with this text and returns that text's node. */
    private fun show(text: String): SemanticsNodeInteraction {
        // The list is lazy, so a card must be scrolled into composition before its nodes exist.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        return rule.onNodeWithText(text)
    }

    /**
     * Scrolls the card into view first, then picks the Delete icon that has the title among its
     * ancestors, so that each card's own icon is the one hit.
     */
    private fun deleteIconOf(title: String) =
        show(title).let { rule.onNode(hasContentDescription("Delete") and hasAnyAncestor(hasText(title))) }

    /** The card's platform dialogs (MainActivity may show its own AlertDialogs too). */
    private fun dialogTitled(title: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && shadowOf(it).title == title }

    /** How many dialogs with this title the card has shown, open or closed. */
    private fun shownTitled(title: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .count { shadowOf(it).title == title }

    /**
     * Ids may come back as any Number type, so they are widened to Long and sorted before being
     * compared with fixed lists.
     */
    private fun ids() = Backend.rows("notifications").map { (it["id"] as Number).toLong() }.sorted()

    @Test
    fun listShowsTheSeededNotifications() {
        openNotifications()
        // Every seeded title must be reachable, and so must the invoice card's status text and
        // amount.
        for (row in Backend.rows("notifications")) show(row["title"] as String)
        show("Invoice unpaid")
        show("60.00 SAR")
    }

    @Test
    fun markReadChangesTheStandInAndTheCard() {
        openNotifications()
        show(general)
        rule.onNodeWithText("Mark Read").performClick()
        // Waits on the server row first, so the UI checks below run after the request has landed.
        rule.waitUntil(15_000) { Backend.row("notifications", "id", 1)!!["is_read"] == 1L }
        rule.waitForNoText("Mark Read")
        // Under the Read filter the notification, now read, must still be listed.
        rule.onNodeWithText("Read").performClick()
        show(general)
    }

    @Test
    fun deleteOneRemovesItButTicketsAndInvoicesCannotBeDeleted() {
        openNotifications()
        for (title in listOf(ticket, invoice)) {
            // The reset means the latest toast can only come from this click.
            ShadowToast.reset()
            deleteIconOf(title).performClick()
            rule.waitForIdle()
            assertEquals("Cannot delete invoices or tickets", ShadowToast.getTextOfLatestToast())
            // Tickets and invoices are refused with a toast and never reach the confirmation
            // dialog.
            rule.onNodeWithText("Delete Notification").assertDoesNotExist()
        }
        deleteIconOf(general).performClick()
        rule.waitForText("Delete Notification")
        rule.onNodeWithText("Delete").performClick()
        rule.waitForNoText(general)
        // Exactly one row, id 1, is removed; the ticket and invoice rows stay.
        assertEquals(listOf(2L, 3L, 1001L), ids())
        show(ticket)
        show(invoice)
    }

    @Test
    fun deleteReadRemovesOnlyTheReadOnes() {
        openNotifications()
        rule.onNodeWithText("Delete Read").performClick()
        rule.waitForText("Delete Read Notifications")
        rule.onNodeWithText("Delete").performClick()
        // Only row 2 disappears, so the remaining rows stay and count as unread here.
        rule.waitUntil(15_000) { ids() == listOf(1L, 3L, 1001L) }
        rule.onNodeWithText("Read").performClick()
        // With the read row gone, the Read filter has nothing to show.
        rule.waitForText("No notifications")
        rule.onNodeWithText("All").performClick()
        show(general)
    }

    @Test
    fun deleteAllRemovesThemAll() {
        openNotifications()
        rule.onNodeWithText("Delete All").performClick()
        rule.waitForText("Delete All Notifications")
        // The confirming button shares the Delete All label, so the match is limited to nodes
        // inside the dialog.
        rule.onNode(hasText("Delete All") and hasAnyAncestor(isDialog())).performClick()
        rule.waitForText("No notifications")
        assertEquals(emptyList<Long>(), ids())
    }

    @Test
    fun payFromTheBalancePaysTheInvoiceAndLowersTheBalance() {
        openNotifications()
        show("Pay Now").performClick()
        rule.waitForIdle()
        // Confirm Payment is a platform AlertDialog outside the semantics tree, so its positive
        // button is clicked directly.
        val confirm = dialogTitled("Confirm Payment")
        assertNotNull(confirm)
        confirm!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // 500 minus the 60 SAR invoice leaves 440.00, which the header must show after paying.
        rule.waitForText("Your balance: 440.00 SAR")
        rule.waitForNoText(invoice)
        assertEquals(1L, Backend.row("invoices", "invoice_id", 1001)!!["invoice_status"])
        assertEquals(440.0, Backend.row("users", "username", "demo")!!["balance"])
        // Paying also removes notification 1001 from the server.
        assertNull(Backend.row("notifications", "id", 1001))
    }

    @Test
    fun aPaymentTheServerRefusesShowsTheFailureAndNoSecondConfirm() {
        openNotifications()
        // The balance drops to 10 only after the list has shown 500, so the card still offers Pay
        // Now and the refusal comes from the server.
        synchronized(Backend.server) { Backend.server.find("users", "username", "demo")["balance"] = 10.0 }
        show("Pay Now").performClick()
        rule.waitForIdle()
        dialogTitled("Confirm Payment")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialogs live outside Compose, so each poll idles the rule first to let the payment
        // result be handled.
        rule.waitUntil(15_000) { rule.waitForIdle(); dialogTitled("\u274c Payment Failed") != null }
        // Scrolling back to the card and idling gives a second confirm the chance to appear; the
        // count includes closed dialogs, so it must stay at one.
        rule.onNodeWithText("Pay Now").performScrollTo()
        rule.waitForIdle()
        assertEquals(1, shownTitled("Confirm Payment"))
        assertEquals(0L, Backend.row("invoices", "invoice_id", 1001)!!["invoice_status"])
    }

    @Test
    fun payIsRefusedWithTooLittleBalance() {
        // The balance is set before login, so the card is built knowing the balance is below the
        // invoice amount.
        synchronized(Backend.server) { Backend.server.find("users", "username", "demo")["balance"] = 10.0 }
        openNotifications(balance = "10.00")
        // The button is labelled Insufficient Balance and disabled, and the click checks that it
        // opens neither dialog.
        show("Insufficient Balance").assertIsNotEnabled().performClick()
        rule.waitForIdle()
        assertNull(dialogTitled("Insufficient Balance"))
        assertNull(dialogTitled("Confirm Payment"))
        assertEquals(0L, Backend.row("invoices", "invoice_id", 1001)!!["invoice_status"])
    }

    @Test
    fun anInvoiceNotificationOpensItsInvoice() {
        openNotifications()
        show("View Details").performClick()
        rule.waitForText("#SA4S-INV-1001")
        rule.onNodeWithText("Domain renewal: demo-shop.example").assertExists()
        // Back from the invoice returns to the notifications list, with the balance header and the
        // invoice card still present.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("Your balance: 500.00 SAR")
        show(invoice)
    }
}
