/*
 * Fixed ARGB colour constants that the screens import directly by name, so changing a value here
 * restyles every place that uses it.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// The app's palette: slate text on white, blue for protection, red for alerts.
val PrimaryBlue = Color(0xFF2563EB)
val PrimaryBlueLight = Color(0xFFDBEAFE)
val PureWhite = Color(0xFFFFFFFF)
val OffWhite = Color(0xFFF1F5F9)
val SlateBorder = Color(0xFFCBD5E1)
val TextPrimarySlate = Color(0xFF0F172A)
val TextSecondarySlate = Color(0xFF64748B)
val AlertRed = Color(0xFFDC2626)
