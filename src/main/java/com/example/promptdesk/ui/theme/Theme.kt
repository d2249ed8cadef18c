/*
 * Provides AppTheme, which wraps composable content in Material 3 with a fixed dark palette and
 * the shared Typography, so all content inside gets the same colors and text styles.
 */
package com.example.promptdesk.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * The near-black background color is reused as the text color on primary and secondary fills.
 */
private val DarkColorScheme = darkColorScheme(
    primary = PrimaryColor,
    onPrimary = BackgroundColor,
    secondary = SecondaryColor,
    onSecondary = BackgroundColor,
    background = BackgroundColor,
    onBackground = OnSurfaceColor,
    surface = SurfaceColor,
    onSurface = OnSurfaceColor,
)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Always uses the dark color scheme
    val colorScheme = DarkColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
