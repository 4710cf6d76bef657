/*
 * Supplies three Compose buttons built on IconButton, each running the click handler its caller
 * passes. One is a full-width dark-blue rectangle with centred white text; the other two show a
 * CoziIcon. One icon button takes all its resources from the caller, and the other uses fixed add
 * resources and is enabled only while some text is present.
 */
package com.cyrazo.android.compose.components.buttons

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconButton
import androidx.compose.material.Text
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
import com.cyrazo.android.compose.components.images.CoziIcon

/**
 * Padding comes before background in the modifier chain, so the blue fill is drawn inside the
 * padding and the padded margin stays uncoloured.
 */
@Composable
fun CoziButton(@StringRes stringRes: Int, click: () -> Unit) = IconButton(
    onClick = click,
    modifier = Modifier
        .fillMaxWidth()
        .padding(dimensionResource(R.dimen.smart_add_padding))
        .background(
            color = colorResource(
                id = R.color.dark_blue_link
            ), shape = RectangleShape
        )
) {
    // The font size is read as a dimension and its number reused as sp, so a 16dp dimension
    // becomes 16sp.
    Text(
        text = stringResource(stringRes),
        color = colorResource(
            id = R.color.white
        ),
        fontSize = dimensionResource(R.dimen.smart_add_confirmation_button).value.sp,
        fontFamily = FontFamily.SansSerif,
        textAlign = TextAlign.Center
    )
}

/**
 * All three resource ids go unchanged to CoziIcon, so the caller picks the image, text and colour.
 */
@Composable
fun CoziIconButton(
    @DrawableRes painterRes: Int,
    @StringRes stringRes: Int,
    @ColorRes colorRes: Int,
    click: () -> Unit
) = IconButton(
    onClick = click
) {
    CoziIcon(
        painterRes = painterRes,
        stringRes = stringRes,
        colorRes = colorRes
    )
}

/**
 * The button is enabled only while txtValue is non-empty: an empty string disables it, but a
 * single space enables it.
 */
@Composable
fun CoziAdd(txtValue: String, click: () -> Unit) = IconButton(
    onClick = click,
    enabled = txtValue.isNotEmpty()
) { CoziIcon(painterRes = R.drawable.ic_add, stringRes = R.string.smart_add, colorRes = R.color.white) }
