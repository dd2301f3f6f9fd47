/*
 * Simulates opening apps under the lock. It joins the repository's stored app list with a fixed
 * icon table and shows only apps that have an icon, in a two-column grid. A tap runs the
 * repository's isAppLocked in a coroutine and opens either a PIN prompt or an "opened" dialog. The
 * two dialogs are driven by the nullable states pinPromptFor and openedApp, and a successful
 * unlock moves the app from one to the other. The prompt checks the PIN against the stored
 * preferences and records every non-empty attempt through the view model.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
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
import com.example.ui.theme.TextSecondarySlate
import kotlinx.coroutines.launch

/**
 * A listed app as the simulator shows it: its package, its name and the icon on its card.
 */
data class SimulatedApp(val packageName: String, val name: String, val icon: ImageVector)

// The sample apps the simulator offers, with the icon each card shows.
private val sampleIcons = mapOf(
    "com.google.android.youtube" to Icons.Default.PlayCircle,
    "com.whatsapp" to Icons.Default.Chat,
    "com.google.android.apps.photos" to Icons.Default.Photo,
    "com.android.settings" to Icons.Default.Settings,
    "com.instagram.android" to Icons.Default.CameraAlt,
    "com.android.chrome" to Icons.Default.Language,
    "com.facebook.katana" to Icons.Default.People,
    "com.google.android.gm" to Icons.Default.Email,
    "com.spotify.music" to Icons.Default.MusicNote,
    "com.google.android.apps.messaging" to Icons.Default.Sms,
    "com.google.android.documentsui" to Icons.Default.Folder,
    "com.android.camera2" to Icons.Default.PhotoCamera
)

/**
 * A grid of the sample apps in the app list. Opening one asks the repository whether it is
 * locked; a locked app needs the master PIN, and every PIN typed is recorded as an attempt.
 */
@Composable
fun SimulatorScreen(viewModel: AppLockViewModel) {
    /**
     * Starts as an empty list until the repository's flow first emits, so the grid has no cards on
     * the first frames.
     */
    val apps by viewModel.repository.allApps.collectAsStateWithLifecycle(emptyList())
    /**
     * Passed on as State rather than unwrapped here, so the value is read where it is used rather
     * than in this composable.
     */
    val isProtectionEnabled = viewModel.isProtectionEnabled.collectAsStateWithLifecycle()
    /**
     * The scope is tied to this composable, so a lock check still pending when the screen leaves
     * composition is cancelled.
     */
    val scope = rememberCoroutineScope()
    /**
     * Each is non-null while its dialog is shown. onUnlocked clears pinPromptFor before setting
     * openedApp, so the two dialogs are not shown together.
     */
    var pinPromptFor by remember { mutableStateOf<SimulatedApp?>(null) }
    var openedApp by remember { mutableStateOf<SimulatedApp?>(null) }

    /**
     * The card labels use the lock flag stored in the list, while a tap asks isAppLocked, which
     * also honours the protection switch (the repository test shows it returns false with
     * protection off). A card can therefore read "Locked, protection off" and still open without a
     * PIN.
     */
    val lockStates = apps.associate { it.packageName to it.isLocked }
    /**
     * Apps without an entry in sampleIcons are dropped. For example, a newly installed
     * org.telegram.messenger is stored by the repository but gets no card here.
     */
    val simulatedApps = apps.mapNotNull { app ->
        sampleIcons[app.packageName]?.let { SimulatedApp(app.packageName, app.appName, it) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(OffWhite)
            .testTag("simulator_screen")
    ) {
        Text(
            text = "Tap an app to open it. Locked apps ask for the master PIN.",
            color = TextSecondarySlate,
            fontSize = 13.sp,
            modifier = Modifier.padding(16.dp)
        )
        // Fixed(2) gives two equal columns, so 12 apps fill six rows.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier
                .fillMaxSize()
                .testTag("simulator_grid"),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Goes through the private list overload below. Its lambdas receive Any, hence the
            // cast back to SimulatedApp. Compose requires keys to be unique within the grid;
            // keying on packageName keeps each card tied to its app when the list reorders.
            items(
                items = simulatedApps,
                key = { (it as SimulatedApp).packageName },
                span = { GridItemSpan(1) }
            ) { index ->
                val app = simulatedApps[index]
                // isAppLocked is called inside scope.launch rather than directly in the click
                // handler; whichever dialog state it selects is set only after it returns.
                Card(
                    onClick = {
                        scope.launch {
                            // The repository's lock check, as a real lock screen would use it.
                            if (viewModel.repository.isAppLocked(app.packageName)) pinPromptFor = app
                            else openedApp = app
                        }
                    },
                    colors = CardDefaults.cardColors(containerColor = PureWhite),
                    modifier = Modifier.testTag("sim_app_${app.packageName}")
                ) {
                    // The == true turns a missing map entry into false instead of a null Boolean.
                    SimulatorCardContent(lockStates[app.packageName] == true, app, isProtectionEnabled)
                }
            }
        }
    }

    /**
     * Composed after the column, so the prompt appears over the grid while pinPromptFor is set.
     * Dismissing it only clears the state and records no attempt.
     */
    pinPromptFor?.let { app ->
        PinPromptDialog(
            app = app,
            viewModel = viewModel,
            onDismiss = { pinPromptFor = null },
            onUnlocked = {
                pinPromptFor = null
                openedApp = app
            }
        )
    }
    /**
     * Shows the opened app as a dialog with its icon and name, closed by its button or a tap
     * outside, both of which clear openedApp.
     */
    openedApp?.let { app ->
        AlertDialog(
            onDismissRequest = { openedApp = null },
            modifier = Modifier.testTag("sim_opened_app"),
            containerColor = PureWhite,
            icon = { Icon(app.icon, contentDescription = null, tint = PrimaryBlue) },
            title = { Text(app.name, color = TextPrimarySlate, fontWeight = FontWeight.Bold) },
            text = { Text("${app.name} is open.", color = TextSecondarySlate) },
            confirmButton = { TextButton(onClick = { openedApp = null }) { Text("Close") } }
        )
    }
}

/**
 * The list form of the grid's items(): each lookup maps an index back to its item. Without a
 * content type every item gets the default, null.
 */
private fun LazyGridScope.items(
    items: List<Any>,
    key: (Any) -> Any,
    span: LazyGridItemSpanScope.(Any) -> GridItemSpan,
    contentType: ((Any) -> Any)? = null,
    itemContent: @Composable LazyGridItemScope.(index: Int) -> Unit
) = items(
    count = items.size,
    key = ItemKeyLookup(key, items),
    span = ItemSpanLookup(span, items),
    contentType = contentType?.let { ContentTypeLookup(it, items) } ?: DefaultContentType,
    itemContent = itemContent
)

/**
 * Asks for the master PIN for one locked app. A correct PIN records a successful attempt and calls
 * onUnlocked. A wrong one records a failed attempt with the typed PIN as credential, shows an
 * error and empties the field. An empty field records nothing.
 */
@Composable
private fun PinPromptDialog(
    app: SimulatedApp,
    viewModel: AppLockViewModel,
    onDismiss: () -> Unit,
    onUnlocked: () -> Unit
) {
    // Remembered inside the dialog, which leaves composition when pinPromptFor is cleared, so
    // every new prompt starts blank. The error stays visible until the next press.
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("sim_pin_prompt"),
        containerColor = PureWhite,
        icon = { Icon(Icons.Default.Lock, contentDescription = null, tint = PrimaryBlue) },
        title = { Text("${app.name} is locked", color = TextPrimarySlate, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                PinField(pin, { pin = it }, "Master PIN", "sim_pin_input")
                error?.let {
                    Text(it, color = AlertRed, fontSize = 12.sp, modifier = Modifier.testTag("sim_pin_error"))
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    // An empty PIN is no attempt, so nothing is recorded for it.
                    when {
                        pin.isEmpty() -> error = "Enter the master PIN"
                        // The PIN is checked directly against the repository's preferences rather
                        // than through a view model method.
                        viewModel.repository.preferences.verifyPin(pin) -> {
                            // The success is recorded before onUnlocked runs, so the log has the
                            // entry even though onUnlocked removes this dialog.
                            viewModel.recordAttempt(app.packageName, app.name, true, note = "App unlocked successfully")
                            onUnlocked()
                        }
                        else -> {
                            // The wrong PIN itself is saved as the attempt's credential. The
                            // repository test shows such a value kept as enteredCredential, with
                            // attempt type PIN.
                            viewModel.recordAttempt(app.packageName, app.name, false, credential = pin, note = "Wrong PIN entered")
                            error = "Wrong PIN"
                            // Emptying the field means pressing Unlock again without typing hits
                            // the empty case, so the same wrong PIN is not logged twice.
                            pin = ""
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue),
                modifier = Modifier.testTag("sim_pin_submit")
            ) { Text("Unlock") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel", color = TextSecondarySlate) } }
    )
}

/**
 * The card's status in words: locked, locked while protection is off, or open.
 */
@Composable
internal fun SimulatorSurfaceContent(isLocked: Boolean, isProtectionEnabled: State<Boolean>) {
    // The order of cases matters. A locked app with protection on gets the blue "Locked". A locked
    // app with protection off falls through to the red label. An unlocked app reads "Open"
    // whatever the switch says.
    val (label, color) = when {
        // Reading .value here subscribes this composable, so toggling protection recomposes the
        // label.
        isLocked && isProtectionEnabled.value -> "Locked" to PrimaryBlue
        isLocked -> "Locked, protection off" to AlertRed
        else -> "Open" to TextSecondarySlate
    }
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon follows only the stored lock flag, while its tint follows the label's colour; a
        // locked app with protection off therefore shows a red closed lock.
        Icon(
            imageVector = if (isLocked) Icons.Default.Lock else Icons.Default.LockOpen,
            contentDescription = null,
            tint = color,
            modifier = Modifier.size(12.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text(label, color = color, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}
