/*
 * Shows the logo and app name centred on white, then calls onSplashComplete once after a fixed
 * delay. The delay runs in a LaunchedEffect, so if the splash leaves composition early the
 * coroutine is cancelled and the callback never fires.
 */
package com.example.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.ui.theme.PureWhite
import com.example.ui.theme.TextPrimarySlate
import kotlinx.coroutines.delay

/**
 * How long the splash stays up before onSplashComplete, in milliseconds; 1500 is 1.5 seconds.
 */
private const val SPLASH_MILLIS = 1500L

/**
 * Logo and app name, then onSplashComplete once the delay has passed.
 */
@Composable
fun SplashScreen(onSplashComplete: () -> Unit) {
    // Keyed on Unit so recomposition does not restart the delay.
    LaunchedEffect(Unit) {
        // delay suspends without blocking the main thread, so the splash keeps drawing while it
        // waits.
        delay(SPLASH_MILLIS)
        onSplashComplete()
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PureWhite)
            .testTag("splash_screen"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The logo gets a content description for accessibility services. The app name below is
        // read from string resources, so it follows the app's localisation.
        Image(
            painter = painterResource(R.drawable.app_lock_logo),
            contentDescription = "App Lock logo",
            modifier = Modifier.size(96.dp)
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.app_name),
            color = TextPrimarySlate,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
