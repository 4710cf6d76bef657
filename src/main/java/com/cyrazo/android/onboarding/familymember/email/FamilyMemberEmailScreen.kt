/*
 * Draws the email step of family-member onboarding as a stateless screen: everything it shows
 * comes from one EmailScreenUIState, and every user action leaves through one of three callbacks.
 * Text edits and snackbar dismissal become EmailUpdateEvent values sent to updateState, while
 * goBack and completeSetup handle navigation. The email's warning type decides both the message
 * under the input and whether Continue can be pressed. The preview functions at the end render
 * fixed states so each branch can be seen without a running flow.
 */
package com.cyrazo.android.onboarding.familymember.email

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziLoading
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.dialogs.CoziSnackbar
import com.cyrazo.android.compose.components.layouts.CoziColumnWithBackground
import com.cyrazo.android.compose.components.progress.CoziProgressElevatedView
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.inputs.CoziAccessibleInputWithWarning
import com.cyrazo.android.compose.theme.CoziTheme
import com.cyrazo.android.onboarding.accountholder.sheet.shared.enums.EmailWarningType
import com.cyrazo.android.onboarding.familymember.shared.FamilyMemberOnboardingStep

/**
 * Holds no state of its own, so the caller must feed each EmailUpdateEvent back into a new
 * emailScreenUIState for anything on screen to change; the same state object drives the spinner,
 * the warning text, the snackbar and the Continue button.
 */
@Composable
fun FamilyMemberEmailScreen(
    emailScreenUIState: EmailScreenUIState,
    updateState: (EmailUpdateEvent) -> Unit,
    goBack: () -> Unit,
    completeSetup: () -> Unit,
) {
    CoziColumnWithBackground(imageRes = R.drawable.cozi_large_top_right_petals) {

        // The early return leaves the background lambda before anything else is composed, so while
        // the spinner shows there is no back button, input or progress view, and neither goBack
        // nor completeSetup can be triggered.
        if (emailScreenUIState.showSpinner) {
            CoziLoading()
            return@CoziColumnWithBackground
        }

        CoziButton(
            onClick = goBack,
            description = stringResource(R.string.back),
            contentPadding = PaddingValues(0.dp),
            content = { CoziText(text = stringResource(R.string.back), fontSizeRes = R.dimen.text_size_17, color = CoziTheme.colors.header) },
        )

        // weight(1f) gives this Box the space left over in the parent after the back button and
        // progress view, which keeps the progress view at the bottom; because a Box stacks its
        // children, the snackbar declared after the Column is drawn over the form rather than
        // below it.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = dimensionResource(id = R.dimen.padding)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // One spacing value is reused as the gap under the heading and under the
                // explanation text.
                val itemPadding = dimensionResource(id = R.dimen.dimen_size_12dp)
                CoziText(
                    text = stringResource(id = R.string.onboarding_change_email),
                    fontSizeRes = R.dimen.text_size_22,
                    weight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(bottom = itemPadding),
                )

                ElevatedCard(
                    modifier = Modifier,
                ) {
                    // Maps the warning to a string resource, or to null when there is nothing to
                    // show; being exhaustive over the enum, a new EmailWarningType entry will not
                    // compile until it is handled here.
                    val errorMessageId = when (emailScreenUIState.emailWarningType) {
                        EmailWarningType.INVALID -> {
                            R.string.message_bad_email
                        }
                        EmailWarningType.DUPLICATE -> {
                            R.string.onboarding_duplicate_email_error
                        }
                        EmailWarningType.NONE -> {
                            // Empty message
                            null
                        }
                    }

                    // The field's text is read from emailScreenUIState.email and each edit is
                    // reported as an EmailEvent, so the screen never keeps its own copy of what
                    // was typed.
                    CoziAccessibleInputWithWarning(
                        errorRes = errorMessageId,
                        enabled = true,
                        hint = stringResource(R.string.label_username),
                        input = emailScreenUIState.email,
                        backgroundColor = Color.White,
                        textColor = Color.DarkGray,
                        onInputChanged = { updateState(EmailUpdateEvent.EmailEvent(it)) },
                        keyboardType = KeyboardType.Email,
                    )
                }

                // Explanatory copy sits outside the card with horizontal padding matching the
                // column, so it lines up inside the card's edges.
                CoziText(
                    text = stringResource(R.string.onboarding_email_explanation),
                    modifier = Modifier.padding(
                        start = dimensionResource(id = R.dimen.padding),
                        top = dimensionResource(id = R.dimen.dimen_size_8dp),
                        end = dimensionResource(id = R.dimen.padding),
                        bottom = itemPadding,
                    ),
                    fontSizeRes = R.dimen.text_size_13,
                )
            }

            // Display an error message when saving fails
            CoziSnackbar(
                visible = emailScreenUIState.showSaveError,
                message = stringResource(R.string.meal_planner_error_save_changes),
                action = { updateState(EmailUpdateEvent.DismissSaveError) },
            )
        }

        // Continue is enabled only while emailWarningType is NONE; passing null for primaryButtonAction
        // disables it, so an INVALID or DUPLICATE warning blocks completeSetup. The page count is
        // the number of FamilyMemberOnboardingStep entries and the index is Email's ordinal, so
        // reordering or adding enum entries moves this screen's position in the progress
        // indicator.
        CoziProgressElevatedView(
            countOfSteps = enumValues<FamilyMemberOnboardingStep>().size,
            currentStep = FamilyMemberOnboardingStep.Email.ordinal,
            primaryButtonDescription = stringResource(R.string.button_continue),
            primaryButtonAction = if (emailScreenUIState.emailWarningType == EmailWarningType.NONE) completeSetup else null,
        )
    }
}

/**
 * Previews
 */
@PreviewLightDark
@Composable
fun PreviewEmail() {
    // Valid-looking email with default warning and flags, showing the normal form with Continue
    // enabled.
    val emailScreenUIState = EmailScreenUIState(
        email = "sample.user@mail.example",
    )
    FamilyMemberEmailScreen(
        emailScreenUIState = emailScreenUIState,
        updateState = {},
        goBack = {},
        completeSetup = {},
    )
}

/**
 * An address with no domain under an INVALID warning shows the bad-email message and a Continue
 * button with no action.
 */
@PreviewLightDark
@Composable
fun PreviewInvalidEmail() {
    val emailScreenUIState = EmailScreenUIState(
        email = "sample.user",
        emailWarningType = EmailWarningType.INVALID,
    )
    FamilyMemberEmailScreen(
        emailScreenUIState = emailScreenUIState,
        updateState = {},
        goBack = {},
        completeSetup = {},
    )
}

@PreviewLightDark
@Composable
fun PreviewEmptyEmail() {
    // Only the warning is set, so the input keeps the state's default email while the INVALID
    // message and disabled Continue appear.
    val emailScreenUIState = EmailScreenUIState(
        emailWarningType = EmailWarningType.INVALID,
    )
    FamilyMemberEmailScreen(
        emailScreenUIState = emailScreenUIState,
        updateState = {},
        goBack = {},
        completeSetup = {},
    )
}

@PreviewLightDark
@Composable
fun PreviewEmailSaving() {
    // showSpinner alone is enough to hide the whole form, even though an email is set.
    val emailScreenUIState = EmailScreenUIState(
        email = "other.user@mail.example",
        showSpinner = true,
    )
    FamilyMemberEmailScreen(
        emailScreenUIState = emailScreenUIState,
        updateState = {},
        goBack = {},
        completeSetup = {},
    )
}

@PreviewLightDark
@Composable
fun PreviewEmailSaveError() {
    // A save error with warning NONE shows the snackbar while Continue stays enabled, since only
    // the warning type gates that button.
    val emailScreenUIState = EmailScreenUIState(
        email = "other.user@mail.example",
        showSaveError = true,
    )
    FamilyMemberEmailScreen(
        emailScreenUIState = emailScreenUIState,
        updateState = {},
        goBack = {},
        completeSetup = {},
    )
}

@PreviewLightDark
@Composable
fun PreviewEmailDuplicateError() {
    // Combines DUPLICATE with a save error, so the duplicate message, the snackbar over the form
    // and the disabled Continue all appear together.
    val emailScreenUIState = EmailScreenUIState(
        email = "test.user@mail.example",
        emailWarningType = EmailWarningType.DUPLICATE,
        showSaveError = true,
    )
    FamilyMemberEmailScreen(
        emailScreenUIState = emailScreenUIState,
        updateState = {},
        goBack = {},
        completeSetup = {},
    )
}
