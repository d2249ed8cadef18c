/*
 * Binds the platform's widget broadcasts to a PromptWidget instance that renders the content.
 */
package com.example.promptdesk.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class PromptWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = PromptWidget()
}
