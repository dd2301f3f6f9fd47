/*
 * Shows a scrolling column of device facts taken from the view model's deviceSpecs flow, and
 * recomposes whenever that flow emits a new snapshot. The header's Refresh button calls
 * refreshDeviceSpecs. Each group is a SpecGroup call with label and value pairs. Values that are
 * not text, such as core count, API level and percentages, are turned into strings here before
 * being passed in.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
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
import com.example.ui.AppLockViewModel
import com.example.ui.theme.OffWhite
import com.example.ui.theme.PrimaryBlue
import com.example.ui.theme.PureWhite
import com.example.ui.theme.TextPrimarySlate
import com.example.ui.theme.TextSecondarySlate

/**
 * The device's specs in the groups of DeviceSpecs; Refresh reads them again.
 */
@Composable
fun DeviceSpecsScreen(viewModel: AppLockViewModel) {
    val specs by viewModel.deviceSpecs.collectAsStateWithLifecycle()
    // verticalScroll comes before padding, so the padding scrolls with the content instead of
    // staying fixed at the edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(OffWhite)
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
            .testTag("specs_screen"),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "Device specs",
                color = TextPrimarySlate,
                fontWeight = FontWeight.Bold,
                fontSize = 20.sp,
                modifier = Modifier.weight(1f)
            )
            // The button only asks the view model to read again; values on screen change when
            // deviceSpecs emits.
            OutlinedButton(onClick = viewModel::refreshDeviceSpecs, modifier = Modifier.testTag("specs_refresh")) {
                Icon(Icons.Default.Refresh, contentDescription = null, tint = PrimaryBlue)
                Spacer(Modifier.width(6.dp))
                Text("Refresh", color = PrimaryBlue)
            }
        }
        // Labels also become test tags through SpecGroup, so renaming Device name would change its
        // tag from spec_device_name.
        SpecGroup(
            "Device Identity",
            "Device name" to specs.deviceName,
            "Model" to specs.modelNumber,
            "Manufacturer" to specs.manufacturer,
            "Brand" to specs.brand,
            "Board" to specs.board,
            "Hardware" to specs.hardware
        )
        SpecGroup(
            "Processor",
            "Architecture" to specs.cpuArchitecture,
            "Cores" to specs.cpuCores.toString(),
            "Processor" to specs.processorName
        )
        // Percentages are printed as given with % appended, so a ramUsagePercent of 42 shows 42%;
        // no rounding happens here.
        SpecGroup(
            "Memory",
            "Total RAM" to specs.totalRamFormatted,
            "Available RAM" to specs.availableRamFormatted,
            "RAM in use" to "${specs.ramUsagePercent}%"
        )
        SpecGroup(
            "OS Info",
            "Android version" to specs.androidVersion,
            "API level" to specs.apiLevel.toString(),
            "Security patch" to specs.securityPatch,
            "Build number" to specs.buildNumber
        )
        SpecGroup(
            "Storage",
            "Total storage" to specs.totalStorageFormatted,
            "Available storage" to specs.availableStorageFormatted,
            "Storage in use" to "${specs.storageUsagePercent}%"
        )
        SpecGroup(
            "Screen",
            "Resolution" to specs.screenResolution,
            "Density" to "${specs.screenDensityDpi} dpi"
        )
        // isCharging is shown as Yes or No rather than true or false.
        SpecGroup(
            "Battery",
            "Battery level" to "${specs.batteryPercent}%",
            "Charging" to if (specs.isCharging) "Yes" else "No"
        )
    }
}

/**
 * One titled card of label and value rows; each value is tagged "spec_" plus its label in snake
 * case, so "API level" becomes "spec_api_level".
 */
@Composable
private fun SpecGroup(title: String, vararg rows: Pair<String, String>) {
    Card(colors = CardDefaults.cardColors(containerColor = PureWhite)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, color = PrimaryBlue, fontWeight = FontWeight.Bold, fontSize = 15.sp)
            // Rows keep their vararg order. Each label takes the remaining width with weight 1,
            // which pushes every value to the right edge.
            rows.forEach { (label, value) ->
                Row(Modifier.fillMaxWidth()) {
                    Text(label, color = TextSecondarySlate, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    // Only spaces are replaced, so "RAM in use" becomes spec_ram_in_use and any
                    // other punctuation stays as is. Labels must stay unique across all groups, or
                    // two values would share a tag.
                    Text(
                        text = value,
                        color = TextPrimarySlate,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.testTag("spec_" + label.lowercase().replace(' ', '_'))
                    )
                }
            }
        }
    }
}
