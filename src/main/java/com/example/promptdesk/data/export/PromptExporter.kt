/*
 * Converts prompt entities to and from a pretty-printed JSON document: export copies entity fields
 * into DTOs inside PromptExport, and import decodes it and maps each DTO back.
 */
package com.example.promptdesk.data.export

import com.example.promptdesk.data.database.PromptEntity
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object PromptExporter {
    /**
     * Extra keys in imported JSON are skipped instead of failing decoding.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        prettyPrint = true
    }

    fun exportToJson(prompts: List<PromptEntity>): String {
        val dtos = prompts.map { entity ->
            PromptDto(
                title = entity.title,
                content = entity.content,
                folder = entity.folder,
                tags = entity.tags,
                usageCount = entity.usageCount,
                createdAt = entity.createdAt,
                isPinned = entity.isPinned
            )
        }
        return json.encodeToString(PromptExport(prompts = dtos))
    }

    fun importFromJson(jsonStr: String): List<PromptEntity> {
        // Malformed JSON or a missing prompts key throws here, and nothing catches it.
        val export = json.decodeFromString<PromptExport>(jsonStr)
        return export.prompts.map { dto ->
            PromptEntity(
                id = 0,
                title = dto.title,
                content = dto.content,
                folder = dto.folder,
                tags = dto.tags,
                usageCount = dto.usageCount,
                createdAt = dto.createdAt,
                isPinned = dto.isPinned
            )
        }
    }
}
