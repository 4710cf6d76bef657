/*
 * Renders the account-holder onboarding intro over a petal background and reveals content step by
 * step as the caller-supplied itemsShown count grows. About half a second after it enters
 * composition, it calls showNextItem once to start the sequence. The scrollable column of intro
 * items gets the same callback, along with the measured column width. Once itemsShown reaches the
 * BUTTON_SETUP ordinal, an animated setup button appears, and its click hands control to
 * navigateToFamily.
 */
package com.cyrazo.android.onboarding.accountholder.intro

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.animations.CoziAnimation
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.layouts.CoziAutoScrollableColumn
import com.cyrazo.android.compose.components.layouts.CoziColumnWithBackground
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.onboarding.accountholder.intro.enums.ShownType

import kotlinx.coroutines.delay

@Composable
fun OnboardingIntroScreen(
    itemsShown: Int,
    nameOfNewUser: String,
    showNextItem: () -> Unit,
    navigateToFamily: () -> Unit
) {
    CoziColumnWithBackground(
        imageRes = R.drawable.cozi_petals,
        contentPadding = PaddingValues(horizontal = dimensionResource(id = R.dimen.dimen_size_24dp)),
    ) {
        // Holds the width in pixels of the scrollable column and is saved across recreation. It
        // stays 0 until the first layout pass reports a size, so the items must cope with a zero
        // width.
        var userIconWidth by rememberSaveable { mutableIntStateOf(0) }

        // The effect is keyed on Unit, so recomposition does not restart it. It runs once each
        // time this screen enters composition, waits ONBOARDING_VIEW_DELAY (500 ms), then advances
        // the count, for example from 0 to 1.
        LaunchedEffect(Unit) {
            delay(ONBOARDING_VIEW_DELAY)
            showNextItem()
        }

        CoziAutoScrollableColumn(
            itemsShown = itemsShown,
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned {
                    // This is reported after each layout, so the stored width follows size changes
                    // such as rotation.
                    userIconWidth = it.size.width
                },
        ) {
            OnboardingIntroItems(
                itemsShown,
                showNextItem,
                nameOfNewUser,
                userIconWidth
            )
        }

        // The comparison is greater-or-equal, so every count from the BUTTON_SETUP ordinal onward
        // keeps the button visible.
        CoziAnimation(
            show = itemsShown >= ShownType.BUTTON_SETUP.ordinal,
        ) {
            val setUpFamilyText = stringResource(id = R.string.onboarding_intro_setup)
            CoziButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = dimensionResource(id = R.dimen.intro_bottom_padding)),
                onClick = navigateToFamily,
                containerColor = DarkTeal,
                description = setUpFamilyText,
                content = {
                    CoziText(
                        text = setUpFamilyText,
                        fontSizeRes = R.dimen.text_size_17,
                        color = Color.White
                    )
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.onboarding_arrow),
                        contentDescription = stringResource(id = R.string.button_confirm_forward),
                        modifier = Modifier.padding(start = dimensionResource(id = R.dimen.intro_arrow_padding)),
                        tint = Color.White
                    )
                }
            )
        }
    }
}

private const val USER_ICON_DELAY = 100L
/**
 * Derived from USER_ICON_DELAY: 100 ms × 5 = 500 ms before the first item is revealed.
 */
const val ONBOARDING_VIEW_DELAY = USER_ICON_DELAY * 5L
