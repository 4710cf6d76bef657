/*
 * Small Compose building blocks: resource-based tinted icons, a teal arrow, bordered boxes for
 * time grids, a square spacer and an embedded web page. CoziIcon turns drawable and string
 * resource ids into a painter and content description, and CoziBlueArrow reuses it. TimeMarker and
 * CoziHourBox share the same border width and gray border color resources. None of these functions
 * hold state.
 */
package com.cyrazo.android.compose.components.views

import android.webkit.WebView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.ui.theme.DarkTeal

/**
 *
 * This file contains common views
 *
 * Those could be
 * 1. Icons built from a drawable and a content description
 * 2. Specific parts built from this icons, colors
 * 3. Separators
 * 4. Web pages
 *
 */
@Composable
fun CoziIcon(
    @DrawableRes drawableId: Int,
    @StringRes stringId: Int,
    color: Color,
    modifier: Modifier = Modifier,
    alpha: Float = 1f
) {
    // The alpha argument replaces the color's alpha channel through copy rather than multiplying
    // it, so alpha 0.5 on any color gives a half-transparent tint.
    Icon(
        painter = painterResource(id = drawableId),
        contentDescription = stringResource(id = stringId),
        tint = color.copy(alpha = alpha),
        modifier = modifier
    )
}

@Composable
fun CoziBlueArrow(contentDescriptionId: Int) {
    // Padding is added only on the end side, leaving space after the arrow and none before it.
    CoziIcon(
        R.drawable.bluearrow, contentDescriptionId,
        DarkTeal, modifier = Modifier.padding(
            end = dimensionResource(
                id = R.dimen
                    .smart_add_input_arrow_right
            )
        )
    )
}

@Composable
fun TimeMarker(topPadding: Int) {
    // topPadding is read as dp, so 48 gives a 48.dp gap above the marker box.
    CoziRow(modifier = Modifier
        .fillMaxWidth(1f)
        .padding(top = topPadding.dp)
    ) {
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.three_day_box_height_default))
            .border(
                dimensionResource(R.dimen.three_day_box_border_width),
                colorResource(R.color.gray_border),
                RectangleShape
            )
        )
    }
}

@Composable
fun CoziHourBox(filled: Boolean) {
    // Border comes before background in the chain, so the fill is drawn first and the gray border
    // over it; fillMaxSize takes the cell's size from its parent's constraints.
    Box(
        modifier = Modifier
            .fillMaxSize(1f)
            .border(
                dimensionResource(R.dimen.three_day_box_border_width),
                colorResource(R.color.gray_border),
                RectangleShape
            )
            .background(
                colorResource(if (filled) R.color.gray_fill else R.color.white),
                RectangleShape
            )
    ) {}
}

@Composable
fun CoziPadding() {
    // size sets both width and height to the footer dimension, giving an empty square.
    Box(
        Modifier
            .size(dimensionResource(id = R.dimen.smart_add_input_footer))
    )
}

@Composable
fun CoziWebView(url: String) {
    // The factory runs only when the view is first created and no update block is given, so the
    // url is loaded once and a later url value is not reloaded.
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                loadUrl(url)
            }
        }
    )
}
