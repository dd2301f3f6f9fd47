/*
 * Declares the Room database over the locked-app and security-attempt tables and gives out one
 * shared instance through getInstance, built lazily under a lock.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Main Database for the application.
 */
@Database(
    entities = [LockedAppEntity::class, SecurityAttemptEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun appLockDao(): AppLockDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // The volatile read lets later calls skip the lock and return the cached instance.
            return INSTANCE ?: synchronized(this) {
                // With no migrations defined, a version change drops and recreates the tables,
                // losing stored data.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "z_app_lock_db"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
