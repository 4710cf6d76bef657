/*
 * Builds the welcome screen shown to a newly added family member during onboarding. Inside a
 * vertical animation and a background image, it stacks a welcome image personalised with the new
 * user's name, a scrollable headline and a get-started prompt above a pulsing button. The caller
 * supplies the name and the navigation callback, which is passed straight to that button. The
 * preview renders the screen with a sample name and a no-op callback.
 */
package com.cyrazo.android.onboarding.familymember.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.cyrazo.android.compose.components.animations.AnimateVertical
import com.cyrazo.android.compose.components.buttons.PulsingButton
import com.cyrazo.android.compose.components.layouts.CoziAutoScrollableColumn
import com.cyrazo.android.compose.components.layouts.CoziColumnWithBackground
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.onboarding.shared.OnboardingWelcomeImage
import com.cyrazo.android.onboarding.shared.OnboardingWelcomeType

@Composable
internal fun FamilyMemberWelcomeScreen(
    nameOfNewUser: String,
    navigateToIntro: () -> Unit,
) {
    AnimateVertical {
        CoziColumnWithBackground(imageRes = R.drawable.magic_link_bkg) {
            OnboardingWelcomeImage(OnboardingWelcomeType.FAMILY_MEMBER, nameOfNewUser)

            // Organized calendar block
            val horizontalPadding = dimensionResource(id = R.dimen.dimen_size_24dp)
            // The 24dp dimension pads the headline horizontally here and vertically on the text
            // below, so the gap is the same on all four sides.
            CoziAutoScrollableColumn(
                1,
                modifier = Modifier.padding(horizontal = horizontalPadding),
            ) {
                CoziText(
                    modifier = Modifier.padding(vertical = horizontalPadding),
                    text = stringResource(id = R.string.onboarding_organized_calendar),
                    fontSizeRes = R.dimen.text_size_20,
                    color = Color.White,
                    weight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
            }

            // Get started
            Column(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // One shared padding value sizes both spacers, so the button sits with equal space
                // above and below.
                val padding = dimensionResource(id = R.dimen.padding)
                CoziText(
                    text = stringResource(id = R.string.onboarding_get_started),
                    fontSizeRes = R.dimen.text_size_17,
                    color = Color.White,
                )
                Spacer(modifier = Modifier.height(padding))
                // navigateToIntro is handed to the button unchanged; this screen adds no
                // navigation logic of its own.
                PulsingButton(navigateToIntro)
                Spacer(modifier = Modifier.height(padding))
            }
        }
    }
}

@Preview
@Composable
fun PreviewWelcome() {
    // The empty lambda means the button does nothing in the preview.
    FamilyMemberWelcomeScreen("Steve II", {})
}
