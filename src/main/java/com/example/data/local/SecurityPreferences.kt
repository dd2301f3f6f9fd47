/*
 * Persists the lock's protection switch, setup flag, master PIN and security question, and exposes
 * the two flags as StateFlows. Each flow is seeded by reading the file at construction, so an
 * observer first sees the stored value and then each value a setter passes in. The PIN is read
 * back only inside verifyPin, which compares a candidate string against what was stored.
 */
package com.example.data.local

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Security settings kept in the app's private SharedPreferences, so a new instance reads back what
 * an earlier one stored. Each setter writes the file and updates its StateFlow together.
 */
class SecurityPreferences(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Protection counts as on when nothing has been stored yet, while setup counts as not
     * completed.
     */
    private val _isProtectionEnabled = MutableStateFlow(prefs.getBoolean(KEY_PROTECTION, true))
    val isProtectionEnabled: StateFlow<Boolean> = _isProtectionEnabled.asStateFlow()

    private val _isSetupCompleted = MutableStateFlow(prefs.getBoolean(KEY_SETUP_COMPLETED, false))
    val isSetupCompleted: StateFlow<Boolean> = _isSetupCompleted.asStateFlow()

    /**
     * Falls back to "PIN" both when the key is absent and when the stored value reads back as
     * null.
     */
    val lockType: StateFlow<String> = MutableStateFlow(prefs.getString(KEY_LOCK_TYPE, "PIN") ?: "PIN")

    fun setProtectionEnabled(enabled: Boolean) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a read straight after this call already sees the new value.
        prefs.edit().putBoolean(KEY_PROTECTION, enabled).apply()
        _isProtectionEnabled.value = enabled
    }

    fun setSetupCompleted(completed: Boolean) {
        prefs.edit().putBoolean(KEY_SETUP_COMPLETED, completed).apply()
        _isSetupCompleted.value = completed
    }

    fun setMasterPin(pin: String) {
        prefs.edit().putString(KEY_MASTER_PIN, pin).apply()
    }

    fun setSecurityQuestion(question: String, answer: String) {
        prefs.edit().putString(KEY_QUESTION, question).putString(KEY_ANSWER, answer).apply()
    }

    // With no PIN stored yet, nothing verifies, not even an empty string.
    fun verifyPin(pin: String): Boolean {
        val stored = prefs.getString(KEY_MASTER_PIN, null) ?: return false
        return stored == pin
    }

    private companion object {
        const val PREFS_NAME = "z_app_lock_security"
        const val KEY_PROTECTION = "protection_enabled"
        const val KEY_SETUP_COMPLETED = "setup_completed"
        const val KEY_LOCK_TYPE = "lock_type"
        const val KEY_MASTER_PIN = "master_pin"
        const val KEY_QUESTION = "security_question"
        const val KEY_ANSWER = "security_answer"
    }
}
