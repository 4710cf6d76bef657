/*
 * Renders the screen shown when a magic sign-in link has expired: a background image, the
 * family-member welcome image, two centred white headlines in an auto-scrolling column, and a
 * final message above a pulsing button. The button is the only way out, and it invokes the
 * caller's exitScreen lambda. The screen keeps no state of its own and takes all its text and
 * sizes from resources.
 */
package com.cyrazo.android.deeplink.magiclink

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.PulsingButton
import com.cyrazo.android.compose.components.layouts.CoziAutoScrollableColumn
import com.cyrazo.android.compose.components.layouts.CoziColumnWithBackground
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.onboarding.shared.OnboardingWelcomeImage
import com.cyrazo.android.onboarding.shared.OnboardingWelcomeType

/**
 * Passed to CoziAutoScrollableColumn as its item count, and it equals the two CoziText items
 * placed in that column below.
 */
private const val COLUMN_ITEM_COUNT = 2

@Composable
fun MagicLinkExpireScreen(exitScreen: () -> Unit) {
    Scaffold { paddingValues ->
        CoziColumnWithBackground(
            imageRes = R.drawable.magic_link_bkg,
            contentPadding = paddingValues
        ) {
            // show welcome to cozi
            OnboardingWelcomeImage(
                welcomeType = OnboardingWelcomeType.FAMILY_MEMBER,
                nameOfNewUser = "",
            )

            // One 24dp value serves as the column's side inset and as the gap around the
            // headlines. The first text is padded above and below and the second only below, so a
            // single gap separates them.
            val dimenPadding = dimensionResource(R.dimen.dimen_size_24dp)

            // descriptive text
            CoziAutoScrollableColumn(
                COLUMN_ITEM_COUNT,
                Modifier.padding(horizontal = dimenPadding),
            ) {
                CoziText(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = dimenPadding),
                    text = stringResource(R.string.ml_tv_le1),
                    fontSizeRes = R.dimen.text_size_20,
                    color = Color.White,
                    weight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
                CoziText(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = dimenPadding),
                    text = stringResource(R.string.ml_tv_le2),
                    fontSizeRes = R.dimen.text_size_20,
                    color = Color.White,
                    weight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
            // This sits below the scrolling headlines rather than inside them, so the message and
            // button are not among the scrolled items.
            Column(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val dimenButtonPadding = dimensionResource(R.dimen.padding)
                CoziText(
                    text = stringResource(R.string.ml_tv_le3),
                    fontSizeRes = R.dimen.text_size_17,
                    color = Color.White,
                )
                // The same spacing goes above and below the button, separating it from the message
                // and from the bottom of this column.
                Spacer(modifier = Modifier.height(dimenButtonPadding))

                // Clicking runs exitScreen as given, and the screen does no navigation itself. The
                // preview passes an empty lambda, so the button does nothing there.
                PulsingButton(onClick = exitScreen)
                Spacer(modifier = Modifier.height(dimenButtonPadding))
            }
        }
    }
}

@Preview(
    device = "spec:width=411dp,height=891dp",
    showSystemUi = true,
    showBackground = true
)
@Composable
fun PreviewMagicLinkExpireScreen() {
    MagicLinkExpireScreen({})
}
