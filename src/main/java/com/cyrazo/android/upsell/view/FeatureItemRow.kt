/*
 * Draws one row of the upsell comparison table: the feature text, a free-tier icon and a shaded
 * gold-tier cell. Weights of 3:1:1 give the text three fifths of the width and each tier column
 * one fifth. A gray divider tops the row.
 */
package com.cyrazo.android.upsell.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrazo.android.R
import com.cyrazo.android.upsell.model.UpsellItem

/**
 * background is a color resource id passed to colorResource, not a color value. isGold is not read
 * here, so the gold cell shows a check for every item.
 */
@Composable
fun FeatureItemRow(item: UpsellItem, background: Int) {
    Box {
        Divider(color = colorResource(R.color.divider_gray), thickness = 2.dp)
        // IntrinsicSize.Min makes the row as tall as its tallest child, which lets the gold cell's
        // fillMaxHeight stretch its background over exactly the row's height.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = item.description,
                modifier = Modifier
                    .weight(3f)
                    .padding(horizontal = 0.dp, vertical = 15.dp),
                fontFamily = FontFamily.SansSerif,
                style = TextStyle(
                    fontWeight = FontWeight.Normal,
                    fontSize = 14.sp,
                    lineHeight = 14.sp
                ),
                color = colorResource(R.color.neutral_black)
            )
            // Free items get the blue check and all others a gray lock.
            Image(
                painter = painterResource(id = if (item.isFree) R.drawable.ic_check_blue_20dp else R.drawable.lock_gray),
                contentDescription = null, modifier =
                Modifier
                    .weight(1f)
                    .padding(horizontal = 0.dp, vertical = 15.dp)
            )
            Box(
                modifier = Modifier
                    .background(colorResource(background))
                    .fillMaxHeight()
                    .align(Alignment.CenterVertically)
                    .weight(1f)
            ) {
                // The outer divider lies beneath the Row, so the gold cell's background can paint
                // over it. This lighter divider redraws the line at the top of that cell.
                Divider(color = Color.Gray.copy(alpha = 0.25f), thickness = 2.dp)
                Image(
                    painter = painterResource(id = R.drawable.ic_check_blue_20dp),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.Center)
                )
            }
        }

    }
}
