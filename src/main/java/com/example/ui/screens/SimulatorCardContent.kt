/*
 * Draws one simulated app's card body as a centred stack: an icon tile, the app's name, then a
 * rounded badge. Every highlight colour depends on one flag that holds only when the app is locked
 * and protection is on, so a locked app with protection off looks like an unlocked one. The
 * badge's inner content is left to SimulatorSurfaceContent.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.OffWhite
import com.example.ui.theme.PureWhite
import com.example.ui.theme.PrimaryBlue
import com.example.ui.theme.PrimaryBlueLight
import com.example.ui.theme.SlateBorder
import com.example.ui.theme.TextPrimarySlate

@Composable
internal fun ColumnScope.SimulatorCardContent(
    isLocked: Boolean,
    app: SimulatedApp,
    isProtectionEnabled: State<Boolean>
) {
    // Reading the State's value here makes the card recompose when protection toggles; for
    // example, locked with protection off gives false, which keeps the white tile.
    val highlightLocked = isLocked && isProtectionEnabled.value
    Column(
        modifier = Modifier.padding(16.dp),
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center
    ) {
        // Shadow comes before clip, so the clip doesn't cut it away; clip comes before background,
        // so the fill follows the 14 dp rounded corners rather than the square bounds.
        Box(
            modifier = Modifier
                .size(52.dp)
                .shadow(2.dp, RoundedCornerShape(14.dp))
                .clip(RoundedCornerShape(14.dp))
                .background(if (highlightLocked) PrimaryBlue else PureWhite),
            contentAlignment = androidx.compose.ui.Alignment.Center
        ) {
            // The tint inverts the tile fill, white on blue or blue on white, so the glyph shows
            // in both states; the app name serves as its content description.
            Icon(
                imageVector = app.icon,
                contentDescription = app.name,
                modifier = Modifier.size(28.dp),
                tint = if (highlightLocked) PureWhite else PrimaryBlue
            )
        }
        // Gaps are 10 dp under the tile and 6 dp under the name.
        Spacer(Modifier.height(10.dp))
        Text(
            text = app.name,
            color = TextPrimarySlate,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(6.dp))

        // Only under the highlight does the badge take the light blue fill and blue border;
        // otherwise it is off-white with a slate border.
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = if (highlightLocked) PrimaryBlueLight else OffWhite,
            border = BorderStroke(0.5.dp, if (highlightLocked) PrimaryBlue else SlateBorder)
        ) {
            // This gets the raw lock flag and the state itself rather than highlightLocked, so it can
            // tell locked-but-unprotected apart.
            SimulatorSurfaceContent(isLocked, isProtectionEnabled)
        }
    }
}
