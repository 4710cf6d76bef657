/*
 * Draws the alarm permission banner as a rounded yellow card, shown or hidden with animation
 * according to the view model's alarmVisibility state. Tapping the text area asks the view model
 * to open settings through the supplied callback, and tapping the close icon dismisses the banner.
 * Both paths can set the state to false, which makes AnimatedVisibility hide the card.
 */
package com.cyrazo.android.permission.alarm

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.views.CoziIcon

@Composable
fun Banner(
    permissionViewModel: PermissionViewModel,
    viewOpenSettings: () -> Unit
) {
    // Reading the State value here subscribes this composable, so changes made in
    // PermissionViewModel recompose it and animate the card in or out.
    AnimatedVisibility(permissionViewModel.alarmVisibility.value) {
        val modifier = Modifier
        // The first padding gives a 6dp margin outside the background, and the second adds 12dp of
        // space inside the border.
        CoziRow(
            modifier = modifier
                .fillMaxWidth(1.0f)
                .padding(6.dp)
                .background(Color(0xFFFFF7DD), RoundedCornerShape(8.dp))
                .border(1.dp, Color(0xFFFBF2CC), RoundedCornerShape(8.dp))
                .padding(12.dp),
        ) {
            val rowModifier = Modifier

            // Weights 9 and 1 give the text column nine tenths of the row width and the close icon
            // one tenth.
            CoziColumn(modifier = rowModifier.weight(9.0f).clickable(
                enabled = true,
                onClick = remember(permissionViewModel, viewOpenSettings) {
                    {
                        // openSettings only runs the callback on API 34 and above, so on older
                        // versions this tap does nothing.
                        permissionViewModel.openSettings(viewOpenSettings)
                    }
                }
            )) {
                CoziText(
                    text = stringResource(R.string.alarm_perm_title),
                    fontSizeRes = R.dimen.alarm_card_title,
                    color = Color.Black,
                    weight = FontWeight(590)
                )
                CoziText(
                    text = stringResource(R.string.alarm_perm_message),
                    fontSizeRes = R.dimen.alarm_card_title,
                    color = Color.Black,)
            }
            CoziIcon(
                drawableId = R.drawable.ic_close_gray_22dp,
                stringId = R.string.dismiss,
                color = Color.DarkGray,
                modifier = rowModifier.weight(1.0f).clickable(
                    enabled = true,
                    onClick = remember(permissionViewModel) {
                        { permissionViewModel.dismissBanner() }
                    })
            )
        }
    }
}
