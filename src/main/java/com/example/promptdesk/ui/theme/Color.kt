package com.example.promptdesk.ui.theme

import androidx.compose.ui.graphics.Color

// Dark palette
val PrimaryColor = Color(0xFF6366F1)     // Indigo
val SecondaryColor = Color(0xFFEC4899)   // Pink
/**
 * Also serves as onPrimary and onSecondary, keeping text on accent colors dark.
 */
val BackgroundColor = Color(0xFF09090B)  // Near Black
val SurfaceColor = Color(0xFF18181B)     // Elevated Card Surface
val OnSurfaceColor = Color(0xFFFAFAFA)   // Soft White
