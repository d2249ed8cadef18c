package com.example.promptdesk

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var activity: MainActivity

    private fun start(intent: Intent = Intent(context, MainActivity::class.java)) {
        ActivityScenario.launch<MainActivity>(intent).onActivity { activity = it }
        waitFor("🔮 Stable Diffusion")
    }

    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 5000)
    private fun gone(text: String) = rule.waitUntilDoesNotExist(hasText(text), 5000)
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    // Robolectric measures text narrow, so a folder chip's delete mark would take a touch meant for the chip.
    private fun clickChip(text: String) = rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    private fun clickInDialog(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y
    private fun clipboard() = context.getSystemService(ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text?.toString()
    // The view model's coroutines resume on the main looper, which Robolectric runs only when idled.
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    private fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    private fun addPrompt(title: String, content: String, tags: String = "", pin: Boolean = false) {
        click("Add")
        rule.onNodeWithText("Title").performTextInput(title)
        rule.onNodeWithText("Content").performTextInput(content)
        rule.onNodeWithText("Tags").performTextInput(tags)
        if (pin) rule.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        click("Save")
        waitFor(title)
    }

    @Test
    fun firstStartShowsThePresetFolders() {
        start()
        listOf("All", "💬 ChatGPT", "🤖 Claude", "🎨 Midjourney", "🌟 Gemini").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("All").assertIsSelected()
    }

    @Test
    fun createdPromptShowsInTheList() {
        start()
        addPrompt("Email", "Write an email", "work")
        rule.onNodeWithText("ChatGPT · work · Used 0x").assertExists()
    }

    @Test
    fun editUpdatesTheRowKeepsItsUsesAndCancelKeepsIt() {
        start()
        addPrompt("Email", "Write an email")
        click("Copy")
        waitFor("ChatGPT ·  · Used 1x")
        click("Edit")
        rule.onNodeWithText("Title").performTextReplacement("Letter")
        click("Save")
        gone("Email")
        rule.onNodeWithText("ChatGPT ·  · Used 1x").assertExists()
        click("Edit")
        click("Cancel")
        rule.onNodeWithText("Search").performTextInput("lett")
        rule.onNodeWithText("Letter").assertExists()
        rule.onNodeWithText("Write an email").assertExists()
    }

    @Test
    fun deleteRemovesThePrompt() {
        start()
        addPrompt("Email", "Write an email")
        click("Delete")
        gone("Email")
    }

    @Test
    fun searchMatchesTagsIgnoringCase() {
        start()
        addPrompt("Email", "Write an email", "work")
        addPrompt("Logo", "Draw a fox", "design")
        rule.onNodeWithText("Search").performTextInput("DESIGN")
        gone("Email")
        rule.onNodeWithText("Logo").assertExists()
    }

    @Test
    fun folderFilterHidesOtherFolders() {
        start()
        addPrompt("Email", "Write an email")
        clickChip("🤖 Claude")
        gone("Email")
        clickChip("All")
        waitFor("Email")
    }

    @Test
    fun sortOptionsReorderTheList() {
        start()
        addPrompt("Zed", "Last letter")
        click("Copy")
        waitFor("ChatGPT ·  · Used 1x")
        addPrompt("Alpha", "First letter")
        assertTrue(top("Alpha") < top("Zed"))
        click("Most Used")
        waitUntil { top("Zed") < top("Alpha") }
        click("Alphabetical")
        waitUntil { top("Alpha") < top("Zed") }
    }

    @Test
    fun pinnedPromptsHaveTheirSection() {
        start()
        addPrompt("Email", "Write an email", pin = true)
        waitFor("📌 Email")
        rule.onNodeWithText("Pinned").assertExists()
    }

    @Test
    fun copyWithoutVariablesCopiesAndCounts() {
        start()
        addPrompt("Email", "Write an email")
        click("Copy")
        assertEquals("Write an email", clipboard())
        assertEquals("Prompt copied to clipboard!", ShadowToast.getTextOfLatestToast())
        waitFor("ChatGPT ·  · Used 1x")
    }

    @Test
    fun copyWithVariablesFillsThemAndDismissCopiesNothing() {
        start()
        addPrompt("Greeting", "Hi {{name}} from {{city}}")
        click("Copy")
        rule.onNodeWithText("name").performTextInput("Ann")
        rule.onNodeWithText("city").performTextInput("Oslo")
        clickInDialog("Copy")
        assertEquals("Hi Ann from Oslo", clipboard())
        waitFor("ChatGPT ·  · Used 1x")
        click("Copy")
        click("Cancel")
        gone("Fill variables")
        assertEquals("Hi Ann from Oslo", clipboard())
        rule.onNodeWithText("ChatGPT ·  · Used 1x").assertExists()
    }

    @Test
    fun addFolderNeedsAName() {
        start()
        click("+ Folder")
        rule.onNodeWithText("Name").performTextInput("  ")
        clickInDialog("Save")
        click("+ Folder")
        rule.onNodeWithText("Name").performTextInput("Work")
        clickInDialog("Save")
        waitFor("📂 Work")
        rule.onNodeWithText("📂 ").assertDoesNotExist()
    }

    @Test
    fun deletingTheActiveFolderFallsBackToAll() {
        start()
        clickChip("🤖 Claude")
        rule.onNodeWithContentDescription("Delete folder Claude").performClick()
        gone("🤖 Claude")
        rule.onNodeWithText("All").assertIsSelected()
    }

    @Test
    fun exportSharesTheBackupFile() {
        start()
        click("Export")
        toast("No prompts to export!")
        addPrompt("Email", "Write an email")
        click("Export")
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val file = File(context.cacheDir, "promptdesk_backup.json")
        assertEquals(FileProvider.getUriForFile(context, "com.example.promptdesk.fileprovider", file), shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertTrue(file.readText().contains("Write an email"))
    }

    private fun import(text: String) {
        click("Import")
        val file = File(context.cacheDir, "picked.json").apply { writeText(text) }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun importAddsThePickedBackupAndRefusesAnInvalidOne() {
        start()
        import("""{"version":1,"prompts":[{"title":"Imported one","content":"Body","folder":"Claude","tags":"x"}]}""")
        toast("Successfully imported 1 prompts!")
        waitFor("Imported one")
        import("not a backup")
        toast("Import failed: Invalid backup file format.")
    }

    private fun shareIntent() = Intent(context, MainActivity::class.java).setAction(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, "Shared title").putExtra(Intent.EXTRA_TEXT, "Shared body")

    @Test
    fun sharedTextIsLoggedAndFiledAsAPrompt() {
        start(shareIntent())
        waitFor("Logs")
        waitFor("Custom · Imported · Used 0x")
        rule.onAllNodes(hasText("Shared body")).assertCountEquals(2)
    }

    @Test
    fun clearAllRemovesPromptsAndLogsButKeepsFolders() {
        start(shareIntent())
        waitFor("Logs")
        click("Clear all")
        gone("Shared body")
        gone("Logs")
        rule.onNodeWithText("💬 ChatGPT").assertExists()
    }

    @Test
    fun themeSwitchFlips() {
        start()
        rule.onNodeWithContentDescription("Dark mode").assertIsOn().performClick().assertIsOff()
    }
}
