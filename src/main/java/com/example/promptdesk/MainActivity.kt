package com.example.promptdesk

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.example.promptdesk.presentation.screen.MainScreen
import com.example.promptdesk.presentation.viewmodel.AppViewModel
import com.example.promptdesk.ui.theme.AppTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    private val viewModel: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Text shared to the app is logged (and filed as a prompt) once, not again on recreation.
        if (savedInstanceState == null && intent?.action == Intent.ACTION_SEND) {
            intent.getStringExtra(Intent.EXTRA_TEXT)?.let { text ->
                viewModel.addLog(intent.getStringExtra(Intent.EXTRA_SUBJECT) ?: "Shared text", text)
            }
        }
        setContent {
            AppTheme {
                MainScreen(viewModel, this)
            }
        }
    }
}
