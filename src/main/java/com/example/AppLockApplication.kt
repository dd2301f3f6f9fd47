package com.example

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.example.data.repository.AppLockRepository

/**
 * Application class that creates the shared repository and the
 * notification channel on startup.
 */
class AppLockApplication : Application() {

    /**
     * Assigned in onCreate; reading it earlier throws because it is lateinit.
     */
    lateinit var repository: AppLockRepository
        private set

    override fun onCreate() {
        super.onCreate()
        // instance is set before the repository is built, so instance.repository is not usable
        // until onCreate returns.
        instance = this
        
        // Initialize data components directly
        repository = AppLockRepository(this)

        // Notification channel for the background protection service
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        // NotificationChannel exists only from API 26; older versions need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "App Lock Protection",
                NotificationManager.IMPORTANCE_LOW // Low importance avoids intrusive sound/pop-up
            ).apply {
                description = "Background protection service status"
                setShowBadge(false)
            }
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            manager?.createNotificationChannel(channel)
        }
    }

    companion object {
        lateinit var instance: AppLockApplication
            private set

        /**
         * Changing this id creates a separate channel; the old channel keeps its user settings.
         */
        const val CHANNEL_ID = "z_app_lock_service_channel"
    }
}
