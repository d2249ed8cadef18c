package com.example.promptdesk.data

import com.example.promptdesk.data.database.PromptEntity
import com.example.promptdesk.data.export.PromptExporter
import org.junit.Assert.assertEquals
import org.junit.Test

class PromptExporterTest {
    @Test
    fun exportThenImportGivesTheSamePromptsWithoutIds() {
        val prompts = listOf(
            PromptEntity(id = 7, title = "Email", content = "Write to {{name}}", folder = "ChatGPT", tags = "work", usageCount = 3, createdAt = 42, isPinned = true)
        )
        assertEquals(listOf(prompts[0].copy(id = 0)), PromptExporter.importFromJson(PromptExporter.exportToJson(prompts)))
    }

    @Test
    fun importSkipsUnknownKeysAndAMissingVersion() {
        val json = """{"prompts":[{"title":"T","content":"C","folder":"F","tags":"x","extra":1}],"app":"other"}"""
        val prompt = PromptExporter.importFromJson(json).single()
        assertEquals(listOf("T", "C", "F", "x"), listOf(prompt.title, prompt.content, prompt.folder, prompt.tags))
    }

    @Test(expected = Exception::class)
    fun malformedJsonThrows() {
        PromptExporter.importFromJson("""{"prompts": [""")
    }
}
