/*
 * Draws the last onboarding step: a scrolling list with the event summary and a prompt to add
 * another event, above a progress view with two buttons. Both buttons call finishOnboarding with
 * the event's start time. Only the Boolean differs: true for the primary button and false for the
 * secondary one.
 */
package com.cyrazo.android.onboarding.accountholder.confirmation.views

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziColumnWithBackground
import com.cyrazo.android.compose.components.progress.CoziProgressElevatedView
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.onboarding.accountholder.confirmation.ConfirmationState
import com.cyrazo.android.onboarding.accountholder.shared.enums.OnboardingStep

@Composable
fun OnboardingConfirmationScreen(
    confirmationState: ConfirmationState,
    finishOnboarding: (Long, Boolean) -> Unit
){
    CoziColumnWithBackground(imageRes = R.drawable.cozi_petals) {
        // Weight 1f gives the list only the height left after the progress view below it, so the
        // buttons stay in view while the list scrolls.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(weight = 1f)
                .padding(
                    horizontal = dimensionResource(R.dimen.padding),
                    vertical = 0.dp
                )
        ){
            item{
                OnboardingEventDetailsView(confirmationState)
            }

            item{
                CoziText(
                    modifier = Modifier.padding(start = 0.dp, top = 10.dp, end = 0.dp, bottom = 34.dp),
                    text = stringResource(id = R.string.onboarding_confirmation_add_another),
                    fontSizeRes = R.dimen.text_size_17,
                    textAlign = TextAlign.Center,
                )
            }
        }
        // The step count is the number of OnboardingStep entries and the current step is
        // Confirmation's ordinal, so adding or reordering entries moves this position. For
        // example, if Confirmation is the last of five entries, currentStep is 4 and countOfSteps
        // is 5.
        CoziProgressElevatedView(
            countOfSteps = OnboardingStep.entries.size,
            currentStep = OnboardingStep.Confirmation.ordinal,
            secondaryButtonDescription = stringResource(R.string.onboarding_confirmation_calendar_button_cdesc),
            secondaryButtonAction = {
                finishOnboarding(confirmationState.confirmation.startDateTime, false)
            },
            primaryButtonDescription = stringResource(R.string.onboarding_confirmation_event_button_cdesc),
            primaryButtonAction = {
                finishOnboarding(confirmationState.confirmation.startDateTime, true)
            }
        )
    }
}
