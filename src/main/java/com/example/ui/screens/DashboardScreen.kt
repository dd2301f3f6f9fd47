/*
 * Builds the app-locking dashboard from view model flows, and every control writes back through a
 * view model call rather than local state. The search field and category chips set searchQuery and
 * selectedCategory, and the list below shows whatever filteredApps emits. Each row's switch
 * reports the requested lock state together with that row's package name. ProtectionSwitchRow is
 * shared with the settings screen, and its tag parameter keeps their switches apart in tests.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.local.LockedAppEntity
import com.example.ui.AppLockViewModel
import com.example.ui.theme.AlertRed
import com.example.ui.theme.OffWhite
import com.example.ui.theme.PrimaryBlue
import com.example.ui.theme.PureWhite
import com.example.ui.theme.TextPrimarySlate
import com.example.ui.theme.TextSecondarySlate

// The filters the view model understands: ALL, LOCKED, or an app category.
private val categories = listOf("ALL", "LOCKED", "SOCIAL", "MEDIA", "SYSTEM", "INSTALLED")

/**
 * Protection status, the locked count, search, category filter and the filtered apps with a lock
 * switch each. Lock all and Unlock all act on the filtered list only.
 */
@Composable
fun DashboardScreen(viewModel: AppLockViewModel) {
    val isProtectionEnabled by viewModel.isProtectionEnabled.collectAsStateWithLifecycle()
    val lockedAppsCount by viewModel.lockedAppsCount.collectAsStateWithLifecycle()
    // The text field shows this value, not local state, so each keystroke goes through
    // setSearchQuery and appears in the field only after the flow emits it back.
    val searchQuery by viewModel.searchQuery.collectAsStateWithLifecycle()
    val selectedCategory by viewModel.selectedCategory.collectAsStateWithLifecycle()
    val apps by viewModel.filteredApps.collectAsStateWithLifecycle()

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(OffWhite)
            .testTag("dashboard_screen"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            Card(colors = CardDefaults.cardColors(containerColor = PureWhite)) {
                // The method reference sends the switch's new checked value straight to
                // toggleProtection; the row keeps no state of its own.
                ProtectionSwitchRow(isProtectionEnabled, viewModel::toggleProtection, "protection_switch")
                // Comes from its own flow rather than from counting the rows below.
                Text(
                    text = "$lockedAppsCount apps locked",
                    color = TextSecondarySlate,
                    fontSize = 13.sp,
                    modifier = Modifier
                        .padding(start = 16.dp, bottom = 16.dp)
                        .testTag("locked_count")
                )
            }
        }
        item {
            OutlinedTextField(
                value = searchQuery,
                onValueChange = viewModel::setSearchQuery,
                placeholder = { Text("Search apps") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("search_field")
            )
        }
        item {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Chip tags are the lowercased labels, so LOCKED is tagged category_locked.
                // Selection is an exact string comparison, so a chip lights up only when
                // selectedCategory holds the same uppercase value.
                categories.forEach { category ->
                    FilterChip(
                        selected = selectedCategory == category,
                        onClick = { viewModel.setSelectedCategory(category) },
                        label = { Text(category, fontSize = 12.sp) },
                        modifier = Modifier.testTag("category_${category.lowercase()}")
                    )
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = viewModel::lockAllApps, modifier = Modifier.testTag("lock_all")) {
                    Text("Lock all", color = PrimaryBlue)
                }
                OutlinedButton(onClick = viewModel::unlockAllApps, modifier = Modifier.testTag("unlock_all")) {
                    Text("Unlock all", color = TextSecondarySlate)
                }
            }
        }
        // The four items above are always emitted, so an empty result still leaves the search
        // field and chips on screen to widen the filter again.
        if (apps.isEmpty()) {
            item {
                Text(
                    text = "No apps match the search and filter",
                    color = TextSecondarySlate,
                    modifier = Modifier.testTag("no_apps")
                )
            }
        }
        // Package names must be unique within filteredApps, because LazyColumn rejects duplicate
        // keys. Each lambda captures its own app, so a switch always reports the new state for
        // that row's package.
        items(apps, key = { it.packageName }) { app ->
            AppLockRow(app, onLockChange = { viewModel.toggleAppLock(app.packageName, it) })
        }
    }
}

/**
 * Protection on/off with its switch; the dashboard and settings both show it.
 */
@Composable
internal fun ProtectionSwitchRow(isEnabled: Boolean, onToggle: (Boolean) -> Unit, tag: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text("App protection", color = TextPrimarySlate, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            // Both the wording and its color follow isEnabled: blue when on, red when off.
            Text(
                text = if (isEnabled) "On: locked apps ask for the PIN" else "Off: every app opens freely",
                color = if (isEnabled) PrimaryBlue else AlertRed,
                fontSize = 13.sp
            )
        }
        // The tag comes from the caller so that each screen reusing this row can give its switch a
        // distinct test tag.
        Switch(
            checked = isEnabled,
            onCheckedChange = onToggle,
            colors = SwitchDefaults.colors(checkedTrackColor = PrimaryBlue),
            modifier = Modifier.testTag(tag)
        )
    }
}

@Composable
private fun AppLockRow(app: LockedAppEntity, onLockChange: (Boolean) -> Unit) {
    Card(colors = CardDefaults.cardColors(containerColor = PureWhite)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon, tint and switch all read app.isLocked, so after a toggle the row changes only
            // once filteredApps emits the updated entity.
            Icon(
                imageVector = if (app.isLocked) Icons.Default.Lock else Icons.Default.LockOpen,
                contentDescription = null,
                tint = if (app.isLocked) PrimaryBlue else TextSecondarySlate
            )
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(app.appName, color = TextPrimarySlate, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                Text(app.category, color = TextSecondarySlate, fontSize = 12.sp)
            }
            Switch(
                checked = app.isLocked,
                onCheckedChange = onLockChange,
                colors = SwitchDefaults.colors(checkedTrackColor = PrimaryBlue),
                modifier = Modifier.testTag("lock_switch_${app.packageName}")
            )
        }
    }
}
