package com.example.promptdesk

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Not a test: starts the app and prints its screen (README, "Running the app"). */
@RunWith(RobolectricTestRunner::class)
class ShowScreen {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun show() {
        rule.waitUntil(5000) { rule.activity.isFinishing || rule.onRoot().printToString().contains("Stable Diffusion") }
        println(rule.onRoot().printToString())
    }
}
