/*
 * Serializable JSON root for prompt exports; a missing version decodes as 1.
 */
package com.example.promptdesk.data.export

import kotlinx.serialization.Serializable

@Serializable
data class PromptExport(
    val version: Int = 1,
    val prompts: List<PromptDto>
)
