/*
 * Robolectric tests of the repository against the real application. Each test first waits for the
 * application's own first run and reads the stored app list. On teardown it wipes the database,
 * the view model factory and the preferences, so the next test sees a fresh first run. The tests
 * cover seeding, a re-scan after an install, the lock check with protection off, the attempt log
 * and the stored PIN.
 */
package com.example

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.local.LockedAppEntity
import com.example.data.local.SecurityPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The packages the first run locks; the seeding test compares the stored locked set to this
 * exactly.
 */
val DEFAULT_LOCKED = setOf("com.google.android.youtube", "com.whatsapp", "com.google.android.apps.photos", "com.android.settings")

/** Waits for the first run that the application's repository starts on its own. */
fun awaitFirstRun(app: AppLockApplication) = runBlocking {
    // Waits on the count flow instead of sleeping. The first run counts as done once two seeded
    // attempts exist, and the wait throws after 10 seconds.
    withTimeout(10_000) { app.repository.totalAttemptsCount.first { it == 2 } }
}

/**
 * Robolectric gives each test a new application in the same process, but the database singleton,
 * the preferences cache and the view model factory (which holds the application it was first
 * made with) outlive it: each test leaves them cleared for the next.
 */
fun resetAppData(app: AppLockApplication) {
    // Reflection reaches the private singleton field, and closing before clearing lets the next
    // test open a new database. The field names are plain strings, so a rename surfaces only when
    // this runs.
    val database = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (database.get(null) as AppDatabase?)?.close()
    database.set(null, null)
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    // These names must match the database and preferences file the app creates, or stale data
    // carries into the next test.
    app.deleteDatabase("z_app_lock_db")
    app.deleteSharedPreferences("z_app_lock_security")
}

@RunWith(RobolectricTestRunner::class)
class AppLockRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<AppLockApplication>()
    /**
     * A getter rather than a stored value, so every access reads the current application's
     * repository.
     */
    private val repository get() = app.repository
    private lateinit var firstRunApps: List<LockedAppEntity>

    @Before
    fun firstRun() {
        awaitFirstRun(app)
        // Read once, right after the first run, so assertions compare against the list exactly as
        // seeded.
        firstRunApps = runBlocking { repository.allApps.first() }
    }

    @After
    fun tearDown() = resetAppData(app)

    @Test
    fun firstRunStoresSampleAppsLocksTheDefaultSetAndSeedsTwoAttempts() = runBlocking {
        // Robolectric's device has no launchable apps, so the 12 samples stand in.
        assertEquals(12, firstRunApps.size)
        assertEquals(DEFAULT_LOCKED, firstRunApps.filter { it.isLocked }.map { it.packageName }.toSet())
        // The DAO lists user apps before system apps, each part by name.
        assertEquals(firstRunApps.sortedWith(compareBy({ it.isSystemApp }, { it.appName })), firstRunApps)
        // The seeded attempts are listed YouTube then Photos, and exactly one of the two is a
        // failure.
        assertEquals(listOf("YouTube", "Photos"), repository.allAttempts.first().map { it.appName })
        assertEquals(1, repository.failedAttemptsCount.first())
    }

    @Test
    fun laterRunAddsOnlyNewlyInstalledAppsAndKeepsLockStates() = runBlocking {
        // Every lock is cleared first, so the assertion below would catch the later run re-locking
        // the default set.
        firstRunApps.forEach { repository.setAppLocked(it.packageName, false) }
        val telegram = ComponentName("org.telegram.messenger", "org.telegram.messenger.MainActivity")
        // Registers a launchable activity with Robolectric's package manager, so the next scan
        // sees one newly installed app.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(telegram)
            addIntentFilterForActivity(telegram, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }

        repository.initializeAppsList()

        val apps = repository.allApps.first()
        // 13 is the 12 samples plus the new app. The attempt count staying at 2 shows that a later
        // run seeds no further attempts.
        assertEquals(13, apps.size)
        assertTrue("nothing is locked again", apps.none { it.isLocked })
        assertEquals("SOCIAL", apps.single { it.packageName == telegram.packageName }.category)
        assertEquals(2, repository.totalAttemptsCount.first())
    }

    @Test
    fun lockCheckFollowsTheStoredStateAndIsOffWithProtection() = runBlocking {
        repository.setAppLocked("com.spotify.music", true)
        assertTrue(repository.isAppLocked("com.spotify.music"))
        assertFalse(repository.isAppLocked("com.instagram.android"))

        // With protection off, the lock check answers false even for an app stored as locked.
        repository.setProtectionEnabled(false)
        assertFalse(repository.isAppLocked("com.spotify.music"))
    }

    @Test
    fun attemptsAreRecordedCountedAndCleared() = runBlocking {
        // The fourth argument ends up as the attempt's enteredCredential, as the assertion below
        // checks.
        repository.recordAttempt("com.whatsapp", "WhatsApp", false, "0000", note = "Wrong PIN entered")

        val recorded = repository.allAttempts.first().single { it.appName == "WhatsApp" }
        assertEquals(listOf("0000", "PIN", "Wrong PIN entered"), listOf(recorded.enteredCredential, recorded.attemptType, recorded.note))
        // 3 and 2 are the two seeded attempts, one of them failed, plus this failure.
        assertEquals(3, repository.totalAttemptsCount.first())
        assertEquals(2, repository.failedAttemptsCount.first())

        // clearLogs removes the seeded attempts too, so both counts drop to zero.
        repository.clearLogs()
        assertEquals(0, repository.totalAttemptsCount.first())
        assertEquals(0, repository.failedAttemptsCount.first())
    }

    @Test
    fun pinIsVerifiedAndReadBackByTheNextStart() {
        val preferences = repository.preferences
        // Before any PIN is stored, even an empty entry is refused.
        assertFalse("no PIN set yet", preferences.verifyPin(""))
        preferences.setMasterPin("2468")
        preferences.setSetupCompleted(true)
        assertTrue(preferences.verifyPin("2468"))
        assertFalse(preferences.verifyPin("1357"))

        // A new SecurityPreferences over the same application reads the stored values back, as the
        // next app start would.
        val nextStart = SecurityPreferences(app)
        assertTrue(nextStart.verifyPin("2468"))
        assertTrue(nextStart.isSetupCompleted.value)
    }
}
