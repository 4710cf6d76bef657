/*
 * Draws one line of an upsell comparison table: the feature's description, an icon for the free
 * column, and an always-checked icon in a tinted column. FeatureItemRow reads only description and
 * isFree from the item. The caller supplies the tint as a color resource id, so rows given the
 * same id form one highlighted column.
 */
package com.cyrazo.android.purchase.upsell.shared.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrazo.android.R
import com.cyrazo.android.purchase.upsell.sale.model.UpsellItem

/**
 * backgroundColorRes must be a color resource id. It is resolved with colorResource and paints
 * only the last column.
 */
@Composable
fun FeatureItemRow(item: UpsellItem, backgroundColorRes: Int) {
    Box {
        // Drawn first in the Box, so it sits at the top edge behind the Row and separates this row
        // from the one above.
        HorizontalDivider(
            thickness = 2.dp,
            color = colorResource(id = R.color.divider_gray)
        )

        // IntrinsicSize.Min makes the row as tall as its tallest child's minimum height, usually
        // the wrapped text, which gives the last Box's fillMaxHeight a bounded height to fill.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Weights 3, 1 and 1 split the row's width as 3/5 to the text and 1/5 to each icon
            // column; for example, 300dp gives 180, 60 and 60.
            Text(
                modifier = Modifier
                    .weight(3f)
                    .padding(horizontal = 0.dp, vertical = 15.dp),
                text = stringResource(item.description), //actual item copy here
                color = colorResource(R.color.neutral_black),
                fontFamily = FontFamily.SansSerif,
                style = TextStyle(
                    fontSize = 14.sp,
                    lineHeight = 14.sp,
                    fontWeight = FontWeight(400)
                )
            )

            // Free features show a check and others a lock, with the same weight and padding so
            // the columns line up across rows.
            if (item.isFree) {
                Image(
                    painter = painterResource(id = R.drawable.ic_check_blue_20dp),
                    contentDescription = null, // no content description for decorative
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 0.dp, vertical = 15.dp)
                )
            } else {
                Image(
                    painter = painterResource(id = R.drawable.lock_gray),
                    contentDescription = null, // no content description for decorative
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 0.dp, vertical = 15.dp)
                )
            }

            // fillMaxHeight stretches the tint over the full row height, so the tinted cells of
            // stacked rows join into one band.
            Box(
                modifier = Modifier
                    .background(colorResource(backgroundColorRes))
                    .fillMaxHeight()
                    .align(Alignment.CenterVertically)
                    .weight(1f)
            ) {
                // A fainter divider inside the tinted cell, drawn over its background.
                HorizontalDivider(
                    thickness = 2.dp,
                    color = Color.Gray.copy(alpha = 0.25f)
                )
                // Shown for every item, free or not.
                Image(
                    painter = painterResource(id = R.drawable.ic_check_blue_20dp),
                    contentDescription = null, // no content description for decorative
                    modifier = Modifier
                        .align(Alignment.Center)
                )
            }
        }
    }
}
