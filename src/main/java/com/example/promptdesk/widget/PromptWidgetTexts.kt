package com.example.promptdesk.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.glance.layout.RowScope
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.example.promptdesk.ui.theme.PrimaryColor

/**
 * Shared composable content blocks used by the prompt widget.
 */
internal object PromptWidgetTexts {
    /**
     * Glance text needs a ColorProvider, so PrimaryColor is wrapped in one here.
     */
    val pinnedTitle: @Composable RowScope.() -> Unit = {
        Text(
            text = "⚡ PromptDesk Pinned",
            style = TextStyle(
                color = ColorProvider(PrimaryColor),
                fontWeight = FontWeight.Bold
            )
        )
    }

    /**
     * Shown when no templates are pinned; LightGray is fixed rather than themed.
     */
    val emptyText: @Composable () -> Unit = {
        Text(
            text = "No pinned templates",
            style = TextStyle(color = ColorProvider(Color.LightGray))
        )
    }
}
