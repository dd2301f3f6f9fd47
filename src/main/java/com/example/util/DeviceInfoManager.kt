/*
 * Builds one DeviceSpecs snapshot per call from system services and Build constants. Memory and
 * storage byte counts are reported both as raw numbers and as formatted strings, and usedPercent
 * turns each total and available pair into a usage percentage. The object keeps no state and needs
 * only a Context.
 */
package com.example.util

import android.app.ActivityManager
import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.text.format.Formatter

/**
 * Reads the device's specs from Build, the runtime, ActivityManager, StatFs, the display metrics
 * and BatteryManager. Every call reads afresh, so a refresh shows what changed.
 */
object DeviceInfoManager {

    fun getDeviceSpecs(context: Context): DeviceSpecs {
        // getMemoryInfo fills this object in place, so its fields are valid only after the call on
        // the next line.
        val memory = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memory)
        // StatFs on the data directory measures the internal partition that holds app data, not
        // external storage.
        val storage = StatFs(Environment.getDataDirectory().path)
        // Display metrics come from the context's resources, so the width and height reflect that
        // context's current orientation.
        val metrics = context.resources.displayMetrics
        // The battery level is read as a property at call time rather than from a sticky
        // broadcast, so each snapshot has the current value.
        val battery = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager

        // Usage percentages multiply before dividing to keep integer precision. For example, 8 GB
        // total with 2 GB available gives (8 − 2) × 100 / 8 = 75. formatFileSize renders sizes
        // using the context's locale.
        return DeviceSpecs(
            // The name the user gave the device, where the system holds one.
            deviceName = Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME) ?: Build.MODEL,
            modelNumber = Build.MODEL,
            manufacturer = Build.MANUFACTURER,
            brand = Build.BRAND,
            board = Build.BOARD,
            hardware = Build.HARDWARE,
            cpuArchitecture = Build.SUPPORTED_ABIS.firstOrNull() ?: "unknown",
            cpuCores = Runtime.getRuntime().availableProcessors(),
            // The system-on-chip model is only reported from Android 12.
            processorName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else Build.HARDWARE,
            totalRamBytes = memory.totalMem,
            availableRamBytes = memory.availMem,
            ramUsagePercent = usedPercent(memory.totalMem, memory.availMem),
            totalRamFormatted = Formatter.formatFileSize(context, memory.totalMem),
            availableRamFormatted = Formatter.formatFileSize(context, memory.availMem),
            androidVersion = Build.VERSION.RELEASE,
            apiLevel = Build.VERSION.SDK_INT,
            securityPatch = Build.VERSION.SECURITY_PATCH,
            buildNumber = Build.DISPLAY,
            totalStorageFormatted = Formatter.formatFileSize(context, storage.totalBytes),
            availableStorageFormatted = Formatter.formatFileSize(context, storage.availableBytes),
            storageUsagePercent = usedPercent(storage.totalBytes, storage.availableBytes),
            screenResolution = "${metrics.widthPixels} x ${metrics.heightPixels}",
            screenDensityDpi = metrics.densityDpi,
            batteryPercent = battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY),
            isCharging = battery.isCharging
        )
    }

    // A total of 0 (nothing reported) counts as 0% used rather than dividing by zero.
    private fun usedPercent(total: Long, available: Long): Int =
        if (total > 0) ((total - available) * 100 / total).toInt() else 0
}
