/*
 * Keeps the app-lock data layer in one place. It exposes the DAO's queries and the security
 * preferences as flows and state flows for observers, and wraps the writes that change lock flags,
 * log unlock attempts or change settings. On construction it starts a background coroutine that
 * matches the stored app list against the launchable apps found on the device. On the first run it
 * seeds default locks and two sample log entries; on later runs it only adds packages it has not
 * seen before. A lock check combines the protection switch from preferences with the per-app flag
 * stored in the database.
 */
package com.example.data.repository

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.example.data.local.AppDatabase
import com.example.data.local.AppLockDao
import com.example.data.local.LockedAppEntity
import com.example.data.local.SecurityAttemptEntity
import com.example.data.local.SecurityPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.StateFlow

/**
 * The DAO and preferences default to instances built from the Context, so a Context alone is
 * enough to construct this; passing other instances replaces both sources.
 */
class AppLockRepository(
    private val context: Context,
    private val appLockDao: AppLockDao = AppDatabase.getInstance(context).appLockDao(),
    val preferences: SecurityPreferences = SecurityPreferences(context)
) {
    /**
     * These flows are taken from the DAO once, at construction, and shared by every observer of
     * this repository.
     */
    val allApps: Flow<List<LockedAppEntity>> = appLockDao.getAllApps()
    val lockedAppsCount: Flow<Int> = appLockDao.getLockedAppsCount()

    val allAttempts: Flow<List<SecurityAttemptEntity>> = appLockDao.getAllAttempts()
    val failedAttemptsCount: Flow<Int> = appLockDao.getFailedAttemptCount()
    val totalAttemptsCount: Flow<Int> = appLockDao.getAttemptCount()

    /**
     * A StateFlow always holds a current value, which lets isAppLocked read the protection switch
     * through value without collecting.
     */
    val isProtectionEnabled: StateFlow<Boolean> = preferences.isProtectionEnabled
    val isSetupCompleted: StateFlow<Boolean> = preferences.isSetupCompleted
    val lockType: StateFlow<String> = preferences.lockType

    init {
        // The scope is not stored, so this sync runs apart from any caller lifecycle and may
        // finish after the flows above first emit.
        CoroutineScope(Dispatchers.IO).launch {
            initializeAppsList()
        }
    }

    suspend fun initializeAppsList() {
        withContext(Dispatchers.IO) {
            // first() takes a single snapshot of the table; an empty snapshot is treated as the
            // first run.
            val currentList = appLockDao.getAllApps().first()
            val installedApps = getDeviceInstalledApps()
            // On the first run every found app is inserted, and only those whose package is in the
            // default set start locked; with 30 apps found, two of them in that set, 30 rows go in
            // and 2 are locked.
            if (currentList.isEmpty()) {
                val defaultsToLock = setOf(
                    "com.google.android.youtube",
                    "com.whatsapp",
                    "com.google.android.apps.photos",
                    "com.android.settings"
                )
                val appsSetup = installedApps.map { app ->
                    if (app.packageName in defaultsToLock) {
                        app.copy(isLocked = true)
                    } else {
                        app
                    }
                }
                appLockDao.insertApps(appsSetup)

                // Seed demo attempts for the logs screen
                appLockDao.insertAttempt(
                    SecurityAttemptEntity(
                        packageName = "com.google.android.youtube",
                        appName = "YouTube",
                        timestamp = System.currentTimeMillis() - (1000 * 60 * 5), // 5 minutes ago
                        isSuccessful = true,
                        attemptType = "PIN",
                        note = "App unlocked successfully"
                    )
                )
                // Both seeded entries are written only on this empty-table branch, so clearing the
                // logs later does not bring them back while app rows remain.
                appLockDao.insertAttempt(
                    SecurityAttemptEntity(
                        packageName = "com.google.android.apps.photos",
                        appName = "Photos",
                        timestamp = System.currentTimeMillis() - (1000 * 60 * 20), // 20 minutes ago
                        isSuccessful = false,
                        attemptType = "PIN",
                        note = "Wrong PIN entered"
                    )
                )
            } else {
                // Check if any new installed apps need inserting
                val currentPackages = currentList.map { it.packageName }.toSet()
                // Only packages missing from the stored list are inserted, so existing rows keep
                // their isLocked value; packages no longer installed are not removed here.
                val newApps = installedApps.filter { it.packageName !in currentPackages }
                if (newApps.isNotEmpty()) {
                    appLockDao.insertApps(newApps)
                }
            }
        }
    }

    /**
     * Returns unlocked entities, so lock state is never taken from the device scan itself.
     */
    private fun getDeviceInstalledApps(): List<LockedAppEntity> {
        val packageManager = context.packageManager
        val installedApps = mutableListOf<LockedAppEntity>()

        // An exception from the package manager ends the scan, but apps already gathered are kept
        // and the padding below still runs.
        try {
            val packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            for (appInfo in packages) {
                // Keep only launchable apps, excluding this app itself
                val intent = packageManager.getLaunchIntentForPackage(appInfo.packageName)
                // A non-null launch intent means the package has a launcher entry; this app's own
                // package is skipped so it never lists itself.
                if (intent != null && appInfo.packageName != context.packageName) {
                    val name = packageManager.getApplicationLabel(appInfo).toString()
                    // FLAG_SYSTEM is a bit in flags, so masking and comparing with zero tests only
                    // that bit.
                    val isSystem = (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                    
                    val category = classifyAppCategory(appInfo.packageName, name, isSystem)

                    installedApps.add(
                        LockedAppEntity(
                            packageName = appInfo.packageName,
                            appName = name,
                            isLocked = false,
                            category = category,
                            isSystemApp = isSystem
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Ignore errors
        }

        // With fewer than six apps found, add the sample apps that are not already listed
        if (installedApps.size < 6) {
            val sampleDefaults = listOf(
                LockedAppEntity("com.google.android.youtube", "YouTube", false, "PIN", 0, "MEDIA", false),
                LockedAppEntity("com.whatsapp", "WhatsApp", false, "PIN", 0, "SOCIAL", false),
                LockedAppEntity("com.google.android.apps.photos", "Photos & Gallery", false, "PIN", 0, "MEDIA", false),
                LockedAppEntity("com.android.settings", "Settings", false, "PIN", 0, "SYSTEM", true),
                LockedAppEntity("com.instagram.android", "Instagram", false, "PIN", 0, "SOCIAL", false),
                LockedAppEntity("com.android.chrome", "Google Chrome", false, "PIN", 0, "SYSTEM", false),
                LockedAppEntity("com.facebook.katana", "Facebook", false, "PIN", 0, "SOCIAL", false),
                LockedAppEntity("com.google.android.gm", "Gmail", false, "PIN", 0, "SYSTEM", false),
                LockedAppEntity("com.spotify.music", "Spotify Music", false, "PIN", 0, "MEDIA", false),
                LockedAppEntity("com.google.android.apps.messaging", "Messages", false, "PIN", 0, "SYSTEM", true),
                LockedAppEntity("com.google.android.documentsui", "Files & Storage", false, "PIN", 0, "SYSTEM", true),
                LockedAppEntity("com.android.camera2", "Camera", false, "PIN", 0, "MEDIA", true)
            )
            for (sample in sampleDefaults) {
                // Samples are matched by package name, so a real app is never duplicated; with 4
                // apps found and one matching a sample, 11 samples are added for 15 entries.
                if (installedApps.none { it.packageName == sample.packageName }) {
                    installedApps.add(sample)
                }
            }
        }

        // Lowercasing the key makes the order ignore case, so "camera" sorts before "Contacts".
        return installedApps.sortedBy { it.appName.lowercase() }
    }

    /**
     * The first matching branch wins, in the order SOCIAL, MEDIA, SYSTEM, then INSTALLED; isSystem
     * is checked only after the keyword tests, so a system app whose name contains "gallery"
     * becomes MEDIA.
     */
    private fun classifyAppCategory(pkg: String, name: String, isSystem: Boolean): String {
        // Joining package and label lets a keyword in either one match; for package "x.y.photo"
        // with label "Chat", "chat" hits first and gives SOCIAL.
        val combined = "$pkg $name".lowercase()
        return when {
            combined.contains("whatsapp") || combined.contains("facebook") || combined.contains("instagram") || 
            combined.contains("telegram") || combined.contains("twitter") || combined.contains("tiktok") ||
            combined.contains("chat") || combined.contains("social") -> "SOCIAL"
            combined.contains("youtube") || combined.contains("photo") || combined.contains("gallery") ||
            combined.contains("video") || combined.contains("music") || combined.contains("spotify") ||
            combined.contains("camera") || combined.contains("netflix") -> "MEDIA"
            isSystem || combined.contains("settings") || combined.contains("chrome") || combined.contains("gmail") ||
            combined.contains("contact") || combined.contains("file") -> "SYSTEM"
            else -> "INSTALLED"
        }
    }

    /**
     * Only the stored per-app flag changes; the global protection switch in preferences is
     * separate.
     */
    suspend fun setAppLocked(packageName: String, isLocked: Boolean) {
        appLockDao.updateLockState(packageName, isLocked)
    }

    suspend fun isAppLocked(packageName: String): Boolean {
        // While protection is off, every app reports unlocked whatever its stored flag says.
        if (!preferences.isProtectionEnabled.value) return false
        val app = appLockDao.getAppByPackage(packageName)
        // A package with no stored row counts as unlocked.
        return app?.isLocked ?: false
    }

    /**
     * The timestamp is taken when the call is made; when not given, the type is "PIN" and the
     * credential and note are empty strings.
     */
    suspend fun recordAttempt(
        packageName: String,
        appName: String,
        isSuccessful: Boolean,
        enteredCredential: String = "",
        type: String = "PIN",
        note: String = ""
    ) {
        appLockDao.insertAttempt(
            SecurityAttemptEntity(
                packageName = packageName,
                appName = appName,
                timestamp = System.currentTimeMillis(),
                isSuccessful = isSuccessful,
                enteredCredential = enteredCredential,
                attemptType = type,
                note = note
            )
        )
    }

    /**
     * Only attempt rows are deleted; app rows and their lock flags stay.
     */
    suspend fun clearLogs() {
        appLockDao.clearAttempts()
    }

    /**
     * Writes through preferences, the same object that isProtectionEnabled and isAppLocked read
     * from.
     */
    fun setProtectionEnabled(enabled: Boolean) {
        preferences.setProtectionEnabled(enabled)
    }

    /**
     * Like the protection switch, this is stored through preferences and exposed through
     * isSetupCompleted.
     */
    fun setSetupCompleted(completed: Boolean) {
        preferences.setSetupCompleted(completed)
    }
}
