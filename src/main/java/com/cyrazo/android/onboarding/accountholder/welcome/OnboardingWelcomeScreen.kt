/*
 * Builds the account-holder welcome screen: an onboarding dialog, an animated welcome image, then
 * a list of two-line quotes revealed one after another, and finally a forward arrow. All state
 * comes in through welcomeState and every change goes out through the callbacks, so nothing here
 * changes state itself. Quotes appear only while showDialog is false. Each reveal reports its
 * index through onMadeQuoteVisible, and the next quote appears only once the caller raises
 * quotesShown in response.
 */
package com.cyrazo.android.onboarding.accountholder.welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.animations.AnimateType
import com.cyrazo.android.compose.components.animations.AnimateVertical
import com.cyrazo.android.compose.components.animations.CoziAnimation
import com.cyrazo.android.compose.components.layouts.CoziColumnWithBackground
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.onboarding.shared.OnboardingWelcomeImage
import com.cyrazo.android.onboarding.shared.OnboardingWelcomeType
import com.cyrazo.data.util.isOdd

/**
 * nameOfNewUser goes only to the welcome image, and the four dialog callbacks are passed unchanged
 * to OnboardingDialog.
 */
@Composable
fun OnboardingWelcomeScreen(
    welcomeState: WelcomeState,
    nameOfNewUser: String,
    onSelectedRadioButton: (radioButton: Int) -> Unit,
    onUpdateOtherOption: (newText: String) -> Unit,
    onConfirmedOption: () -> Unit,
    onDismiss: () -> Unit,
    onMadeQuoteVisible: (quoteIndex: Int) -> Unit,
    navigateToIntro: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        OnboardingDialog(
            welcomeState,
            onSelectedRadioButton,
            onUpdateOtherOption,
            onConfirmedOption,
            onDismiss,
        )

        AnimateVertical {
            OnboardingWelcomeImage(OnboardingWelcomeType.ACCOUNT_HOLDER, nameOfNewUser)
        }

        CoziColumnWithBackground(
            imageRes = R.drawable.cozi_petals,
            contentPadding = PaddingValues(dimensionResource(id = R.dimen.dimen_size_24dp)),
        ) {
            val quotes = stringArrayResource(R.array.onboarding_quotes)
            // A quote that is not shown is reported as visible when its turn comes, so the count moves on.
            LaunchedEffect(welcomeState.showDialog, welcomeState.quotesShown) {
                // getOrNull returns null once quotesShown reaches the array size, so after the
                // last quote the effect does nothing.
                val next = quotes.getOrNull(welcomeState.quotesShown)
                // With quotes ["A\nB", "C", "D\nE"] and quotesShown 1, next is "C", which splits
                // into one line, so index 1 is reported at once; if quotesShown then moves to 2,
                // "D\nE" animates in.
                if (!welcomeState.showDialog && next != null && next.split('\n').size != 2) {
                    onMadeQuoteVisible(welcomeState.quotesShown)
                }
            }
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(47.dp),
            ) {
                // forEachIndexed keeps the index into the full array, so item positions and
                // quotesShown use the same numbering even when some quotes are left out.
                quotes.forEachIndexed { index, quote ->
                    // Only quotes made of exactly two lines are shown
                    val quoteLines = quote.split('\n')
                    if (quoteLines.size == 2) {
                        item {
                            // show is true for every two-line quote at or before quotesShown, so
                            // earlier quotes stay visible while later ones wait. Even indexes
                            // slide one way and odd ones the other, counting skipped quotes too.
                            // onComplete reports this quote's index when its animation finishes.
                            CoziAnimation(
                                show = !welcomeState.showDialog && index <= welcomeState.quotesShown,
                                type = if (!index.isOdd()) AnimateType.SLIDE_RIGHT else AnimateType.SLIDE_LEFT,
                                onComplete = { onMadeQuoteVisible(index) },
                            ) {
                                CoziText(
                                    text = quoteLines[0],
                                    fontSizeRes = R.dimen.text_size_17,
                                )
                                CoziText(
                                    text = quoteLines[1],
                                    color = Color.DarkGray,
                                    fontSizeRes = R.dimen.text_size_17,
                                )
                            }
                        }
                    }
                }
            }

            // Compares against the full array size, skipped quotes included, so the arrow appears
            // only after every quote, shown or not, has been counted; with three quotes it needs
            // quotesShown == 3.
            CoziAnimation(
                show = welcomeState.quotesShown == quotes.size,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            ) {
                // The arrow has no content description, and a tap goes straight to
                // navigateToIntro.
                IconButton(onClick = navigateToIntro) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                        contentDescription = null,
                    )
                }
            }
        }
    }
}
