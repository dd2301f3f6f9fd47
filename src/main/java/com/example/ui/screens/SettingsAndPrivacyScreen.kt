/*
 * Renders the settings page from the view model: a protection switch bound to isProtectionEnabled,
 * and a card that changes the master PIN. The three PIN fields and the result message live in
 * remembered local state, so they survive recomposition but are dropped when the screen leaves
 * composition. On Change PIN the new PIN is first validated with newPinError, and only then is
 * changePin called with the current PIN. Only a successful change clears the fields.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.AppLockViewModel
import com.example.ui.theme.AlertRed
import com.example.ui.theme.OffWhite
import com.example.ui.theme.PrimaryBlue
import com.example.ui.theme.PureWhite
import com.example.ui.theme.TextPrimarySlate

/**
 * Protection on/off and a change of the master PIN, which needs the current PIN.
 */
@Composable
fun SettingsAndPrivacyScreen(viewModel: AppLockViewModel) {
    // Collected with the lifecycle, so the switch stops following the flow while the screen is
    // below STARTED and picks up the latest value when it returns.
    val isProtectionEnabled by viewModel.isProtectionEnabled.collectAsStateWithLifecycle()
    var currentPin by remember { mutableStateOf("") }
    var newPin by remember { mutableStateOf("") }
    var confirmPin by remember { mutableStateOf("") }
    // The outcome of the last change: its text, and whether it was refused.
    var message by remember { mutableStateOf<Pair<String, Boolean>?>(null) }

    // verticalScroll comes before padding, so the 16 dp padding sits inside the scrolling content
    // and scrolls with it, rather than framing a fixed viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(OffWhite)
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
            .testTag("settings_screen"),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Settings & Privacy", color = TextPrimarySlate, fontWeight = FontWeight.Bold, fontSize = 20.sp)
        Card(colors = CardDefaults.cardColors(containerColor = PureWhite)) {
            // Toggles go straight to toggleProtection, and the checked state comes back only
            // through isProtectionEnabled, so the row always shows what the view model holds
            // rather than a local copy.
            ProtectionSwitchRow(isProtectionEnabled, viewModel::toggleProtection, "settings_protection_switch")
        }
        Card(colors = CardDefaults.cardColors(containerColor = PureWhite)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Change master PIN", color = TextPrimarySlate, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                PinField(currentPin, { currentPin = it }, "Current PIN", "settings_current_pin")
                PinField(newPin, { newPin = it }, "New PIN", "settings_new_pin")
                PinField(confirmPin, { confirmPin = it }, "Confirm new PIN", "settings_confirm_pin")
                // Null until the first press, so a fresh screen shows no message; the Boolean
                // picks red for a refusal and blue for success.
                message?.let { (text, refused) ->
                    Text(
                        text = text,
                        color = if (refused) AlertRed else PrimaryBlue,
                        fontSize = 13.sp,
                        modifier = Modifier.testTag("settings_pin_message")
                    )
                }
                Button(
                    onClick = {
                        // The new PIN is checked first, so a PIN the setup wizard refuses never
                        // reaches changePin.
                        val error = newPinError(newPin, confirmPin)
                        message = when {
                            error != null -> error to true
                            // Reached only when the new PIN passed validation. A false result is
                            // reported as a wrong current PIN, and the typed fields are kept so
                            // the user can correct them.
                            viewModel.changePin(currentPin, newPin) -> {
                                // Clearing all three fields means a second press right after
                                // success fails validation, because an empty new PIN is shorter
                                // than MIN_PIN_LENGTH, and so cannot change the PIN again.
                                currentPin = ""
                                newPin = ""
                                confirmPin = ""
                                "Master PIN changed" to false
                            }
                            else -> "The current PIN is wrong" to true
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue),
                    modifier = Modifier.testTag("settings_change_pin")
                ) { Text("Change PIN") }
            }
        }
    }
}
