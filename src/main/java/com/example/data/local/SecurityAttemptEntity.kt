package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One unlock attempt. id 0 lets the database assign the next id; enteredCredential stays empty
 * unless the caller records what was typed.
 */
@Entity(tableName = "security_attempts")
data class SecurityAttemptEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val packageName: String,
    val appName: String,
    val timestamp: Long = System.currentTimeMillis(),
    val isSuccessful: Boolean,
    val enteredCredential: String = "",
    val attemptType: String = "PIN",
    val note: String = ""
)
