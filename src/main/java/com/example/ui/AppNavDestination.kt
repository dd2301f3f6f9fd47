/*
 * Lists the screens the view model navigates between, each with its display title.
 */
package com.example.ui

enum class AppNavDestination(val title: String) {
    DASHBOARD("Dashboard"),
    SIMULATOR("Simulator"),
    ACTIVITY_LOGS("Activity Logs"),
    DEVICE_SPECS("Device Specs"),
    SETTINGS("Settings & Privacy")
}
