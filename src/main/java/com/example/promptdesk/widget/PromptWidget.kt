/*
 * Shows a home-screen widget, built with Glance, that offers up to four pinned prompts as buttons.
 * provideGlance hands the layout to WidgetContent. WidgetContent opens the Room database, collects
 * the pinned-prompt stream into state and redraws on each emission. Each button runs
 * CopyActionCallback with the prompt's content and id under the keys from PromptWidgetKeys. An
 * empty list, including the moment before the first emission, shows a placeholder message instead.
 */
package com.example.promptdesk.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.Button
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import androidx.room.Room
import com.example.promptdesk.data.database.AppDatabase
import com.example.promptdesk.data.database.PromptEntity
import com.example.promptdesk.ui.theme.SurfaceColor

class PromptWidget : GlanceAppWidget() {

    /**
     * Glance calls this to build the widget's content, and the context is passed down so the
     * composable can open the database.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            GlanceTheme {
                WidgetContent(context)
            }
        }
    }

    @Composable
    private fun WidgetContent(context: Context) {
        val bgDark = SurfaceColor
        // This light color is used for the title and the empty-state message, while the buttons
        // keep their default styling.
        val textCream = Color(0xFFF7F7F4)

        // Room is given the application context, so the database does not keep a reference to the
        // context passed in.
        val applicationContext = context.applicationContext
        // Opens the database file named app_database, and with destructive fallback a schema
        // version change that has no migration drops and recreates the tables, losing stored
        // prompts.
        val db = Room.databaseBuilder(
            applicationContext,
            AppDatabase::class.java,
            "app_database"
        ).fallbackToDestructiveMigration().build()

        // Starts as an empty list and takes each list the DAO stream emits, so the widget first
        // renders the placeholder and then redraws when pinned prompts load or change.
        val pinnedPrompts by produceState<List<PromptEntity>>(initialValue = emptyList()) {
            // collect suspends while the stream stays open, which keeps the producer receiving
            // later updates.
            db.appDao().getPinnedPrompts().collect { value = it }
        }

        Column(
            modifier = GlanceModifier
                .fillMaxSize()
                .background(ColorProvider(bgDark))
                .padding(8.dp), 
            verticalAlignment = Alignment.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Title Row
            Row(
                modifier = GlanceModifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "PROMPT DESK",
                    style = TextStyle(
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.sp, 
                        color = ColorProvider(textCream)
                    )
                )
            }

            Spacer(modifier = GlanceModifier.height(4.dp))

            if (pinnedPrompts.isEmpty()) {
                Box(
                    modifier = GlanceModifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "No Pinned",
                        style = TextStyle(
                            color = ColorProvider(textCream),
                            fontSize = 12.sp
                        )
                    )
                }
            } else {
                // At most four pinned prompts, two per row
                val row1 = pinnedPrompts.take(2)
                // For example, five pinned prompts give row1 items 0 and 1 and row2 items 2 and 3,
                // and the fifth is not shown, while three prompts leave row2 with one item.
                val row2 = pinnedPrompts.drop(2).take(2)

                // Centers the one or two 40dp button rows vertically in the space below the title.
                Column(
                    modifier = GlanceModifier.fillMaxSize(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // Row 1
                    Row(
                        modifier = GlanceModifier.fillMaxWidth().height(40.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // defaultWeight splits the row's width equally, so two buttons share it in
                        // half and a single button fills it.
                        row1.forEach { prompt ->
                            Button(
                                text = prompt.title,
                                onClick = actionRunCallback<CopyActionCallback>(
                                    actionParametersOf(
                                        PromptTextKey to prompt.content,
                                        PromptIdKey to prompt.id
                                    )
                                ),
                                modifier = GlanceModifier.defaultWeight().padding(4.dp)
                            )
                        }
                    }

                    // Row 2
                    if (row2.isNotEmpty()) {
                        // Built only when a third prompt exists, so one or two prompts produce a
                        // single row.
                        Row(
                            modifier = GlanceModifier.fillMaxWidth().height(40.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            row2.forEach { prompt ->
                                Button(
                                    text = prompt.title,
                                    onClick = actionRunCallback<CopyActionCallback>(
                                        actionParametersOf(
                                            PromptTextKey to prompt.content,
                                            PromptIdKey to prompt.id
                                        )
                                    ),
                                    modifier = GlanceModifier.defaultWeight().padding(4.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
