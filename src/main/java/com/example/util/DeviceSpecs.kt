package com.example.util

/**
 * Container for all device specification data
 */
data class DeviceSpecs(
    // Device Identity
    val deviceName: String,
    val modelNumber: String,
    val manufacturer: String,
    val brand: String,
    val board: String,
    val hardware: String,
    // Processor
    val cpuArchitecture: String,
    val cpuCores: Int,
    val processorName: String,
    // Memory
    val totalRamBytes: Long,
    val availableRamBytes: Long,
    val ramUsagePercent: Int,
    val totalRamFormatted: String,
    val availableRamFormatted: String,
    // OS Info
    val androidVersion: String,
    val apiLevel: Int,
    val securityPatch: String,
    val buildNumber: String,
    // Storage
    val totalStorageFormatted: String,
    val availableStorageFormatted: String,
    val storageUsagePercent: Int,
    // Screen
    val screenResolution: String,
    val screenDensityDpi: Int,
    // Battery
    val batteryPercent: Int,
    val isCharging: Boolean
)
