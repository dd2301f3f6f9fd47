package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.example.ui.AppLockViewModel

/**
 * Launcher activity; the whole UI is MainAppHost.
 */
class MainActivity : ComponentActivity() {
    private val viewModel: AppLockViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MainAppHost(viewModel) }
    }
}
