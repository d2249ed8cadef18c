/*
 * Serializable export form of a prompt, with PromptEntity's fields except the database id.
 */
package com.example.promptdesk.data.export

import kotlinx.serialization.Serializable

/**
 * With these defaults, input lacking usageCount, createdAt or isPinned still decodes, and
 * createdAt becomes the decode time.
 */
@Serializable
data class PromptDto(
    val title: String,
    val content: String,
    val folder: String,
    val tags: String,
    val usageCount: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
    val isPinned: Boolean = false,
)
