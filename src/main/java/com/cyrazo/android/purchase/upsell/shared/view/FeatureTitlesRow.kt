/*
 * Draws a header row of three columns: a bold left-aligned label, a bold centred label, and a
 * tinted cell holding a centred image. The column widths split 3:1:1 by weight. The caller passes
 * the outer modifier and a colour resource id that fills the third cell. The preview renders it
 * 360dp wide with 20dp padding on each side.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrazo.android.R

/**
 * `color` is a colour resource id, not an ARGB value, because it is resolved through
 * `colorResource`.
 */
@Composable
fun FeatureTitlesRow(modifier: Modifier, color: Int) {
    // `IntrinsicSize.Min` gives the row a fixed height taken from its tallest child, so the Box's
    // `fillMaxHeight` below has a bounded height to match. `Arrangement.End` has no visible effect
    // here, because the weights take up the full width.
    Row(
        modifier = modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With weights 3, 1 and 1, the preview's 320dp inner width gives this label 192dp. Long
        // text is cut off with an ellipsis.
        Text(
            modifier = Modifier
                .weight(3F)
                .padding(vertical = 16.dp),
            text = stringResource(R.string.features),
            fontFamily = FontFamily.SansSerif,
            fontSize = 15.sp,
            lineHeight = 14.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            style = TextStyle(
                color = colorResource(R.color.neutral_black)
            )
        )

        // This label takes one fifth of the width, which is 64dp in the preview, and centres its
        // text in that space.
        Text(
            modifier = Modifier
                .weight(1F)
                .padding(vertical = 16.dp),
            text = stringResource(R.string.free),
            fontFamily = FontFamily.SansSerif,
            fontSize = 15.sp,
            lineHeight = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            style = TextStyle(
                color = colorResource(R.color.neutral_black)
            )
        )


        // Only the top corners are rounded, and the bottom edge stays square. The background is
        // drawn after clipping, so the tint keeps the rounded shape.
        Box(
            modifier = Modifier
                .weight(1F)
                .fillMaxHeight()
                .clip(
                    RoundedCornerShape(
                        topStart = 3.dp,
                        topEnd = 3.dp,
                        bottomStart = 0.dp,
                        bottomEnd = 0.dp
                    )
                )
                .background(colorResource(color)),
            contentAlignment = Alignment.TopStart,
        ) {
            // `align(Alignment.Center)` overrides the Box's `TopStart` content alignment for this
            // image.
            Image(
                modifier = Modifier.align(Alignment.Center),
                painter = painterResource(id = R.drawable.inline_gold_upsell_plain),
                contentDescription = "",
            )
        }
    }
}

@Composable
@Preview(name = "upsell", showBackground = true, widthDp = 360)
fun FeatureTitlesRowPreview() {
    // The preview passes a colour resource id, as the `color` parameter requires.
    FeatureTitlesRow(
        modifier = Modifier.padding(start = 20.dp, end = 20.dp),
        color = R.color.neutral_beige
    )
}
