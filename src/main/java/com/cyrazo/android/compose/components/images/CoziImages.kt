/*
 * Turns drawable, string and color resource ids into a tinted Material icon, and builds a fixed
 * arrow icon on top of it.
 */
package com.cyrazo.android.compose.components.images

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.cyrazo.android.R

/**
 * Every id is resolved during composition, so each must name an existing resource of the stated
 * type.
 */
@Composable
fun CoziIcon(
    @DrawableRes painterRes: Int,
    @StringRes stringRes: Int,
    @ColorRes colorRes: Int,
    modifier: Modifier = Modifier
) {
    // The color resource is applied as a tint over the painter's own colors.
    Icon(
        painter = painterResource(painterRes),
        contentDescription = stringResource(stringRes),
        modifier = modifier,
        tint = colorResource(id = colorRes),
    )
}

@Composable
fun CoziBlueArrow(
    @StringRes stringRes: Int,
){
    // Only the description varies per caller; the arrow takes its end padding from a dimension
    // resource.
    CoziIcon(
        painterRes = R.drawable.bluearrow,
        stringRes = stringRes,
        colorRes = R.color.dark_teal,
        modifier = Modifier
            .padding(end = dimensionResource(id = R.dimen.smart_add_input_arrow_right)),
    )
}
