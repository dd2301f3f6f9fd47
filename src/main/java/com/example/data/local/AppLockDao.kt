/*
 * Declares the Room queries over both tables: list and count queries return Flows that emit again
 * whenever their table changes, while suspend calls run one-shot reads and writes.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AppLockDao {
    // ==================== LOCKED APPS ====================

    @Query("SELECT * FROM locked_apps ORDER BY isSystemApp ASC, appName ASC")
    fun getAllApps(): Flow<List<LockedAppEntity>>

    /**
     * Filters on isLocked = 1, the same test getLockedAppsList and getLockedAppsCount use, so all
     * three report the same set.
     */
    @Query("SELECT * FROM locked_apps WHERE isLocked = 1 ORDER BY appName ASC")
    fun getLockedApps(): Flow<List<LockedAppEntity>>

    @Query("SELECT * FROM locked_apps WHERE isLocked = 1")
    suspend fun getLockedAppsList(): List<LockedAppEntity>

    @Query("SELECT * FROM locked_apps WHERE packageName = :packageName LIMIT 1")
    suspend fun getAppByPackage(packageName: String): LockedAppEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertApps(apps: List<LockedAppEntity>)

    /**
     * REPLACE removes any row with the same packageName and inserts this one, so every column is
     * overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateApp(app: LockedAppEntity)

    /**
     * Changes only isLocked and lockedAt; an unknown package matches no row and nothing is
     * inserted.
     */
    @Query("UPDATE locked_apps SET isLocked = :isLocked, lockedAt = :timestamp WHERE packageName = :packageName")
    suspend fun updateLockState(packageName: String, isLocked: Boolean, timestamp: Long = System.currentTimeMillis())

    @Query("SELECT COUNT(*) FROM locked_apps WHERE isLocked = 1")
    fun getLockedAppsCount(): Flow<Int>

    // ==================== SECURITY ATTEMPTS ====================

    @Query("SELECT * FROM security_attempts ORDER BY timestamp DESC")
    fun getAllAttempts(): Flow<List<SecurityAttemptEntity>>

    /**
     * Newest first; with the default 50, a table of 120 attempts emits only the latest 50.
     */
    @Query("SELECT * FROM security_attempts ORDER BY timestamp DESC LIMIT :limit")
    fun getRecentAttempts(limit: Int = 50): Flow<List<SecurityAttemptEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAttempt(attempt: SecurityAttemptEntity)

    @Query("DELETE FROM security_attempts")
    suspend fun clearAttempts()

    @Query("SELECT COUNT(*) FROM security_attempts")
    fun getAttemptCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM security_attempts WHERE isSuccessful = 0")
    fun getFailedAttemptCount(): Flow<Int>
}
