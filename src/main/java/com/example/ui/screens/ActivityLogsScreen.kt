/*
 * Renders the attempt log from three view model flows: the attempt list, the total count and the
 * failed count. A header item with both counts and a clear button always comes first. Below it is
 * either an empty message or one card per attempt, keyed by its database id. Each card takes its
 * color, icon and status word from isSuccessful, and every timestamp is formatted by one
 * remembered formatter.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.local.SecurityAttemptEntity
import com.example.ui.AppLockViewModel
import com.example.ui.theme.AlertRed
import com.example.ui.theme.OffWhite
import com.example.ui.theme.PrimaryBlue
import com.example.ui.theme.PureWhite
import com.example.ui.theme.TextPrimarySlate
import com.example.ui.theme.TextSecondarySlate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every unlock attempt, newest first as the DAO orders them, with the total and failed counts.
 */
@Composable
fun ActivityLogsScreen(viewModel: AppLockViewModel) {
    val attempts by viewModel.allAttempts.collectAsStateWithLifecycle()
    val totalAttemptsCount by viewModel.totalAttemptsCount.collectAsStateWithLifecycle()
    val failedAttemptsCount by viewModel.failedAttemptsCount.collectAsStateWithLifecycle()
    // Remembered so all rows share one formatter. The pattern prints the abbreviated month, the
    // day and the 24-hour time with seconds, and no year. The locale is captured when the
    // formatter is first created and is kept while the screen stays composed.
    val timeFormat = remember { SimpleDateFormat("MMM d, HH:mm:ss", Locale.getDefault()) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(OffWhite)
            .testTag("logs_screen"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        text = "$totalAttemptsCount attempts",
                        color = TextPrimarySlate,
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp,
                        modifier = Modifier.testTag("logs_total")
                    )
                    Text(
                        text = "$failedAttemptsCount failed",
                        color = AlertRed,
                        fontSize = 13.sp,
                        modifier = Modifier.testTag("logs_failed")
                    )
                }
                // Clearing only calls into the view model. The rows, both counts and the badge in
                // the bottom bar change once their flows emit afterwards.
                OutlinedButton(onClick = viewModel::clearAttemptLogs, modifier = Modifier.testTag("logs_clear")) {
                    Text("Clear logs", color = AlertRed)
                }
            }
        }
        // The header item is emitted regardless, so an empty log still shows 0 attempts and the
        // clear button above this message.
        if (attempts.isEmpty()) {
            item {
                Text("No attempts recorded", color = TextSecondarySlate, modifier = Modifier.testTag("logs_empty"))
            }
        }
        // Keying by id keeps each row's composition tied to its attempt as new attempts arrive.
        // Ids are assigned by the database as the primary key, so they are unique per row.
        items(attempts, key = { it.id }) { attempt ->
            AttemptRow(attempt, timeFormat.format(Date(attempt.timestamp)))
        }
    }
}

@Composable
private fun AttemptRow(attempt: SecurityAttemptEntity, time: String) {
    // Success uses the primary blue and failure the alert red, and this one color tints both the
    // icon and the status line.
    val color = if (attempt.isSuccessful) PrimaryBlue else AlertRed
    Card(
        colors = CardDefaults.cardColors(containerColor = PureWhite),
        modifier = Modifier.testTag("attempt_${attempt.id}")
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = if (attempt.isSuccessful) Icons.Default.CheckCircle else Icons.Default.Warning,
                contentDescription = null,
                tint = color
            )
            Spacer(Modifier.width(12.dp))
            Column {
                Text(attempt.appName, color = TextPrimarySlate, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                // A failed PIN attempt reads as "Failed · PIN · " followed by the formatted time.
                Text(
                    text = "${if (attempt.isSuccessful) "Success" else "Failed"} · ${attempt.attemptType} · $time",
                    color = color,
                    fontSize = 12.sp
                )
                // The note line is left out when empty, which is the entity's default.
                if (attempt.note.isNotEmpty()) {
                    Text(attempt.note, color = TextSecondarySlate, fontSize = 12.sp)
                }
                // Only a failure shows what was typed; a success never shows the PIN.
                if (!attempt.isSuccessful && attempt.enteredCredential.isNotEmpty()) {
                    Text("Entered: ${attempt.enteredCredential}", color = TextSecondarySlate, fontSize = 12.sp)
                }
            }
        }
    }
}
