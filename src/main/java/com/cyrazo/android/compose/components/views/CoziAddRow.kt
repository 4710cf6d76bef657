/*
 * Renders a tappable row with an add icon and a label, built on CoziButton, and uses the same
 * description string for the button and for the visible text.
 */
package com.cyrazo.android.compose.components.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.MealPlanningNewRecipeTint

@Composable
fun CoziAddRow(
    description: String,
    onClick: () -> Unit
) {
    CoziButton(description = description, onClick = onClick) {
        // The icon's contentDescription is null because the description is already passed to the
        // button and shown as text, so it is not repeated.
        Image(
            painter = painterResource(id = R.drawable.new_recipe_icon),
            contentDescription = null,
            modifier = Modifier.padding(end = 10.dp)
        )
        // FontWeight(590) falls between Medium (500) and SemiBold (600).
        CoziText(
            text = description,
            fontSizeRes = R.dimen.text_size_17,
            color = MealPlanningNewRecipeTint,
            weight = FontWeight(590)
        )
    }
}
