/*
 * Drives the launched activity through a Compose rule. It polls the semantics tree until the
 * bottom navigation and at least one app row appear, then walks every root's unmerged tree to
 * print its text. Finally it draws every window onto one bitmap and writes it as a PNG. The output
 * folder comes from the screenshot.dir system property, with target/screenshots as the default.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start on this machine, where Robolectric stands in for the device: launches
 * MainActivity from the manifest (so AppLockApplication runs first), waits out the splash, prints
 * the text on screen and saves a picture of it to target/screenshots/start.png. Not a test: its
 * name keeps it out of the test run, and the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
class AppLauncher {
    /**
     * The rule launches MainActivity before start runs and gives access to both the Compose tree
     * and the activity.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Each wait polls for up to 10 seconds and throws, ending the run, if the condition never
        // holds.
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("main_bottom_nav").fetchSemanticsNodes().isNotEmpty() }
        // The app list loads in the background; wait for its first row.
        rule.waitUntil(10_000) { rule.onAllNodes(isAppRow).fetchSemanticsNodes().isNotEmpty() }

        println("== App Lock: the first screen ==")
        // The unmerged tree is used so text inside merged buttons and cards is printed node by
        // node. Every root is visited because a shown dialog forms a root of its own.
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { root ->
            texts(root).forEach { println(it) }
        }

        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The windows are drawn on the UI thread, where view drawing has to happen.
        rule.runOnUiThread {
            val canvas = Canvas(bitmap)
            // Every window in order, so a dialog above the activity shows too.
            WindowManagerGlobal.getInstance().windowViews.forEach { window ->
                val at = IntArray(2).also { window.getLocationOnScreen(it) }
                canvas.save()
                // Each window is shifted to its on-screen position, and save and restore undo the
                // shift before the next window is drawn.
                canvas.translate(at[0].toFloat(), at[1].toFloat())
                window.draw(canvas)
                canvas.restore()
            }
        }
        val out = File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png")
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${out.absolutePath} ==")
    }

    /**
     * Matches any node whose test tag starts with lock_switch_, which marks an app row in the
     * list.
     */
    private val isAppRow = SemanticsMatcher("an app's lock switch") {
        it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("lock_switch_") == true
    }

    /**
     * Depth-first traversal: a node's own text comes before its children's, so the printout
     * follows tree order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { texts(it) }
}
