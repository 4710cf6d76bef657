/*
 * Builds the header row of a feature comparison table in Compose. The row holds a bold features
 * title, a centered free label and a colored column cap that shows a gold upsell image. The caller
 * supplies the outer modifier and the cap's background as a color resource ID. The preview renders
 * the row with side padding and a beige cap.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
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
 * background must be a color resource ID, not a color value, because the Box resolves it through
 * colorResource.
 */
@Composable
fun FeatureTitlesRow(
    modifier: Modifier,
    background: Int
) {
    // IntrinsicSize.Min sizes the row to its tallest child, so the Box's fillMaxHeight stretches
    // the cap to the text height plus its 16dp vertical padding rather than to all available
    // height.
    Row(
        modifier = modifier
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weights of 3:1:1 split the width into five parts, so on a 300dp row this title gets
        // 180dp and each of the other two columns gets 60dp.
        Text(
            modifier = Modifier
                .weight(3f)
                .padding(vertical = 16.dp),
            text = stringResource(R.string.features),
            style = TextStyle(
                color = colorResource(R.color.neutral_black),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp),
            fontFamily = FontFamily.SansSerif,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 16.dp),
            text = stringResource(R.string.free),
            style = TextStyle(
                color = colorResource(R.color.neutral_black),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 14.sp),
            fontFamily = FontFamily.SansSerif,
            overflow = TextOverflow.Ellipsis
        )
        // Only the top corners are rounded, by 3dp. clip comes before background so that the fill
        // follows the rounded shape.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clip(RoundedCornerShape(
                    topStart = 3.dp,
                    topEnd = 3.dp,
                    bottomEnd = 0.dp,
                    bottomStart = 0.dp
                ))
                .background(colorResource(background))
                ){
            Image(
                modifier = Modifier.align(alignment = Alignment.Center),
                painter = painterResource(R.drawable.inline_gold_upsell_plain),
                contentDescription = "")
        }
    }
}

@Preview(showBackground = true)
@Composable
fun FeatureTitlesRowPreview(){
    FeatureTitlesRow(Modifier.padding(start = 20.dp, end = 20.dp), R.color.neutral_beige)
}
