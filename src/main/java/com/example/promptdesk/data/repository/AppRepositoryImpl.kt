/*
 * Implements AppRepository as a thin layer over AppDao, injected once and held as a singleton.
 * Reads return the DAO's Flows unchanged, so callers observe whatever the DAO emits, and suspend
 * writes forward their arguments directly. Only addLog builds its own row, supplying an id and
 * timestamp.
 */
package com.example.promptdesk.data.repository

import com.example.promptdesk.data.database.AppDao
import com.example.promptdesk.data.database.AppLogEntity
import com.example.promptdesk.data.database.FolderEntity
import com.example.promptdesk.data.database.PromptEntity
import com.example.promptdesk.domain.repository.AppRepository
import kotlinx.coroutines.flow.Flow
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppRepositoryImpl @Inject constructor(
    private val appDao: AppDao
) : AppRepository {

    override fun getLogs(): Flow<List<AppLogEntity>> = appDao.getLogs()

    /**
     * Each log gets a random UUID string id and the current epoch-millisecond time, so two logs
     * with equal title and content still become separate rows.
     */
    override suspend fun addLog(title: String, content: String) {
        appDao.insertLog(
            AppLogEntity(
                id = UUID.randomUUID().toString(),
                title = title,
                content = content,
                timestamp = System.currentTimeMillis()
            )
        )
    }

    override fun getAllPrompts(): Flow<List<PromptEntity>> = appDao.getAllPrompts()

    override fun getPromptsByFolder(folder: String): Flow<List<PromptEntity>> = appDao.getPromptsByFolder(folder)

    override fun getPinnedPrompts(): Flow<List<PromptEntity>> = appDao.getPinnedPrompts()

    override fun searchPrompts(query: String): Flow<List<PromptEntity>> = appDao.searchPrompts(query)

    /**
     * Returns the Long produced by the DAO insert without changing it.
     */
    override suspend fun addPrompt(prompt: PromptEntity): Long {
        return appDao.insertPrompt(prompt)
    }

    override suspend fun deletePrompt(id: Long) {
        appDao.deletePromptById(id)
    }

    /**
     * The DAO performs the increment, and no count is read here.
     */
    override suspend fun incrementPromptUsage(id: Long) {
        appDao.incrementPromptUsage(id)
    }

    override fun getAllFolders(): Flow<List<FolderEntity>> = appDao.getAllFolders()

    override suspend fun addFolder(folder: FolderEntity) {
        appDao.insertFolder(folder)
    }

    override suspend fun deleteFolder(name: String) {
        appDao.deleteFolder(name)
    }

    override suspend fun clearLogs() {
        appDao.clearLogs()
    }
}
