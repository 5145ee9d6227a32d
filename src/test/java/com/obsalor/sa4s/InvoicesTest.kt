/*
 * Drives MainActivity's invoice screens end to end against the Backend server, starting each flow
 * by logging in as demo and going through More, then Invoices. Each test checks both what the
 * Compose UI shows and the rows Backend holds. Changes made elsewhere are simulated by editing
 * server rows directly under the server's lock, so a refresh or a second payment attempt sees the
 * new data. WebViews, toasts and DownloadManager requests are inspected through Robolectric
 * shadows. The helpers at the end scroll the single scrollable list, poll for toasts and find the
 * latest WebView across the activity and its dialogs.
 */
package com.obsalor.sa4s

import android.app.DownloadManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder

/** The invoice list, an invoice's detail, paying it, and its PDF, through MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class InvoicesTest {
    /**
     * Launches MainActivity for each test; every flow here reaches the invoices only after
     * rule.logIn.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Backend is started for each test and stopped after it, and each test expects the seeded
     * rows, for example invoice 1001 unpaid, even after another test has paid it.
     */
    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun listShowsSeededInvoicesWithStatusesAndRefreshes() {
        openInvoices()
        // Each entry lists texts that must all sit on one invoice card; the first is the title
        // used to scroll to that card.
        val seeded = listOf(
            listOf("Domain renewal: demo-shop.example", "#SA4S-INV-1001", "60.0 SAR", "Unpaid"),
            listOf("Balance Recharge", "#SA4S-RE-1004", "Paid", "Recharge"),
            listOf("Store script installation", "Cancelled"),
            listOf("Business Hosting - annual plan", "Paid")
        )
        for (texts in seeded) {
            list().performScrollToNode(hasText(texts[0]))
            // Reducing with and builds a single matcher, so one merged node must carry every text:
            // for 1001 that means its title, code, 60.0 SAR and Unpaid together, not spread over
            // different cards.
            rule.onNode(texts.map { hasText(it) }.reduce { a, b -> a and b }).assertExists()
        }

        // Invoice 1001 is paid elsewhere; pulling the list down shows it paid.
        synchronized(Backend.server) { Backend.server.find("invoices", "invoice_id", 1001)!!["invoice_status"] = 1L }
        // A pull only refreshes from the top of the list, so the list is scrolled to index 0 first
        // and then swiped over its full height.
        list().performScrollToIndex(0)
        list().performTouchInput { swipeDown(startY = top, endY = bottom) }
        // exists returns a Boolean instead of asserting, so waitUntil can poll; the other Paid
        // cards don't match because the 1001 title must be on the same node.
        rule.waitUntil(15_000) { exists(hasText("Domain renewal: demo-shop.example") and hasText("Paid")) }
    }

    @Test
    fun detailShowsArticlesAndTotal() {
        openInvoice("Business Hosting - annual plan")
        rule.waitForText("#SA4S-INV-1002")
        // The line amounts 280.0 and 20.0 add up to the 300.0 SAR total shown for invoice 1002.
        for (text in listOf("Business Hosting (12 months)", "280.0 SAR", "SSL certificate", "20.0 SAR", "Total", "300.0 SAR")) {
            list().performScrollToNode(hasText(text))
            rule.onNodeWithText(text).assertExists()
        }
    }

    @Test
    fun payingFromTheBalanceMarksPaidAndLowersTheBalance() {
        // 50.00 is below the 60.00 invoice, so the first attempt must be refused and
        // invoice_status must stay 0.
        setBalance(50.0)
        openInvoice("Domain renewal: demo-shop.example")
        payFromBalance()
        waitForToasts(2) // the first one is the login's
        assertEquals("Insufficient balance: your balance is 50.00 SAR and the invoice is 60.00 SAR. Please recharge your balance.",
            ShadowToast.getTextOfLatestToast())
        assertEquals(0L, Backend.row("invoices", "invoice_id", 1001)!!["invoice_status"])

        // The balance is raised on the server while the detail stays open; 80 minus 60 leaves the
        // 20.0 checked below.
        setBalance(80.0)
        payFromBalance()
        rule.waitForText("View & Download PDF")
        rule.onNodeWithText("Paid").assertExists()
        assertEquals("Invoice SA4S-INV-1001 was paid from your balance", ShadowToast.getTextOfLatestToast())
        assertEquals(1L, Backend.row("invoices", "invoice_id", 1001)!!["invoice_status"])
        assertEquals(20.0, Backend.row("users", "username", "demo")!!["balance"])
    }

    @Test
    fun webOptionLoadsTheGatewayAndTheInvoiceStaysUnpaid() {
        openInvoice("Domain renewal: demo-shop.example")
        rule.waitForText("Pay Invoice Now")
        rule.onNodeWithText("Pay Invoice Now").performClick()
        rule.onNodeWithText("Pay by Card").performClick()
        rule.waitForText("Secure Payment")
        // The transaction number is read only after the gateway screen shows, because the expected
        // URL is built from it.
        val tx = Backend.row("invoices", "invoice_id", 1001)!!["transaction_no"]
        assertEquals("${BuildConfig.BASE_URL}/payment_gateway.php?tx=$tx", shadowOf(webView()).lastLoadedUrl)
        // Loading the gateway leaves the matching payment row unpaid.
        assertEquals("unpaid", Backend.row("payments", "transaction_no", tx!!)!!["payment_status"])

        // Closing the gateway without paying returns to the detail, which must still say Unpaid.
        rule.onNode(hasContentDescription("Close")).performClick()
        rule.waitForNoText("Secure Payment")
        rule.onNodeWithText("Unpaid").assertExists()
        assertEquals(0L, Backend.row("invoices", "invoice_id", 1001)!!["invoice_status"])
    }

    @Test
    fun paidInvoicePdfIsViewedAndDownloaded() {
        openInvoice("Business Hosting - annual plan")
        rule.waitForText("View & Download PDF")
        rule.onNodeWithText("View & Download PDF").performClick()
        rule.waitForText("Invoice Preview")
        // The PDF URL carries the session token, and the last sessions row is the one this test's
        // login created.
        val token = Backend.rows("sessions").last()["token"]
        val pdfUrl = "${BuildConfig.BASE_URL}/invoice_pdf.php?token=$token&invoice_id=1002"
        // The preview loads the PDF through the Google Docs viewer, with the whole PDF URL
        // form-encoded as one query value.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(pdfUrl, "UTF-8"),
            shadowOf(webView()).lastLoadedUrl)

        // The viewer's bar has two buttons: close (described) and download.
        rule.onNode(hasClickAction() and hasAnyAncestor(isDialog()) and !hasContentDescription("Close PDF Preview")).performClick()
        // The click must queue exactly one download, whose URI is the raw PDF URL and whose
        // description is the invoice code without its leading #.
        val downloads = shadowOf(rule.activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(pdfUrl, request.uri.toString())
        assertEquals("SA4S-INV-1002", request.description)
        assertEquals("Downloading started...", ShadowToast.getTextOfLatestToast())
    }

    private fun openInvoices() {
        // Adding the click action narrows the match to the clickable More entry.
        rule.logIn()
        rule.onNode(hasText("More") and hasClickAction()).performClick()
        rule.onNodeWithText("Invoices").performClick()
        // The first seeded title appearing shows that the list has loaded.
        rule.waitForText("Domain renewal: demo-shop.example")
    }

    private fun openInvoice(name: String) {
        openInvoices()
        // The list is lazy, so the card has to be scrolled into composition before it can be
        // clicked.
        list().performScrollToNode(hasText(name))
        rule.onNodeWithText(name).performClick()
        rule.waitForText("Invoice Details")
    }

    /**
     * Opens the payment choices and picks the balance; callers then wait for a toast or for the
     * paid state.
     */
    private fun payFromBalance() {
        rule.waitForText("Pay Invoice Now")
        rule.onNodeWithText("Pay Invoice Now").performClick()
        rule.onNodeWithText("Pay from Balance").performClick()
    }

    /** The answer is posted to the main looper, which waitUntil runs only when the condition reads the screen. */
    private fun waitForToasts(count: Int) =
        rule.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.shownToastCount() >= count }

    /**
     * Assumes exactly one scrollable node on screen; onNode fails if there are none or several.
     */
    private fun list() = rule.onNode(hasScrollAction())

    /**
     * fetchSemanticsNodes with its default check does not fail on zero matches, so this can serve
     * as a waitUntil condition.
     */
    private fun exists(matcher: SemanticsMatcher) =
        rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /**
     * Writes a Double, the type that the later balance assertions compare against.
     */
    private fun setBalance(balance: Double) =
        synchronized(Backend.server) { Backend.server.find("users", "username", "demo")!!["balance"] = balance }

    /** The last WebView shown, in the activity or in one of its dialogs (the viewers are Compose dialogs). */
    private fun webView(): WebView {
        // Idles first so that a dialog that has just opened has its window before the roots are
        // collected.
        rule.waitForIdle()
        val roots = listOf(rule.activity.window.decorView) + ShadowDialog.getShownDialogs().mapNotNull { it.window?.decorView }
        // Dialog roots follow the activity's decor view in the order the dialogs were shown, so
        // last picks the WebView of the most recent one; last throws when no WebView is found
        // anywhere.
        return roots.mapNotNull { find(it) }.last()
    }

    /**
     * Depth-first search that returns the first WebView it meets, or null when the tree holds
     * none.
     */
    private fun find(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
}
