/*
 * Draws a dismissible notice asking for the exact-alarm permission, shown only while the view
 * model's alarmVisibility state is true. Tapping the text goes through
 * PermissionViewModel.openSettings, which decides whether the passed settings callback runs.
 * Tapping the close icon calls dismissBanner. Both paths can clear the state, though openSettings
 * does so only on OS versions that need the permission, and AnimatedVisibility then animates the
 * banner away.
 */
@file:JvmName("PermissionBannerKt")

package com.cyrazo.android.permission

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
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
    // Reading .value during composition subscribes to the state, so any change recomposes this and
    // animates the banner in or out.
    AnimatedVisibility(permissionViewModel.alarmVisibility.value) {

        // The background and border share one shape so that their corners line up.
        val rounding = RoundedCornerShape(8.dp)
        val context = LocalContext.current

        // Padding is applied twice. The outer 6dp comes before background and border, so it spaces
        // the card from its surroundings. The inner 12dp keeps the content away from the border.
        CoziRow(
            Modifier
                .fillMaxWidth()
                .padding(6.dp)
                .background(
                    color = Color(0xFFFFF7DD),
                    shape = rounding
                )
                .border(
                    1.dp,
                    Color(0xFFFBF2CC),
                    shape = rounding
                )
                .padding(12.dp)
        ) {
            // Weights of 9 and 1 give the text column nine tenths of the row's width and the close
            // icon the rest.
            CoziColumn(
                Modifier
                    .weight(9f)
                    .clickable { permissionViewModel.openSettings(viewOpenSettings) }
            ) {
                CoziText(
                    stringResource(R.string.alarm_perm_title),
                    R.dimen.alarm_card_title,
                    color = R.color.dark_black,
                    weight = 590
                )
                CoziText(
                    stringResource(R.string.alarm_perm_message),
                    R.dimen.alarm_card_title,
                    color = R.color.dark_black,
                    weight = 400
                )
            }
            CoziIcon(
                R.drawable.ic_close_gray_22dp,
                R.string.bts_dismiss,
                R.color.dark_gray,
                Modifier
                    .weight(1f)
                    .clickable { permissionViewModel.dismissBanner() },
            )
        }
    }
}
