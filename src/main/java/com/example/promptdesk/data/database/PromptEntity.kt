/*
 * Room row for the prompts table, holding a prompt's text, folder, tags as one string, usage
 * count, creation time and pin flag.
 */
package com.example.promptdesk.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign the key on insert, and createdAt defaults to the current time in
 * milliseconds.
 */
@Entity(tableName = "prompts")
data class PromptEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val content: String,
    val folder: String,
    val tags: String,
    val usageCount: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
    val isPinned: Boolean = false
)
