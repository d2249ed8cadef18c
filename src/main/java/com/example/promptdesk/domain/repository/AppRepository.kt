/*
 * Declares the data operations for prompts, folders and logs. Every read returns a kotlinx Flow of
 * entity lists that callers collect, while every write is a suspend function that must be called
 * from a coroutine.
 */
package com.example.promptdesk.domain.repository

import com.example.promptdesk.data.database.AppLogEntity
import com.example.promptdesk.data.database.FolderEntity
import com.example.promptdesk.data.database.PromptEntity
import kotlinx.coroutines.flow.Flow

interface AppRepository {
    // Prompt Operations
    fun getAllPrompts(): Flow<List<PromptEntity>>
    /**
     * Folders are addressed by their name string here and in deleteFolder, while prompts are
     * addressed by a Long id.
     */
    fun getPromptsByFolder(folder: String): Flow<List<PromptEntity>>
    fun getPinnedPrompts(): Flow<List<PromptEntity>>
    fun searchPrompts(query: String): Flow<List<PromptEntity>>
    suspend fun addPrompt(prompt: PromptEntity): Long
    suspend fun deletePrompt(id: Long)
    suspend fun incrementPromptUsage(id: Long)

    // Folder Operations
    fun getAllFolders(): Flow<List<FolderEntity>>
    suspend fun addFolder(folder: FolderEntity)
    suspend fun deleteFolder(name: String)

    // Log Operations
    fun getLogs(): Flow<List<AppLogEntity>>
    suspend fun addLog(title: String, content: String)
    suspend fun clearLogs()
}
