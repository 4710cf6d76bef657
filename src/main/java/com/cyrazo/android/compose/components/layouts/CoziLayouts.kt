/*
 * Thin Compose wrappers around Column, Row and TopAppBar that fix the app's default spacing and
 * alignment. CoziScreen wraps its content in AppTheme and a full-size white CoziColumn that can
 * scroll vertically. CoziTipRow and CoziErrorRow both build on CoziRow. CoziErrorRow sets its
 * warning icon's height from the same text-size resources its label text uses.
 */
package com.cyrazo.android.compose.components.layouts

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.texts.spCalculator
import com.cyrazo.android.compose.components.views.CoziIcon
import com.cyrazo.android.compose.ui.theme.AppTheme
import com.cyrazo.android.compose.ui.theme.Error

@Composable
fun CoziScreen(
        verticallyScrollable: Boolean = true,
        content: @Composable ColumnScope.() -> Unit) {
    AppTheme {
        // The scroll modifier is appended after fillMaxSize and background. rememberScrollState
        // keeps the scroll position across recompositions.
        var modifier = Modifier.fillMaxSize().background(colorResource(R.color.white))
        CoziColumn(modifier = if (verticallyScrollable) {
            modifier.verticalScroll(rememberScrollState())
        } else {
            modifier
        }, content = content)
    }
}

@Composable
fun CoziBar(
    content: @Composable RowScope.() -> Unit,
    color: Int) {
    // The bar height comes from a dimension resource, and the heading semantics let accessibility
    // services treat the bar as a heading.
    val modifier = Modifier
        .height(dimensionResource(R.dimen.smart_add_header_height))
        .semantics { heading() }

    // Color(Int) reads color as a packed ARGB value, so callers must pass a resolved color rather
    // than a resource id.
    TopAppBar(
        modifier = modifier,
        backgroundColor = Color(color),
        content = content)
}

@Composable
fun CoziRow(
    modifier: Modifier = Modifier,
    horizontal: Arrangement.Horizontal = Arrangement.spacedBy(0.dp),
    vertical: Alignment.Vertical = Alignment.CenterVertically,
    content: @Composable RowScope.() -> Unit) {
    Row (modifier = modifier,
        horizontalArrangement = horizontal,
        verticalAlignment = vertical,
        content = content)
}

@Composable
fun CoziColumn(
    modifier: Modifier = Modifier,
    horizontal: Alignment.Horizontal = Alignment.Start,
    vertical: Arrangement.Vertical = Arrangement.spacedBy(0.dp),
    content: @Composable ColumnScope.() -> Unit) {
    Column(modifier = modifier,
        verticalArrangement = vertical,
        horizontalAlignment = horizontal,
        content = content)
}

@Composable
fun CoziTipRow(topAligned: Boolean, content: @Composable RowScope.() -> Unit) {
    // Both branches align children to the top. topAligned only decides the bottom padding: true
    // gives none, false adds smart_add_input_padding below the row.
    if (topAligned) {
        CoziRow(vertical = Alignment.Top, content = content)
    } else {
        CoziRow(modifier = Modifier.padding(bottom = dimensionResource(R.dimen.smart_add_input_padding)),
            vertical = Alignment.Top,
            content = content)
    }
}

@Composable
fun CoziErrorRow(stringRes: Int = R.string.header_error, modifier: Modifier = Modifier) {
    val label = stringResource(id = stringRes)
    // clearAndSetSemantics drops the semantics of the icon and text inside the row, so
    // accessibility services get only this one description.
    CoziRow(modifier = modifier
        .clearAndSetSemantics { contentDescription = label }
        , horizontal = Arrangement.spacedBy(4.dp)) {
        val density = LocalDensity.current
        val textSize = dimensionResource(R.dimen.text_size_13)
        val sp = density.spCalculator(textSize, dimensionResource(R.dimen.text_default_max_size))
        // The computed sp value is rounded to whole pixels and turned back into dp, so the icon's
        // height is a whole number of pixels matching the label's text size.
        val size = with(density) { sp.sp.roundToPx().toDp() }

        CoziIcon(drawableId = R.drawable.ic_warning_orange_24dp, stringId = R.string.header_error, Error, modifier = Modifier.height(size))
        if (stringRes != R.string.header_error) { // We have other text, description should be visual only
            CoziText(text = label, fontSizeRes = R.dimen.text_size_13, color = Error)
        }
    }
}
