/*
 * Backs an app-lock UI by exposing navigation, search and category filter state as StateFlows and
 * passing user actions on to the repository. The filtered app list is recomputed from the
 * repository's app flow whenever the query or category changes. Lock-all and unlock-all act on
 * whatever that list currently holds. Counts and logs are shared only while collected, and stay
 * active for five seconds after the last collector leaves. Setup and PIN changes call the
 * repository's preferences directly, while database writes run in viewModelScope coroutines.
 */
package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.AppLockApplication
import com.example.data.local.LockedAppEntity
import com.example.data.local.SecurityAttemptEntity
import com.example.data.repository.AppLockRepository
import com.example.util.DeviceInfoManager
import com.example.util.DeviceSpecs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AppLockViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Uses the application's shared repository when the Application is an AppLockApplication;
     * otherwise it builds a separate repository from the plain Application.
     */
    val repository: AppLockRepository =
        (application as? AppLockApplication)?.repository ?: AppLockRepository(application)

    private val _currentDestination = MutableStateFlow(AppNavDestination.DASHBOARD)
    val currentDestination: StateFlow<AppNavDestination> = _currentDestination.asStateFlow()

    // Search query and filter configuration
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _selectedCategory = MutableStateFlow("ALL") // ALL, LOCKED or an app category
    val selectedCategory: StateFlow<String> = _selectedCategory.asStateFlow()

    // Device Specs State
    private val _deviceSpecs = MutableStateFlow(DeviceInfoManager.getDeviceSpecs(application))
    /**
     * Specs are read once at construction and change only when refreshDeviceSpecs is called.
     */
    val deviceSpecs: StateFlow<DeviceSpecs> = _deviceSpecs.asStateFlow()

    // Global Protection state
    val isProtectionEnabled: StateFlow<Boolean> = repository.isProtectionEnabled

    // Is Onboarding/Setup Wizard ever completed
    val isSetupCompleted: StateFlow<Boolean> = repository.isSetupCompleted

    // Counts and attempt logs
    val lockedAppsCount: StateFlow<Int> = repository.lockedAppsCount
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * Holds an empty list until the repository emits; the upstream keeps running for 5000 ms after
     * the last subscriber leaves, so a resubscribe within that window reuses it.
     */
    val allAttempts: StateFlow<List<SecurityAttemptEntity>> = repository.allAttempts
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val failedAttemptsCount: StateFlow<Int> = repository.failedAttemptsCount
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val totalAttemptsCount: StateFlow<Int> = repository.totalAttemptsCount
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    // Filtered apps list matching the search and category
    val filteredApps: StateFlow<List<LockedAppEntity>> = combine(
        repository.allApps,
        _searchQuery,
        _selectedCategory
    ) { apps, query, category ->
        apps.filter { app ->
            val matchesQuery = query.isEmpty() ||
                    app.appName.contains(query, ignoreCase = true) ||
                    app.packageName.contains(query, ignoreCase = true)

            // The category comparison runs for every value, so "Games" keeps an app whose category
            // is "games", and "LOCKED" also keeps an app whose category is literally "locked".
            val matchesCategory = category == "ALL" ||
                    (category == "LOCKED" && app.isLocked) ||
                    app.category.equals(category, ignoreCase = true)

            // Both checks must pass: query "cam" with category "LOCKED" keeps only locked apps
            // whose name or package contains "cam" in any case.
            matchesQuery && matchesCategory
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun navigateTo(destination: AppNavDestination) {
        _currentDestination.value = destination
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setSelectedCategory(category: String) {
        _selectedCategory.value = category
    }

    fun toggleProtection(enabled: Boolean) {
        repository.setProtectionEnabled(enabled)
    }

    fun toggleAppLock(packageName: String, isLocked: Boolean) {
        viewModelScope.launch {
            repository.setAppLocked(packageName, isLocked)
        }
    }

    fun lockAllApps() {
        viewModelScope.launch {
            // Acts on the snapshot held at launch time; with no collector this may still be the
            // initial empty list, and then nothing is changed. The calls run one after another in
            // a single coroutine.
            filteredApps.value.forEach { app ->
                repository.setAppLocked(app.packageName, true)
            }
        }
    }

    fun unlockAllApps() {
        viewModelScope.launch {
            filteredApps.value.forEach { app ->
                repository.setAppLocked(app.packageName, false)
            }
        }
    }

    fun refreshDeviceSpecs() {
        _deviceSpecs.value = DeviceInfoManager.getDeviceSpecs(getApplication<Application>())
    }

    fun clearAttemptLogs() {
        viewModelScope.launch {
            repository.clearLogs()
        }
    }

    // Wizard setup completion
    fun completeSetupWizard(pin: String, question: String, answer: String) {
        // The PIN and question are stored before the completed flag is set, so within this call
        // the flag follows the credentials.
        repository.preferences.setMasterPin(pin)
        repository.preferences.setSecurityQuestion(question, answer)
        repository.setSetupCompleted(true)
    }

    // Changes the master PIN only if the old PIN verifies
    fun changePin(oldPin: String, newPin: String): Boolean {
        // Returns false and leaves the stored PIN untouched when the old PIN fails verification.
        if (repository.preferences.verifyPin(oldPin)) {
            repository.preferences.setMasterPin(newPin)
            return true
        }
        return false
    }

    /**
     * Defaults are an empty credential, type "PIN" and an empty note; the write is launched
     * asynchronously, so this returns before the attempt is stored.
     */
    fun recordAttempt(packageName: String, appName: String, isSuccess: Boolean, credential: String = "", type: String = "PIN", note: String = "") {
        viewModelScope.launch {
            repository.recordAttempt(packageName, appName, isSuccess, credential, type, note)
        }
    }
}
