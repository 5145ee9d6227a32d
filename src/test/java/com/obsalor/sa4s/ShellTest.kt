/*
 * Drives MainActivity's logged-in shell against the Backend server: switching bottom bar tabs,
 * logout, saving the profile, the Quick Login, offline and language switches, recharging, opening
 * a ticket from a new intent, and the exit dialog on Back. Results are read from three places: the
 * Compose tree, the sa4s shared preferences and the server's rows. The helpers match bottom bar
 * entries by their Tab role, scroll rows into view before clicking, and send Back through the
 * activity's dispatcher on the UI thread.
 */
package com.obsalor.sa4s

import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast

/** The main screen's shell: bottom bar, logout, profile, shortcuts menu, deep link and exit dialog. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    // The v2 rule runs effects on a StandardTestDispatcher, so coroutines resume on the main thread as on a device
    // (with the default rule performLogin's callback resumed on an IO thread and its Toast threw).
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each access asks the current activity for the sa4s preferences.
     */
    private val prefs get() = rule.activity.getSharedPreferences("sa4s", Context.MODE_PRIVATE)

    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() = Backend.stop()

    /** A bottom bar entry (the dashboard and menus use the same words elsewhere). */
    private fun tab(label: String) =
        rule.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    /**
     * Waits for a text from the target screen before asserting that the tab is selected, so the
     * check runs after navigation has happened.
     */
    private fun openTab(label: String, shows: String) {
        tab(label).performClick()
        rule.waitForText(shows)
        tab(label).assertIsSelected()
    }

    /** Profile and menu rows can lie below the fold, where a click would miss them. */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Calls the dispatcher on the UI thread, where the system Back key would reach it.
     */
    private fun pressBack() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun bottomBarSwitchesTabs() {
        rule.logIn()
        openTab("Services", "All your services in one place")
        openTab("Tickets", "Website is loading slowly")
        openTab("More", "Recharge Balance")
        openTab("Profile", "My Profile")
        // Home is recognised by its Balance Log section.
        openTab("Home", "Balance Log")
    }

    @Test
    fun logoutReturnsToTheLoginScreen() {
        rule.logIn()
        rule.onNodeWithContentDescription("Logout").performClick()
        rule.waitForText("Welcome Back")
        // Logout must also drop the stored token, not only change the screen.
        assertFalse(prefs.contains("token"))
    }

    @Test
    fun profileEditIsSavedAndShownAfterAReload() {
        rule.logIn()
        openTab("Profile", "Noura Al-Qahtani")
        rule.onNodeWithText("Full Name").performTextReplacement("Noura Q. Saleh")
        rule.onNodeWithText("Mobile").performTextReplacement("0555123456")
        click("Save Changes")
        // The save goes through the server, so the test polls the users row before checking the
        // mobile number saved with it.
        rule.waitUntil(15_000) { Backend.row("users", "username", "demo")!!["fullname"] == "Noura Q. Saleh" }
        assertEquals("0555123456", Backend.row("users", "username", "demo")!!["mobile"])
        // Leaving the Profile tab and coming back reloads it, and the new values must come from
        // that reload.
        openTab("Home", "Balance Log")
        openTab("Profile", "Noura Q. Saleh")
        rule.onNodeWithText("0555123456").assertExists()
    }

    @Test
    fun quickLoginSwitchStoresTheFlagAfterTheFingerprintAnswers() {
        // Allowing authentication on the shadowed BiometricManager lets the switch reach the
        // prompt.
        Shadow.extract<ShadowBiometricManager>(rule.activity.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        rule.logIn()
        openTab("Profile", "Quick Login")
        click("Quick Login")
        rule.waitUntil(15_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // While the prompt is waiting the flag is still false; it is stored only after a
        // successful answer, together with the username and a toast.
        assertFalse(prefs.getBoolean("biometric_enabled", false))
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitUntil(15_000) { prefs.getBoolean("biometric_enabled", false) }
        assertEquals("demo", prefs.getString("biometric_username", null))
        assertEquals("Quick login enabled successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun languageAndOfflineSwitchesAreKeptInThePrefs() {
        rule.logIn()
        openTab("Profile", "Offline Mode")
        click("Offline Mode")
        // Polls until the switch has written offline_mode.
        rule.waitUntil { prefs.getBoolean("offline_mode", false) }
        click("Arabic Language")
        // An Arabic label appearing shows that the screen has recomposed in the new language, and
        // the language is also stored as ar.
        rule.waitForText("حسابي")
        assertEquals("ar", prefs.getString("lang", null))
    }

    @Test
    fun rechargeCreatesAnUnpaidRechargeInvoiceAndOpensIt() {
        rule.logIn()
        openTab("More", "Recharge Balance")
        click("Recharge Balance")
        rule.waitForText("Confirm & Recharge Now")
        rule.onNodeWithText("Amount").performTextReplacement("150")
        rule.onNodeWithText("Confirm & Recharge Now").performClick()
        // Polls the server for an unpaid recharge invoice; single below then also proves that only
        // one was created.
        rule.waitUntil(15_000) { Backend.rows("invoices").any { it["kind"] == "recharge" && it["invoice_status"] == 0L } }
        val invoice = Backend.rows("invoices").single { it["kind"] == "recharge" && it["invoice_status"] == 0L }
        // The typed 150 reaches the server as a Double amount.
        assertEquals(150.0, invoice["invoice_amount"])
        // The app then opens that invoice, showing its code with a leading # and Unpaid.
        rule.waitForText("#${invoice["invoice_code"]}")
        rule.onNodeWithText("Unpaid").assertExists()
    }

    @Test
    fun anIntentWithATicketIdOpensThatTicket() {
        rule.logIn()
        // A copy of the launch intent, so that ActivityScenario still knows its activity after setIntent.
        val intent = Intent(rule.activity.intent).putExtra("notification_type", "ticket").putExtra("ticket_id", "501")
        // Delivers the intent to the running activity as a new intent, on the UI thread; ticket_id
        // travels as a String.
        rule.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, intent) }
        // TK-501's detail shows its copy-code row, and the shell has switched to the Tickets tab.
        rule.waitForText("Copy code #TK-501")
        tab("Tickets").assertIsSelected()
    }

    @Test
    fun backOnTheDashboardOffersExit() {
        rule.logIn()
        openTab("Tickets", "Website is loading slowly")
        // The first Back from Tickets returns to the dashboard instead of offering exit.
        pressBack()
        rule.waitForText("Balance Log")
        pressBack()
        rule.waitForText("Do you want to exit the app?")
        // Cancel closes the dialog and leaves the activity running.
        rule.onNodeWithText("Cancel").performClick()
        rule.waitForNoText("Do you want to exit the app?")
        assertFalse(rule.activity.isFinishing)
        pressBack()
        rule.waitForText("Exit App")
        // Exit finishes the activity, which waitUntil polls for.
        rule.onNodeWithText("Exit").performClick()
        rule.waitUntil { rule.activity.isFinishing }
    }
}
