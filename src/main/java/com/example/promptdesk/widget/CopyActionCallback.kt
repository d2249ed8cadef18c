/*
 * Handles a widget tap. It reads the prompt text and id, copies the text to the clipboard, and
 * shows a toast. It then opens the Room database to raise that prompt's usage count and closes it
 * again.
 */
package com.example.promptdesk.widget

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.room.Room
import com.example.promptdesk.data.database.AppDatabase

class CopyActionCallback : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        // If the text or id is missing, the action ends silently before any clipboard or database
        // work.
        val promptText = parameters[PromptTextKey] ?: return
        val promptId = parameters[PromptIdKey] ?: return

        // 1. Copy to system clipboard immediately
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("PromptDesk Widget Copy", promptText)
        clipboardManager.setPrimaryClip(clipData)

        // 2. Provide visual toast feedback
        Handler(Looper.getMainLooper()).post {
            // This runs on the main looper because Toast needs a thread with a Looper.
            Toast.makeText(context, "Copied template to clipboard!", Toast.LENGTH_SHORT).show()
        }

        // 3. Increment prompt usage statistics on disk
        val db = Room.databaseBuilder(
            context.applicationContext,
            AppDatabase::class.java,
            "app_database"
        ).fallbackToDestructiveMigration().build()
        
        // The finally block closes the database even if the increment throws, because a new
        // instance is built on every tap.
        try {
            db.appDao().incrementPromptUsage(promptId)
        } finally {
            db.close()
        }
    }
}
