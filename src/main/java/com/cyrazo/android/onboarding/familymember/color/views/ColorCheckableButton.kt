/*
 * Renders one color choice as a tappable button holding an attendee swatch in that color, the
 * color's name, and a green check whose display follows checked. The caller owns checked and
 * changes it via onClick.
 */
package com.cyrazo.android.onboarding.familymember.color.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.animations.CoziAnimation
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.texts.CoziText

@Composable
fun ColorCheckableButton(
    colorName: String,
    color: Int,
    checked: Boolean,
    onClick: () -> Unit,
) {
    // Both descriptions take colorName as a format argument, so a checked "Red" button gets the
    // checked wording filled in with "Red".
    CoziButton(
        onClick = onClick,
        description =  stringResource(
            id = if (checked)
                R.string.onboarding_color_button_checked_cdesc
            else
                R.string.onboarding_color_button_unchecked_cdesc,
            colorName
        )
    ) {
        CoziAttendee(color = color)
        // weight needs a Row or Column receiver; with it, the name takes the space the swatch and
        // check leave.
        CoziText(
            text = colorName,
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = dimensionResource(id = R.dimen.dimen_size_8dp),
                    end = dimensionResource(id = R.dimen.padding)
                ),
            fontSizeRes = R.dimen.text_size_17,
        )
        // The check image has no content description because the button description already
        // announces the state.
        CoziAnimation(
            show = checked,
            content = { 
                Image(
                    imageVector = ImageVector.vectorResource(
                        id = R.drawable.green_check
                    ),
                    contentDescription = null
                )
            }
        )
    }
}
