/*
 * Covers MainActivity before login: password login, Remember me, registration, password reset,
 * fingerprint Quick Login, the Arabic right-to-left layout, the update offer at start-up, and
 * sending the stored FCM token after login. Each test runs with the Backend server started and
 * checks the screen, toasts, and server rows such as sessions, users and fcm_tokens.
 * logInRememberedThenLogOut leaves the app on the login screen with demo remembered, which the
 * Remember me and Quick Login tests build on. registerSara creates a second user for the tests
 * that need one.
 */
package com.obsalor.sa4s

import android.hardware.biometrics.BiometricManager
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.obsalor.sa4s.utils.TokenManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The sign-in flow, driven through MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() = Backend.stop()

    /** Logs in as demo with "Remember me" ticked, then logs out from the top bar. */
    private fun logInRememberedThenLogOut() {
        rule.waitForText("Welcome Back")
        rule.onNodeWithText("Username").performTextReplacement("demo")
        rule.onNodeWithText("Password").performTextReplacement("demo123")
        // Ticks Remember me so that the login screen is prefilled after the logout below.
        rule.onNodeWithText("Remember me").performClick()
        rule.onNodeWithText("Login").performClick()
        // Profile appears once the main screen has opened after login.
        rule.waitForText("Profile")
        rule.onNodeWithContentDescription("Logout").performClick()
        rule.waitForText("Welcome Back")
    }

    /** The system Back key, as the activity's dispatcher gets it. */
    private fun pressBack() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    /** Back from the register or reset screen returns to the login screen, and the app stays open. */
    private fun assertBackShowsLogin() {
        pressBack()
        rule.waitForText("Welcome Back")
        assertFalse(rule.activity.isFinishing)
    }

    /** Registers sara_t from the login screen and returns the stand-in's new user. */
    private fun registerSara(): Map<String, Any?> {
        // Starts from the login screen and expects to end back on it after a successful
        // registration.
        rule.onNodeWithText("Don't have an account? Register").performClick()
        rule.waitForText("Create Account")
        rule.onNodeWithText("Full Name").performTextReplacement("Sara Test")
        rule.onNodeWithText("Username").performTextReplacement("sara_t")
        rule.onNodeWithText("Email").performTextReplacement("sara@example.org")
        rule.onNodeWithText("Mobile").performTextReplacement("0511112222")
        rule.onNodeWithText("Password").performTextReplacement("sara-pass1")
        // The Register button can sit below the fold of the form, so it is scrolled to first.
        rule.onNodeWithText("Register").performScrollTo().performClick()
        rule.waitForText("Welcome Back")
        // Fails the calling test if the server has no sara_t row.
        return Backend.row("users", "username", "sara_t")!!
    }

    @Test
    fun logIn_wrongPasswordShowsTheServersMessageAndStays() {
        rule.waitForText("Welcome Back")
        rule.onNodeWithText("Username").performTextReplacement("demo")
        rule.onNodeWithText("Password").performTextReplacement("not-the-password")
        rule.onNodeWithText("Login").performClick()
        rule.waitForText("Wrong username or password")
        rule.onNodeWithText("Welcome Back").assertIsDisplayed()
        // A refused login must create no session row.
        assertTrue(Backend.rows("sessions").isEmpty())

        rule.onNodeWithText("Password").performTextReplacement("demo123")
        rule.onNodeWithText("Login").performClick()
        rule.waitForText("Profile")
        // The retry with the right password creates exactly one session, for demo's user_id 1.
        assertEquals(1L, Backend.rows("sessions").single()["user_id"])
    }

    @Test
    fun rememberMe_prefillsTheLoginScreenAfterLogout() {
        logInRememberedThenLogOut()
        // The username field shows demo without retyping, and Login then succeeds with the
        // remembered password.
        rule.onNodeWithText("demo").assertIsDisplayed()
        rule.onNodeWithText("Login").performClick() // with the prefilled password
        rule.waitForText("Profile")
        // One session per login: the remembered login and this one.
        assertEquals(2, Backend.rows("sessions").size)
    }

    @Test
    fun register_thenLogInAsTheNewUser() {
        rule.waitForText("Welcome Back")
        rule.onNodeWithText("Don't have an account? Register").performClick()
        rule.waitForText("Create Account")
        // Back from the register screen must return to login before the real registration runs.
        assertBackShowsLogin()

        val user = registerSara()
        assertEquals("Account created successfully, you can log in now", ShadowToast.getTextOfLatestToast())
        assertEquals("sara@example.org", user["email"])

        // Logging in as the new user creates one session carrying the new row's user_id.
        rule.logIn("sara_t", "sara-pass1")
        assertEquals(user["user_id"], Backend.rows("sessions").single()["user_id"])
    }

    @Test
    fun forgotPassword_resetsWithTheIssuedCode_thenLogsInWithTheNewPassword() {
        rule.waitForText("Welcome Back")
        rule.onNodeWithText("Forgot Password?").performClick()
        rule.waitForText("Send Code")
        assertBackShowsLogin()

        rule.onNodeWithText("Forgot Password?").performClick()
        rule.onNodeWithText("Email").performTextReplacement("demo@example.com")
        rule.onNodeWithText("Send Code").performClick()
        rule.waitForText("Verification Code")
        // The code must match the one the server issued, so it is taken from the server after Send
        // Code.
        rule.onNodeWithText("Verification Code").performTextReplacement(Backend.server.lastResetCode)
        rule.onNodeWithText("New Password").performTextReplacement("fresh-pass9")
        rule.onNodeWithText("Update Password").performClick()
        rule.waitForText("Welcome Back")
        assertEquals("Password updated, you can log in now", ShadowToast.getTextOfLatestToast())

        // The login with the new password must succeed, showing that the server stored it.
        rule.logIn("demo", "fresh-pass9")
    }

    @Test
    fun quickLogin_withThePresentFingerprintAccepted() {
        Shadow.extract<ShadowBiometricManager>(rule.activity.getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(true)
        // Quick Login is enabled for demo before the login, so the login screen offers it after
        // the logout.
        TokenManager.setBiometricEnabled(true, "demo")
        logInRememberedThenLogOut()

        rule.onNodeWithText("Quick Login").performClick()
        rule.waitUntil(15_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // The prompt's title must be Quick Login; answering it successfully logs in and adds a
        // second session.
        assertEquals("Quick Login", ShadowBiometricPrompt.getCurrentPrompt()!!.title)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitForText("Profile")
        assertEquals(2, Backend.rows("sessions").size)
    }

    @Test
    fun languageToggle_showsArabicRightToLeft() {
        rule.waitForText("Welcome Back")
        // middle is half the root width, and in English the language toggle lies to the right of
        // it.
        val middle = rule.onRoot().getBoundsInRoot().right / 2
        assertTrue(rule.onNodeWithText("العربية").getBoundsInRoot().left > middle)

        rule.onNodeWithText("العربية").performClick()
        rule.waitForText("مرحباً بعودتك")
        rule.onNodeWithText("اسم المستخدم").assertIsDisplayed()
        rule.onNodeWithText("تسجيل الدخول").assertIsDisplayed()
        // The toggle sits at the end of the row, which is now the left side.
        assertTrue(rule.onNodeWithText("English").getBoundsInRoot().right < middle)
    }

    @Test
    fun updateDialog_onlyWhenTheServerOffersAHigherVersionCode() {
        // The app checks for an update when it starts; start it again with the stand-in offering a higher version.
        Backend.offerVersion(2L)
        // Recreating re-runs the start-up update check, now against version code 2.
        rule.activityRule.scenario.recreate()
        rule.waitForText("Update Available")
        // The dialog shows the offered version name and its notes.
        rule.onNodeWithText("Version: 1.1.0").assertIsDisplayed()
        rule.onNodeWithText("Performance improvements and fixes on the invoices screen.").assertIsDisplayed()
        // Update Now downloads the stand-in's file, whose filler bytes carry no signer, so the app refuses to install it.
        rule.onNodeWithText("Update Now").performClick()
        // Each poll idles the main looper so the download's result gets posted; the latest toast
        // must contain the Arabic word being checked, and the dialog then closes.
        rule.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); "توقيع" in (ShadowToast.getTextOfLatestToast() ?: "") }
        rule.waitForNoText("Update Available")

        // Offering 1 does not trigger the dialog while offering 2 does, so the installed version
        // code sits between them.
        Backend.offerVersion(1L)
        rule.activityRule.scenario.recreate()
        // The UpdateCheck log entry containing no_update marks the check as finished, so the
        // missing dialog is asserted only after it.
        rule.waitUntil(15_000) { ShadowLog.getLogsForTag("UpdateCheck").any { "no_update" in it.msg } }
        rule.waitForIdle()
        rule.onAllNodesWithText("Update Available").assertCountEquals(0)
        rule.onNodeWithText("Welcome Back").assertIsDisplayed()

        // In Arabic the dialog is laid out right to left: its title on the right, its buttons on the left.
        rule.onNodeWithText("العربية").performClick()
        // The language chosen on the login screen carries over, and the recreated activity shows
        // the dialog in Arabic.
        Backend.offerVersion(2L)
        rule.activityRule.scenario.recreate()
        rule.waitForText("تحديث جديد متوفر")
        val title = rule.onNodeWithText("تحديث جديد متوفر").getBoundsInRoot()
        val update = rule.onNodeWithText("تحديث الآن").getBoundsInRoot()
        // The title's right edge lies beyond the update button's, and the later button's left edge
        // lies beyond the update button's, so the parts run from right to left.
        assertTrue(title.right > update.right)
        assertTrue(rule.onNodeWithText("لاحقاً").getBoundsInRoot().left > update.left)
    }

    @Test
    fun storedFcmToken_reachesTheStandInAfterLogin() {
        // The token is saved before login so that the login can send it.
        TokenManager.saveFcmToken("fcm-token-from-test")
        rule.logIn()
        rule.waitUntil(15_000) { Backend.row("fcm_tokens", "fcm_token", "fcm-token-from-test") != null }
        val row = Backend.row("fcm_tokens", "fcm_token", "fcm-token-from-test")!!
        // The token is registered for demo, user 1, as an android device.
        assertEquals(1L, row["user_id"])
        assertEquals("android", row["device_type"])

        // The token belongs to the device: after a logout it follows the next user who logs in.
        rule.onNodeWithContentDescription("Logout").performClick()
        rule.waitForText("Welcome Back")
        val sara = registerSara()
        rule.logIn("sara_t", "sara-pass1")
        // Polls until the same token row points at sara's user_id instead of demo's.
        rule.waitUntil(15_000) { Backend.row("fcm_tokens", "fcm_token", "fcm-token-from-test")!!["user_id"] == sara["user_id"] }
    }
}
