/*
 * Checks two things MainActivity does without any Backend server: it opens on the login screen,
 * and a default crash handler installed before it still receives crashes.
 */
package com.obsalor.sa4s

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheLoginScreen() {
        rule.waitForText("Welcome Back")
        rule.onNodeWithText("Username").assertIsDisplayed()
        rule.onNodeWithText("Login").assertIsDisplayed()
    }

    @Test
    fun aCrashStillReachesTheHandlerThatWasThereBefore() {
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val seen = mutableListOf<Throwable>()
        try {
            Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
            // Recreating runs the activity's setup again after the capturing handler is in place;
            // a crash passed to whatever default handler is set afterwards must then reach seen
            // exactly once.
            rule.activityRule.scenario.recreate()
            val crash = IllegalStateException("crash")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            assertEquals(listOf(crash), seen)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
