/*
 * Robolectric tests that start MainActivity through ActivityScenario and drive its Compose screens
 * by test tag, checking both the UI and the repository of AppLockApplication. Each test calls
 * launch or start, which can store a master PIN and the setup flag before the activity exists, so
 * that seeding always comes first. The tests then act through the UI and read results back from
 * the repository, or change the repository and read the UI. tearDown closes the activity and
 * resets stored data so that no test sees another's state.
 */
package com.example

import android.app.ActivityManager
import android.os.BatteryManager
import android.os.Build
import android.text.format.Formatter
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Stored as the master PIN by launch, and typed back wherever a test must pass the PIN check.
 */
private const val PIN = "1234"

/** Each job from the app's start: MainActivity, launched through the manifest. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The rule is empty because ActivityScenario, not the rule, starts the activity; the rule
     * attaches to whatever Compose content that activity sets.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Cast to AppLockApplication so tests can seed and read state through its repository directly,
     * not only through the UI.
     */
    private val app = ApplicationProvider.getApplicationContext<AppLockApplication>()
    /**
     * Set only by launch, and tearDown closes it, so every test must call launch or start.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Runs after each test: the activity is closed first, then resetAppData returns stored data to
     * the state the next test expects.
     */
    @After
    fun tearDown() {
        scenario.close()
        resetAppData(app)
    }

    /**
     * With setupDone false nothing is written, so the stored state from reset is what the activity
     * sees; firstStartRunsTheSetupWizardOnce relies on this to reach the wizard.
     */
    private fun launch(setupDone: Boolean = true) {
        if (setupDone) {
            app.repository.preferences.setMasterPin(PIN)
            app.repository.setSetupCompleted(true)
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Launches, then waits out the splash and the first run's app list. */
    private fun start(setupDone: Boolean = true) {
        launch(setupDone)
        awaitFirstRun(app)
        waitFor("main_bottom_nav")
    }

    /**
     * Polls for up to 10,000 ms until a node carries the tag, and the text when one is given.
     * Fetching nodes returns false while content is still loading, where an assertion would fail
     * at once.
     */
    private fun waitFor(tag: String, text: String? = null) = rule.waitUntil(10_000) {
        val matcher = if (text == null) hasTestTag(tag) else hasTestTag(tag) and hasText(text)
        rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Bottom bar items are tagged nav_item_ plus the name; waitForIdle lets the new screen compose
     * before any assertion.
     */
    private fun tab(name: String) {
        rule.onNodeWithTag("nav_item_$name").performClick()
        rule.waitForIdle()
    }

    /**
     * Clearing first makes the typed text replace what the field holds instead of adding to it.
     */
    private fun type(tag: String, text: String) {
        rule.onNodeWithTag(tag).performTextClearance()
        rule.onNodeWithTag(tag).performTextInput(text)
    }

    /**
     * first takes the flow's current value; runBlocking is needed because the test methods are not
     * coroutines.
     */
    private fun attempts() = runBlocking { app.repository.allAttempts.first() }

    @Test
    fun startShowsSplashThenFiveTabsAndBackReturnsToDashboard() {
        // With the clock paused the splash stays up, so both it and the absent bottom bar can be
        // checked; turning autoAdvance back on lets it move past.
        rule.mainClock.autoAdvance = false
        launch()
        rule.onNodeWithTag("splash_screen").assertExists()
        rule.onNodeWithTag("main_bottom_nav").assertDoesNotExist()
        rule.mainClock.autoAdvance = true
        waitFor("main_bottom_nav")
        listOf("dashboard", "simulator", "activity_logs", "device_specs", "settings").forEach {
            rule.onNodeWithTag("nav_item_$it").assertExists()
        }

        tab("device_specs")
        rule.onNodeWithTag("specs_screen").assertExists()
        rule.onNodeWithTag("dashboard_screen").assertDoesNotExist()

        // Back from another tab returns to the dashboard rather than finishing the activity.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        rule.onNodeWithTag("dashboard_screen").assertExists()
        rule.onNodeWithTag("specs_screen").assertDoesNotExist()
    }

    @Test
    fun firstStartRunsTheSetupWizardOnce() {
        start(setupDone = false)
        waitFor("setup_wizard")
        type("setup_pin", PIN)
        type("setup_pin_confirm", PIN)
        type("setup_question", "First pet?")
        rule.onNodeWithTag("setup_complete").performClick()
        // A blank answer is rejected and the setup flag stays false.
        rule.onNodeWithTag("setup_error").assertTextEquals("Enter the answer to your question")
        assertFalse(app.repository.isSetupCompleted.value)

        type("setup_answer", "Rex")
        rule.onNodeWithTag("setup_complete").performClick()
        rule.onNodeWithTag("setup_wizard").assertDoesNotExist()
        assertTrue(app.repository.preferences.verifyPin(PIN))

        // recreate restarts the activity over the same stored data, showing the wizard does not
        // come back once finished.
        scenario.recreate()
        waitFor("main_bottom_nav")
        rule.onNodeWithTag("setup_wizard").assertDoesNotExist()
    }

    @Test
    fun dashboardSearchesFiltersAndLocks() {
        start()
        waitFor("locked_count", "4 apps locked")
        // Searching spot removes WhatsApp's switch from the tree; locking Spotify takes the count
        // from 4 to 5.
        type("search_field", "spot")
        waitFor("lock_switch_com.spotify.music")
        rule.onNodeWithTag("lock_switch_com.whatsapp").assertDoesNotExist()
        rule.onNodeWithTag("lock_switch_com.spotify.music").performScrollTo().performClick()
        waitFor("locked_count", "5 apps locked")

        rule.onNodeWithTag("search_field").performTextClearance()
        // The social filter hides YouTube, and lock_all then locks only the listed apps: 5 becomes
        // 7 by adding Instagram and Facebook, matching DEFAULT_LOCKED plus three packages.
        rule.onNodeWithTag("category_social").performClick()
        rule.waitForIdle()
        rule.onNodeWithTag("lock_switch_com.google.android.youtube").assertDoesNotExist()
        rule.onNodeWithTag("lock_all").performClick()
        waitFor("locked_count", "7 apps locked")
        val locked = runBlocking { app.repository.allApps.first() }.filter { it.isLocked }.map { it.packageName }
        assertEquals(DEFAULT_LOCKED + setOf("com.spotify.music", "com.instagram.android", "com.facebook.katana"), locked.toSet())
    }

    @Test
    fun simulatorAsksForThePinOfALockedApp() {
        start()
        tab("simulator")
        waitFor("sim_app_com.facebook.katana")
        // Scrolling the grid to the tile first ensures it is on screen before the click.
        val openWhatsApp = {
            rule.onNodeWithTag("simulator_grid").performScrollToNode(hasTestTag("sim_app_com.whatsapp"))
            rule.onNodeWithTag("sim_app_com.whatsapp").performClick()
            rule.waitForIdle()
        }
        openWhatsApp()
        waitFor("sim_pin_prompt")
        rule.onNodeWithTag("sim_pin_submit").performClick()
        rule.onNodeWithTag("sim_pin_error").assertTextEquals("Enter the master PIN")
        // An empty submit shows an error but records no attempt, so the count stays at the 2
        // present at start.
        assertEquals(2, attempts().size)

        type("sim_pin_input", "0000")
        rule.onNodeWithTag("sim_pin_submit").performClick()
        rule.onNodeWithTag("sim_pin_error").assertTextEquals("Wrong PIN")
        // Waiting on the count allows for the attempt to be stored after the click returns; the
        // failed one keeps the entered digits and a note.
        rule.waitUntil(10_000) { attempts().size == 3 }
        val failed = attempts().single { it.packageName == "com.whatsapp" }
        assertEquals(listOf("0000", "Wrong PIN entered"), listOf(failed.enteredCredential, failed.note))
        assertFalse(failed.isSuccessful)

        type("sim_pin_input", PIN)
        rule.onNodeWithTag("sim_pin_submit").performClick()
        waitFor("sim_opened_app")
        rule.waitUntil(10_000) { attempts().count { it.packageName == "com.whatsapp" && it.isSuccessful } == 1 }

        rule.onNodeWithText("Close").performClick()
        // Protection is turned off in the repository, so the same tap opens WhatsApp with no PIN
        // prompt.
        app.repository.setProtectionEnabled(false)
        openWhatsApp()
        waitFor("sim_opened_app")
        rule.onNodeWithTag("sim_pin_prompt").assertDoesNotExist()
    }

    @Test
    fun logsListAttemptsWithCountsAndBadgeUntilCleared() {
        start()
        // Matches the text 1 inside the logs nav item, the one failed attempt; the unmerged tree
        // is needed because merging would fold the badge text into the item.
        val badge = hasText("1") and hasAnyAncestor(hasTestTag("nav_item_activity_logs"))
        rule.onNode(badge, useUnmergedTree = true).assertExists()
        tab("activity_logs")
        waitFor("logs_total", "2 attempts")
        rule.onNodeWithTag("logs_failed").assertTextEquals("1 failed")
        // Newest first: YouTube (5 minutes ago) above Photos (20 minutes ago).
        val youTube = rule.onNodeWithText("YouTube").fetchSemanticsNode().boundsInRoot.top
        assertTrue(youTube < rule.onNodeWithText("Photos").fetchSemanticsNode().boundsInRoot.top)

        // Clearing removes every attempt, so the total reads 0 and the badge disappears.
        rule.onNodeWithTag("logs_clear").performClick()
        waitFor("logs_empty")
        rule.onNodeWithTag("logs_total").assertTextEquals("0 attempts")
        rule.onNode(badge, useUnmergedTree = true).assertDoesNotExist()
    }

    @Test
    fun specsShowWhatTheDeviceReportsAndRefresh() {
        // 4 GiB total with 1 GiB available gives (4 − 1) / 4 = 75% in use, as asserted below.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(
            ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30; availMem = 1L shl 30 }
        )
        val battery = shadowOf(app.getSystemService(BatteryManager::class.java))
        battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        start()
        tab("device_specs")
        rule.onNodeWithTag("spec_model").assertTextEquals(Build.MODEL)
        rule.onNodeWithTag("spec_api_level").assertTextEquals("35")
        // Using the same Formatter call keeps the expected text independent of locale formatting.
        rule.onNodeWithTag("spec_total_ram").assertTextEquals(Formatter.formatFileSize(app, 4L shl 30))
        rule.onNodeWithTag("spec_ram_in_use").assertTextEquals("75%")
        rule.onNodeWithTag("spec_battery_level").assertTextEquals("80%")

        // Changing the capacity to 15 only shows after specs_refresh, so the screen reads battery
        // level on load and on refresh.
        battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 15)
        rule.onNodeWithTag("specs_refresh").performClick()
        rule.onNodeWithTag("spec_battery_level").assertTextEquals("15%")
    }

    @Test
    fun settingsChangeThePinOnlyWithTheRightOneAndTurnProtectionOff() {
        start()
        tab("settings")
        // Each call retypes all three fields; performScrollTo brings the button into view before
        // the click.
        val changePin = { current: String, new: String ->
            type("settings_current_pin", current)
            type("settings_new_pin", new)
            type("settings_confirm_pin", new)
            rule.onNodeWithTag("settings_change_pin").performScrollTo().performClick()
        }
        // A wrong current PIN and a two-digit new PIN are both refused, and the stored PIN stays
        // unchanged.
        changePin("9999", "5678")
        rule.onNodeWithTag("settings_pin_message").assertTextEquals("The current PIN is wrong")
        changePin(PIN, "12")
        rule.onNodeWithTag("settings_pin_message").assertTextEquals("The PIN must be at least 4 digits")
        assertTrue(app.repository.preferences.verifyPin(PIN))

        changePin(PIN, "5678")
        rule.onNodeWithTag("settings_pin_message").assertTextEquals("Master PIN changed")
        assertTrue(app.repository.preferences.verifyPin("5678"))
        assertFalse(app.repository.preferences.verifyPin(PIN))

        // Turning protection off in settings shows as off on the dashboard switch, since both read
        // the same state.
        rule.onNodeWithTag("settings_protection_switch").performScrollTo().performClick()
        tab("dashboard")
        rule.onNodeWithTag("protection_switch").assertIsOff()
    }
}
