package com.example.promptdesk.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.promptdesk.data.database.AppDatabase
import com.example.promptdesk.data.database.FolderEntity
import com.example.promptdesk.data.database.PromptEntity
import com.example.promptdesk.data.repository.AppRepositoryImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppRepositoryImplTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private val repository = AppRepositoryImpl(db.appDao())

    @After
    fun close() = db.close()

    private fun prompt(title: String, content: String, tags: String, folder: String = "ChatGPT", id: Long = 0, isPinned: Boolean = false) =
        PromptEntity(id = id, title = title, content = content, folder = folder, tags = tags, isPinned = isPinned)

    private suspend fun titles(query: String) = repository.searchPrompts(query).first().map { it.title }

    @Test
    fun searchFindsTitleWordsAndTagsAndFollowsAnEdit() = runBlocking {
        val id = repository.addPrompt(prompt("Email writer", "Write a polite reply", "work"))
        repository.addPrompt(prompt("Logo idea", "A fox mascot", "design"))
        assertEquals(listOf("Email writer"), titles("email"))
        assertEquals(listOf("Logo idea"), titles("design"))

        assertEquals(id, repository.addPrompt(prompt("Haiku writer", "Write a haiku", "poetry", id = id)))
        assertEquals(2, repository.getAllPrompts().first().size)
        assertEquals(emptyList<String>(), titles("email"))
        assertEquals(listOf("Haiku writer"), titles("haiku"))
    }

    @Test
    fun foldersPinsUsageAndLogs() = runBlocking {
        val id = repository.addPrompt(prompt("Portrait", "Oil painting", "art", folder = "Midjourney", isPinned = true))
        repository.addPrompt(prompt("Summary", "Summarise this", "text"))
        assertEquals(listOf("Portrait"), repository.getPromptsByFolder("Midjourney").first().map { it.title })
        assertEquals(listOf("Portrait"), repository.getPinnedPrompts().first().map { it.title })

        repository.incrementPromptUsage(id)
        repository.incrementPromptUsage(id)
        assertEquals(2, repository.getPinnedPrompts().first().single().usageCount)

        repository.addFolder(FolderEntity("Claude", "🤖"))
        repository.addFolder(FolderEntity("Gemini", "🌟"))
        repository.deleteFolder("Claude")
        assertEquals(listOf("Gemini"), repository.getAllFolders().first().map { it.name })

        repository.addLog("Shared", "Some text")
        assertEquals("Some text", repository.getLogs().first().single().content)
        repository.clearLogs()
        assertEquals(0, repository.getLogs().first().size)
    }
}
