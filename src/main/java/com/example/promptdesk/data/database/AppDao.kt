package com.example.promptdesk.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AppDao {
    @Query("SELECT * FROM prompts")
    fun getAllPrompts(): Flow<List<PromptEntity>>

    @Query("SELECT * FROM prompts WHERE folder = :folder")
    fun getPromptsByFolder(folder: String): Flow<List<PromptEntity>>

    @Query("SELECT * FROM prompts WHERE isPinned = 1")
    fun getPinnedPrompts(): Flow<List<PromptEntity>>

    @Query("SELECT prompts.* FROM prompts JOIN prompts_fts ON prompts.rowid = prompts_fts.rowid WHERE prompts_fts MATCH :query")
    fun searchPrompts(query: String): Flow<List<PromptEntity>>

    /**
     * REPLACE turns saving a prompt with an existing id into an edit of that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPrompt(prompt: PromptEntity): Long

    @Query("DELETE FROM prompts WHERE id = :id")
    suspend fun deletePromptById(id: Long)

    @Query("UPDATE prompts SET usageCount = usageCount + 1 WHERE id = :id")
    suspend fun incrementPromptUsage(id: Long)

    @Query("SELECT * FROM folders")
    fun getAllFolders(): Flow<List<FolderEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFolder(folder: FolderEntity)

    @Query("DELETE FROM folders WHERE name = :name")
    suspend fun deleteFolder(name: String)

    @Query("SELECT * FROM logs ORDER BY timestamp DESC")
    fun getLogs(): Flow<List<AppLogEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLog(log: AppLogEntity)

    @Query("DELETE FROM logs")
    suspend fun clearLogs()
}
