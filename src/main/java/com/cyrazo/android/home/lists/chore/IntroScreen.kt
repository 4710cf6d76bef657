/*
 * Draws the chores intro screen: a full-width decorative background image, with a centered column
 * of icon, title, intro text and a "get started" button stacked on top of it. The screen holds no
 * state. Its only output is the caller's ctaGetStarted callback, which the button fires on each
 * tap.
 */
package com.cyrazo.android.home.lists.chore

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.BetaTitle
import com.cyrazo.android.compose.components.texts.CoziText

/**
 * Renders with a no-op callback, so tapping the button in the preview does nothing.
 */
@Preview
@Composable
fun IntroScreenPreview() {
    IntroScreen { }
}

@Composable
fun IntroScreen(ctaGetStarted: () -> Unit) {
    // Box stacks its children in order, so the image is drawn first and the column is layered over
    // it, both anchored at the top-start corner.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
    ) {
        // FillWidth scales the drawable to the available width while keeping its aspect ratio. The
        // null description marks it as decorative for accessibility.
        Image(
            painter = painterResource(id = R.drawable.ic_chores_background),
            contentDescription = null,
            contentScale = ContentScale.FillWidth,
            modifier = Modifier.fillMaxWidth()
        )
        // With no size modifier the column wraps its children, so vertical centering only has an
        // effect if it gets more height than they need.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
        ) {
            // Color.Unspecified turns off tinting, so the drawable keeps its own colors instead of
            // taking the content color.
            Icon(
                painter = painterResource(id = R.drawable.ic_toiletries),
                contentDescription = null,
                tint = Color.Unspecified,
                modifier = Modifier
                    .padding(top = 26.dp)
                    .fillMaxWidth(),
            )
            BetaTitle(
                titleId = R.string.chores,
                weight = FontWeight.SemiBold,
                titleSize = R.dimen.text_size_20,
                modifier = Modifier.padding(top = dimensionResource(id = R.dimen.dimen_size_12dp))
            )
            // The 60dp start and end padding matches the button below, so the text and the button
            // share the same width.
            CoziText(
                modifier = Modifier
                    .padding(
                        top = dimensionResource(id = R.dimen.dimen_size_15dp),
                        start = 60.dp,
                        end = 60.dp
                    )
                    .fillMaxWidth(),
                text = stringResource(id = R.string.chore_intro_content),
                fontSizeRes = R.dimen.text_size_17,
                weight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                color = Color.Black
            )
            // Padding comes after fillMaxWidth, so the button fills the width and is then inset by
            // 60dp on each side.
            Button(
                onClick = ctaGetStarted,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = dimensionResource(id = R.dimen.dimen_size_15dp),
                        start = 60.dp,
                        end = 60.dp
                    ),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(id = R.color.dark_teal)
                )
            ) {
                // Bold weight sets the label apart from the normal-weight intro text above it.
                Text(
                    text = stringResource(id = R.string.get_started),
                    style = TextStyle(fontWeight = FontWeight.Bold)
                )
            }
        }
    }

}
