/*
 * Full-text search index over the title, content and tags of prompts.
 */
package com.example.promptdesk.data.database

import androidx.room.Entity
import androidx.room.Fts4

/**
 * Through contentEntity, the FTS4 table indexes PromptEntity rows instead of holding its own copy
 * of the text.
 */
@Fts4(contentEntity = PromptEntity::class)
@Entity(tableName = "prompts_fts")
data class PromptFtsEntity(
    val title: String,
    val content: String,
    val tags: String
)
