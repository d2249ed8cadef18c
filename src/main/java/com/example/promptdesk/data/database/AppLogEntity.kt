package com.example.promptdesk.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "logs")
data class AppLogEntity(
    @PrimaryKey val id: String,
    val title: String,
    val content: String,
    val timestamp: Long
)
