/*
 * Builds the icon buttons used by the smart-add screens: a full-width text button on a dark blue
 * rectangle, an overload that shows a tinted icon, and an add button that draws a glyph from an
 * icon font. Each one hands its click lambda straight to IconButton. Colours, sizes and strings
 * are resolved from resources when the button is composed.
 */
package com.cyrazo.android.smartadd

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.views.CoziIcon

@Composable
fun CoziIconButton(@StringRes stringRes: Int, click: () -> Unit) {
    // The background is applied after the padding, so the blue fill covers only the padded-in
    // area, not the outer margin.
    IconButton(
        onClick = click,
        modifier = Modifier
            .fillMaxWidth()
            .padding(dimensionResource(id = R.dimen.smart_add_padding))
            .background(colorResource(R.color.dark_blue_link), RectangleShape)
    ) {
        // dimensionResource gives a Dp; taking its raw number as sp turns, for example, 18dp into
        // 18.sp, so the label also scales with the user's font size setting.
        Text(
            text = stringResource(stringRes),
            color = colorResource(R.color.white),
            fontSize = dimensionResource(R.dimen.smart_add_confirmation_button).value.sp,
            fontFamily = FontFamily.SansSerif,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun CoziIconButton(@DrawableRes painterRes: Int, @StringRes stringRes: Int, @ColorRes colorRes: Int, click: () -> Unit) {
    IconButton(
        onClick = click,
    ){
        CoziIcon(
            painterRes = painterRes,
            stringRes = stringRes,
            tintColor = colorResource(colorRes)
        )
    }
}

@Composable
fun CoziAdd(txtValue: String, click: () -> Unit) {
    // Enabled whenever the text has at least one character, so an empty string disables the button
    // but a single space enables it.
    IconButton(
        onClick = click,
        enabled = (txtValue.isNotEmpty()),
        content = {
            Text(
                text = ALL_EVENT_ICON,
                fontFamily = iconFont,
                fontSize = dimensionResource(R.dimen.smart_add_item).value.sp,
            )
        }
    )
}
