package com.example.promptdesk.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [PromptEntity::class, PromptFtsEntity::class, FolderEntity::class, AppLogEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun appDao(): AppDao
}
