package com.obsalor.sa4s

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import stubs.StubBackend
import java.net.URI

/**
 * The backend stand-in, started in-process with fresh data on the port that BuildConfig.BASE_URL names. Its version
 * record is set to the app's own version code, so the app's start-up update check offers nothing unless a test says.
 */
object Backend {
    lateinit var server: StubBackend

    fun start() {
        server = StubBackend.start(URI(BuildConfig.BASE_URL).port)
        offerVersion(1L)
    }

    fun stop() = server.stop()

    fun offerVersion(code: Long) = synchronized(server) { server.table("versions").single()["version_code"] = code }

    fun rows(table: String): List<Map<String, Any?>> = synchronized(server) { server.table(table).map { HashMap(it) } }

    fun row(table: String, key: String, value: Any): Map<String, Any?>? = synchronized(server) { server.find(table, key, value)?.let { HashMap(it) } }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForNoText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

fun ComposeTestRule.waitForDescription(description: String, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

/** Logs in through the login screen and waits for the main screen's bottom bar. */
fun ComposeTestRule.logIn(username: String = "demo", password: String = "demo123") {
    waitForText("Welcome Back")
    onNodeWithText("Username").performTextReplacement(username)
    onNodeWithText("Password").performTextReplacement(password)
    onNodeWithText("Login").performClick()
    waitForText("Profile")
}
