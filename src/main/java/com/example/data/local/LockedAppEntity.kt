/*
 * One row of locked_apps per packageName, the primary key; defaults give an unlocked, non-system
 * app stamped with its creation time.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "locked_apps")
data class LockedAppEntity(
    @PrimaryKey
    val packageName: String,
    val appName: String,
    val isLocked: Boolean = false,
    val lockType: String = "PIN",
    val lockedAt: Long = System.currentTimeMillis(),
    val category: String = "INSTALLED",
    val isSystemApp: Boolean = false
)
