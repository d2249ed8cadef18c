/*
 * Robolectric tests for the prompt widget and its copy action, run against a Room database.
 * Prompts are inserted through the dao, and the widget's Glance composition is then turned into
 * real views so its visible texts can be asserted. The copy tests call CopyActionCallback directly
 * and then check three things: the clipboard, the latest toast and the stored usage count.
 */
package com.example.promptdesk.widget

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.GlanceId
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.runComposition
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.promptdesk.data.database.AppDatabase
import com.example.promptdesk.data.database.PromptEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalGlanceApi::class)
@RunWith(RobolectricTestRunner::class)
class PromptWidgetTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The widget tests only pass if the widget reads the rows inserted through this dao.
     */
    private val dao = Room.databaseBuilder(context, AppDatabase::class.java, "app_database").build().appDao()
    private val glanceId = object : GlanceId {}

    /**
     * Walks the tree depth-first, so texts keep layout order, and non-text leaves add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    /**
     * The composition can emit more than once, so each emission is applied to a fresh FrameLayout.
     * first waits for the one that satisfies until, and the timeout stops a test that never gets
     * there from hanging.
     */
    private fun widgetTexts(until: (List<String>) -> Boolean) = runBlocking {
        withTimeout(10_000) {
            PromptWidgetReceiver().glanceAppWidget.runComposition(context)
                .map { texts(it.apply(context, FrameLayout(context))) }
                .first(until)
        }
    }

    /**
     * The returned id is what the copy tests pass as PromptIdKey.
     */
    private suspend fun addPrompt(title: String, isPinned: Boolean = true) =
        dao.insertPrompt(PromptEntity(title = title, content = "$title text", folder = "ChatGPT", tags = "", isPinned = isPinned))

    /**
     * This is null when nothing was ever copied.
     */
    private fun clipboard() = context.getSystemService(ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text

    /**
     * Drains work left on the main looper so it cannot spill into the next test.
     */
    @After
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun showsNoPinnedWithoutPinnedPrompts() {
        runBlocking { addPrompt("Loose", isPinned = false) }
        // The unpinned prompt is absent, leaving only the header and the placeholder.
        assertEquals(listOf("PROMPT DESK", "No Pinned"), widgetTexts { "No Pinned" in it })
    }

    @Test
    fun showsAtMostFourPinnedPrompts() {
        runBlocking { (1..5).forEach { addPrompt("Pin $it") } }
        // Five pinned prompts give four in insertion order, and the filter drops the header.
        assertEquals(listOf("Pin 1", "Pin 2", "Pin 3", "Pin 4"), widgetTexts { "Pin 1" in it }.filter { it.startsWith("Pin") })
    }

    @Test
    fun copyActionCopiesShowsToastAndCountsTheUse() = runBlocking {
        val id = addPrompt("Email")
        CopyActionCallback().onAction(context, glanceId, actionParametersOf(PromptTextKey to "Email text", PromptIdKey to id))
        // Runs the work posted to the main thread before the results are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Email text", clipboard())
        assertEquals("Copied template to clipboard!", ShadowToast.getTextOfLatestToast())
        assertEquals(1, dao.getAllPrompts().first().single().usageCount)
    }

    @Test
    fun copyActionWithoutAnIdDoesNothing() = runBlocking {
        addPrompt("Email")
        // Without PromptIdKey, nothing is copied and the usage count stays 0.
        CopyActionCallback().onAction(context, glanceId, actionParametersOf(PromptTextKey to "Email text"))
        assertNull(clipboard())
        assertEquals(0, dao.getAllPrompts().first().single().usageCount)
    }
}
