/*
 * Hosts the whole UI in one composable tree driven by a single AppLockViewModel. MainActivity
 * obtains the view model and passes it to MainAppHost. MainAppHost shows a splash first, then a
 * Scaffold whose bottom bar and content both read currentDestination and write it back through
 * navigateTo. Every screen gets the same view model instance, so navigation, the failed-attempt
 * badge and setup state come from one source. Once the splash has finished while setup is
 * incomplete, the setup wizard opens, and finishing it hands the PIN, question and answer to
 * completeSetupWizard.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.example.ui.AppLockViewModel
import com.example.ui.AppNavDestination
import com.example.ui.screens.ActivityLogsScreen
import com.example.ui.screens.DashboardScreen
import com.example.ui.screens.DeviceSpecsScreen
import com.example.ui.screens.SettingsAndPrivacyScreen
import com.example.ui.screens.SetupWizardDialog
import com.example.ui.screens.SimulatorScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.theme.AlertRed
import com.example.ui.theme.OffWhite
import com.example.ui.theme.PrimaryBlue
import com.example.ui.theme.PureWhite
import com.example.ui.theme.TextPrimarySlate
import com.example.ui.theme.TextSecondarySlate

/**
 * Launcher activity; the whole UI is MainAppHost.
 */
class MainActivity : ComponentActivity() {
    /**
     * viewModels() scopes the instance to this activity, so state held by the view model outlives
     * a rotation even though the remember state in MainAppHost is reset and the splash runs again.
     */
    private val viewModel: AppLockViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is passed down as a parameter rather than looked up inside each
        // composable, so every screen below works on this one instance.
        setContent { MainAppHost(viewModel) }
    }
}

/**
 * Main app shell containing the edge-to-edge Scaffold, bottom navigation bar, and loading Splash Screen.
 */
@Composable
fun MainAppHost(viewModel: AppLockViewModel) {
    // Plain remember state is lost when the activity is recreated, so the splash shows again after
    // a configuration change.
    var showSplash by remember { mutableStateOf(true) }
    // collectAsStateWithLifecycle collects only while the activity is at least STARTED. Each new
    // value recomposes MainAppHost, and a change also restarts the LaunchedEffect keyed on it.
    val isSetupCompleted by viewModel.isSetupCompleted.collectAsStateWithLifecycle()
    // Kept separate from isSetupCompleted so that dismissing the wizard hides it even though setup
    // is still incomplete.
    var showSetupWizard by remember { mutableStateOf(false) }

    // One value drives the bar selection, whether the BackHandler is registered, and the Crossfade
    // target, so a single navigateTo call updates all three.
    val currentDestination by viewModel.currentDestination.collectAsStateWithLifecycle()
    // Used only for the Logs badge: a count of 3 shows a red badge reading 3, and a count of 0
    // drops the badge entirely.
    val failedAttemptsCount by viewModel.failedAttemptsCount.collectAsStateWithLifecycle()

    // Once Splash completes and it's the first run, launch setup wizard modal
    LaunchedEffect(showSplash, isSetupCompleted) {
        // The effect reruns only when showSplash or isSetupCompleted changes. A wizard that was
        // dismissed does not reopen until one of those keys changes again.
        if (!showSplash && !isSetupCompleted) {
            // This is the only place the wizard is opened. After recreation the flag starts false
            // and the splash shows again, so the wizard reappears only when the splash finishes
            // and that key change reruns this effect.
            showSetupWizard = true
        }
    }

    // While the splash is up, nothing else is composed: no Scaffold, no BackHandler and no wizard.
    if (showSplash) {
        // The callback is the only place showSplash becomes false, so SplashScreen alone decides
        // how long the splash stays. Until then the flows above are still collected, but nothing
        // uses them.
        SplashScreen(onSplashComplete = { showSplash = false })
    } else {
        // System back returns to the dashboard from other screens
        if (currentDestination != AppNavDestination.DASHBOARD) {
            // This is only registered off the dashboard. On the dashboard, back falls through to
            // the default system handling.
            BackHandler {
                // The target is fixed, so back from any screen goes straight to the dashboard,
                // never to the screen visited before it.
                viewModel.navigateTo(AppNavDestination.DASHBOARD)
            }
        }

        // With safeDrawing insets, the paddingValues given to the content include both the system
        // bars and the bottom bar height.
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .background(PureWhite),
            bottomBar = {
                NavigationBar(
                    modifier = Modifier.testTag("main_bottom_nav"),
                    containerColor = PureWhite,
                    contentColor = TextPrimarySlate,
                    tonalElevation = 8.dp
                ) {
                    // The list order sets the left-to-right order of the bar items.
                    val navItems = listOf(
                        Triple(AppNavDestination.DASHBOARD, Icons.Default.Dashboard, "Dashboard"),
                        Triple(AppNavDestination.SIMULATOR, Icons.Default.PlayCircle, "Simulator"),
                        Triple(AppNavDestination.ACTIVITY_LOGS, Icons.Default.History, "Logs"),
                        Triple(AppNavDestination.DEVICE_SPECS, Icons.Default.Memory, "Specs"),
                        Triple(AppNavDestination.SETTINGS, Icons.Default.Security, "Settings")
                    )

                    // Destructuring gives each item its destination, icon and label. The label is
                    // also the icon's contentDescription, so renaming a label changes what
                    // accessibility services announce.
                    navItems.forEach { (dest, icon, title) ->
                        val isSelected = currentDestination == dest
                        // The test tag comes from the enum name, so ACTIVITY_LOGS becomes
                        // "nav_item_activity_logs". Renaming an enum constant changes the tag.
                        NavigationBarItem(
                            selected = isSelected,
                            onClick = { viewModel.navigateTo(dest) },
                            icon = {
                                if (dest == AppNavDestination.ACTIVITY_LOGS && failedAttemptsCount > 0) {
                                    // The badge appears only on the Logs item and only for a count
                                    // above zero. At zero, the plain icon below is used.
                                    BadgedBox(
                                        badge = {
                                            Badge(containerColor = AlertRed) {
                                                // The count is printed in full, not capped, so 120
                                                // failed attempts shows the text 120 inside the
                                                // badge.
                                                Text(
                                                    text = failedAttemptsCount.toString(),
                                                    color = PureWhite,
                                                    fontSize = 10.sp
                                                )
                                            }
                                        }
                                    ) {
                                        // Same icon and description as the unbadged branch, so the
                                        // item differs only by the badge.
                                        Icon(imageVector = icon, contentDescription = title)
                                    }
                                } else {
                                    Icon(imageVector = icon, contentDescription = title)
                                }
                            },
                            label = {
                                Text(
                                    text = title,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                    fontSize = 11.sp
                                )
                            },
                            modifier = Modifier.testTag("nav_item_${dest.name.lowercase()}"),
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = PrimaryBlue,
                                selectedTextColor = PrimaryBlue,
                                indicatorColor = OffWhite,
                                unselectedIconColor = TextSecondarySlate,
                                unselectedTextColor = TextSecondarySlate
                            )
                        )
                    }
                }
            },
            contentWindowInsets = WindowInsets.safeDrawing
        ) { paddingValues ->
            // Render core content framework
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .background(PureWhite),
                contentAlignment = Alignment.TopStart
            ) {
                // Route switching with Transition Crossfades
                androidx.compose.animation.Crossfade(
                    targetState = currentDestination,
                    label = "screen_transition"
                ) { target ->
                    when (target) {
                        // Branch on target, not currentDestination, so the outgoing screen keeps
                        // rendering while it fades out. A new destination needs a branch here and
                        // an entry in navItems to be reachable from the bar.
                        AppNavDestination.DASHBOARD -> DashboardScreen(viewModel)
                        // Each screen receives the same view model, so anything a screen stores
                        // there, such as a search query, is still present when the user returns to
                        // that tab.
                        AppNavDestination.SIMULATOR -> SimulatorScreen(viewModel)
                        AppNavDestination.ACTIVITY_LOGS -> ActivityLogsScreen(viewModel)
                        AppNavDestination.DEVICE_SPECS -> DeviceSpecsScreen(viewModel)
                        AppNavDestination.SETTINGS -> SettingsAndPrivacyScreen(viewModel)
                    }
                }
            }
        }

        // Modal overlays
        if (showSetupWizard) {
            // Drawn after the Scaffold so the dialog sits above the screens.
            SetupWizardDialog(
                onDismiss = { showSetupWizard = false },
                onComplete = { pin, question, answer ->
                    viewModel.completeSetupWizard(pin, question, answer)
                    showSetupWizard = false
                }
            )
        }
    }
}
