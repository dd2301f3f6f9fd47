/*
 * Holds the shared PIN rule, the PIN input, and the first-run dialog that uses both. newPinError
 * is a pure check, used here and by the settings screen. PinField is the masked number-pad field
 * reused by setup, settings and the simulator's prompt. The dialog keeps its inputs and error in
 * remembered state and validates only when Finish is pressed, in a fixed order: PIN rule, then
 * question, then answer. Only the first failure is shown.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.AlertRed
import com.example.ui.theme.PrimaryBlue
import com.example.ui.theme.PureWhite
import com.example.ui.theme.TextPrimarySlate
import com.example.ui.theme.TextSecondarySlate

/**
 * The lowest accepted PIN length. newPinError's message embeds it, so changing it changes both the
 * rule and the text users see.
 */
const val MIN_PIN_LENGTH = 4

/**
 * What is wrong with a new PIN typed twice, or null when it may be stored. Settings uses the same
 * rule, so a PIN refused here is refused there too.
 */
fun newPinError(pin: String, confirmPin: String): String? = when {
    // Length and digits are checked before the match, so a matching pair that is too short still
    // gets the length message. For example, "12" and "12" fail on length, while "1234" and "1243"
    // fail on the match. Char.isDigit counts any Unicode decimal digit, not only 0 to 9.
    pin.length < MIN_PIN_LENGTH || !pin.all { it.isDigit() } -> "The PIN must be at least $MIN_PIN_LENGTH digits"
    pin != confirmPin -> "The two PINs do not match"
    else -> null
}

/**
 * A masked, single-line field with the number keyboard, for every PIN the app asks for.
 */
@Composable
internal fun PinField(value: String, onValueChange: (String) -> Unit, label: String, tag: String) {
    // NumberPassword only chooses the keyboard; onValueChange passes on whatever text arrives, so
    // any rule on content is left to the caller.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier
            .fillMaxWidth()
            .testTag(tag)
    )
}

/**
 * First-run setup: a master PIN typed twice, a security question and its answer. onComplete gets
 * them only once all are valid; onDismiss leaves setup incomplete.
 */
@Composable
fun SetupWizardDialog(
    onDismiss: () -> Unit,
    onComplete: (pin: String, question: String, answer: String) -> Unit
) {
    // The inputs are remembered here rather than hoisted, so the caller never sees partial
    // entries, only the final values through onComplete.
    var pin by remember { mutableStateOf("") }
    var confirmPin by remember { mutableStateOf("") }
    var question by remember { mutableStateOf("") }
    var answer by remember { mutableStateOf("") }
    // Null until Finish is pressed. It is recomputed on every press, so correcting one field
    // reveals the next failing rule, and a fully valid press resets it to null.
    var error by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("setup_wizard"),
        containerColor = PureWhite,
        title = { Text("Set up App Lock", color = TextPrimarySlate, fontWeight = FontWeight.Bold) },
        text = {
            // Scrolls so every field stays reachable on a short screen.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = "Choose the master PIN that opens locked apps, and a question to recover it.",
                    color = TextSecondarySlate,
                    fontSize = 13.sp
                )
                PinField(pin, { pin = it }, "Master PIN", "setup_pin")
                PinField(confirmPin, { confirmPin = it }, "Confirm PIN", "setup_pin_confirm")
                // The question and answer are plain, unmasked text with the default keyboard; the
                // only check on them is that they are not blank.
                OutlinedTextField(
                    value = question,
                    onValueChange = { question = it },
                    label = { Text("Security question") },
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("setup_question")
                )
                OutlinedTextField(
                    value = answer,
                    onValueChange = { answer = it },
                    label = { Text("Answer") },
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("setup_answer")
                )
                error?.let {
                    Text(it, color = AlertRed, fontSize = 12.sp, modifier = Modifier.testTag("setup_error"))
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    error = newPinError(pin, confirmPin) ?: when {
                        // isBlank refuses a question of only spaces, but a non-blank value is
                        // passed to onComplete exactly as typed, including leading or trailing
                        // spaces.
                        question.isBlank() -> "Enter a security question"
                        answer.isBlank() -> "Enter the answer to your question"
                        else -> null
                    }
                    if (error == null) onComplete(pin, question, answer)
                },
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue),
                modifier = Modifier.testTag("setup_complete")
            ) { Text("Finish") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.testTag("setup_cancel")) {
                // Later and a tap outside the dialog both call the same onDismiss, so the caller
                // cannot tell them apart.
                Text("Later", color = TextSecondarySlate)
            }
        }
    )
}
