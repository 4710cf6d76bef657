/*
 * Renders the onboarding step where the account holder sets up a first event, as a Compose screen
 * that draws everything from the EventUIState passed in. Each field edit is reported through the
 * single update callback as an EventsScreenUpdate variant. The state owner then produces a new
 * state, and the screen recomposes from it. Warning flags in that state pick the error messages
 * for the title, date-time and recurrence inputs and also withhold the save action. Back, save and
 * confirmed skip go to the caller's lambdas, while the skip confirmation dialog's visibility is
 * itself kept in the state.
 */
package com.cyrazo.android.onboarding.accountholder.events.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziLoading
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.inputs.CoziAccessibleInputWithWarning
import com.cyrazo.android.compose.components.layouts.CoziKeyboardAdaptiveLazyColumn
import com.cyrazo.android.compose.components.layouts.CoziRoundedColumn
import com.cyrazo.android.compose.components.progress.CoziProgressElevatedView
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.OnboardingFamilyBackground
import com.cyrazo.android.onboarding.accountholder.events.EventUIState
import com.cyrazo.android.onboarding.accountholder.events.EventsScreenUpdate
import com.cyrazo.android.onboarding.accountholder.events.enums.DurationType
import com.cyrazo.android.onboarding.accountholder.shared.enums.OnboardingStep
import com.cyrazo.android.onboarding.accountholder.shared.views.OnboardingAddMemberButton
import com.cyrazo.android.onboarding.accountholder.sheet.OnboardingBottomSheet

/**
 * The title section is a rounded column with exactly one input row.
 */
private const val TITLE_COLUMN_COUNT = 1

/**
 * Apart from the saveable focus flag, every value shown is read from eventState, and every change
 * is sent out through update or one of the navigation lambdas.
 */
@Composable
fun OnboardingEventsScreen(
    eventState: EventUIState,
    update: (EventsScreenUpdate) -> Unit,
    saveEvent: () -> Unit,
    navigateToFamily: () -> Unit,
    skipOnboarding: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize().background(OnboardingFamilyBackground),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // The loading indicator is composed only while showEventSpinner is true; the form below is
        // composed in both cases.
        if (eventState.showEventSpinner) {
            CoziLoading()
        }
        val padding = dimensionResource(id = R.dimen.padding)
        // weight(1f) gives this Box whatever height the Column has left, so the dialog and
        // progress view composed after it stay below the scrolling form.
        Box(modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = padding), contentAlignment = Alignment.TopStart) {
            // Set from the title input's focus events and passed to the lazy column as focused;
            // rememberSaveable keeps the value across configuration changes.
            var shouldShowFAB by rememberSaveable { mutableStateOf(false) }
            // One resource id is shared by both date-time rows and the recurrence view, so all
            // three show the same message when showRecurrenceWarning is true, and none when it is
            // null.
            val warningResourceId = if (eventState.showRecurrenceWarning)
                R.string.onboarding_events_repeating_warning else null
            CoziKeyboardAdaptiveLazyColumn(focused = shouldShowFAB, verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item { OnboardingHeaderView() }
                item {
                    CoziRoundedColumn(itemCount = TITLE_COLUMN_COUNT) {
                        // The error text appears only while showTitleWarning is set; each
                        // keystroke is sent as EventTitle, and the displayed text comes back
                        // through eventState.title.
                        CoziAccessibleInputWithWarning(
                            errorRes = if (eventState.showTitleWarning)
                                R.string.onboarding_events_title_warning else null,
                            enabled = true,
                            hint = stringResource(id = R.string.onboarding_events_title_hint),
                            input = eventState.title,
                            backgroundColor = Color.White,
                            textColor = Color.DarkGray,
                            onInputChanged = { update(EventsScreenUpdate.EventTitle(it)) },
                            onFocusChanged = {
                                shouldShowFAB = it.isFocused
                            },
                        )
                    }
                }
                item {
                    CoziRoundedColumn(itemCount = DurationType.entries.size) {
                        // The row index maps directly onto DurationType.entries, because
                        // itemCount above equals entries.size. Adding a DurationType adds a row
                        // here, and the when below must also gain a branch to stay exhaustive.
                        val durationType = DurationType.entries[it]
                        // Each row's callback captures its own durationType, so the EventDateTime
                        // update tells the state owner whether the start or the end changed.
                        OnboardingDateTimeField(
                            dateTime = when (durationType) {
                                DurationType.STARTS -> eventState.startDateTime
                                DurationType.ENDS -> eventState.endDateTime
                            },
                            suppress30DayTeaser = eventState.suppress30DayTeaser,
                            durationType = durationType,
                            errorMessageRes = warningResourceId,
                            updateDateTime = { dateTime ->
                                update(EventsScreenUpdate.EventDateTime(dateTime, durationType))
                            }
                        )
                    }
                    CoziText(
                        modifier = Modifier.padding(start = padding, end = padding, top = 8.dp),
                        text = stringResource(R.string.onboarding_events_upgrade),
                        fontSizeRes = R.dimen.text_size_13
                    )
                }
                item {
                    val recurrence = eventState.recurrence
                    // The trailing lambda forwards the picked recurrence as EventRecurrence; the
                    // view only displays eventState.recurrence and does not store the choice
                    // itself.
                    OnboardingRecurrenceView(recurrence, warningResourceId) {
                        update(EventsScreenUpdate.EventRecurrence(it))
                    }
                    CoziText(
                        modifier = Modifier.padding(start = padding, end = padding, top = 8.dp),
                        text = stringResource(R.string.onboarding_events_multi_recurring),
                        fontSizeRes = R.dimen.text_size_13
                    )

                }
                item {
                    CoziText(
                        modifier =
                        Modifier.padding(start = padding, end = padding, bottom = 8.dp),
                        text = stringResource(id = R.string.onboarding_events_attendee_header),
                        fontSizeRes = R.dimen.text_size_13
                    )
                    // Attendee selection changes go back as EventAttendee updates, and the list
                    // comes back through eventState.attendees.
                    OnboardingAttendeesView(
                        allAndMembers = eventState.attendees,
                        availableColors = eventState.colors
                    ) { update(EventsScreenUpdate.EventAttendee(it)) }
                    // The count passed is one less than the attendees list size, so a list of 4
                    // entries passes 3; the colour count is the full size of eventState.colors.
                    OnboardingAddMemberButton(
                        membersCount = eventState.attendees.size - 1,
                        colorsCount = eventState.colors.size, true
                    )
                }
                item {
                    OnboardingReminderView(eventState.startReminderInMinutes) {
                        update(EventsScreenUpdate.EventReminder(it))
                    }
                    // As the last list item, its 40.dp bottom padding leaves extra space after the
                    // reminder note at the end of the scroll.
                    CoziText(
                        modifier = Modifier.padding(
                            start = padding, end = padding,
                            top = 8.dp, bottom = 40.dp
                        ),
                        text = stringResource(R.string.onboarding_events_reminders),
                        fontSizeRes = R.dimen.text_size_13
                    )
                }
            }
            // Composed after the lazy column inside the same Box, so it is drawn on top of the
            // list.
            OnboardingBottomSheet(eventState.colors)
        }
        // Visibility follows showSkipDialog: cancel sends EventSkipDialog(false) to hide it, while
        // confirm calls skipOnboarding directly without changing the flag.
        CoziDialog(
            showDialog = eventState.showSkipDialog,
            title = stringResource(R.string.onboarding_events_skip_title),
            description = stringResource(R.string.onboarding_events_skip_description),
            confirmText = stringResource(R.string.onboarding_skip),
            cancelText = stringResource(R.string.button_cancel),
            onCancel = { update(EventsScreenUpdate.EventSkipDialog(false)) },
            onConfirmation = skipOnboarding
        )
        // countOfSteps is the number of OnboardingStep entries, and currentStep is Event's
        // zero-based ordinal, so if Event were the third entry it would pass 2. Save gets a null
        // action while either warning flag is set. The secondary button only opens the skip dialog
        // through EventSkipDialog(true); skipping itself happens on confirmation.
        CoziProgressElevatedView(
            countOfSteps = OnboardingStep.entries.size,
            currentStep = OnboardingStep.Event.ordinal,
            primaryButtonDescription = stringResource(R.string.onboarding_events_save),
            primaryButtonAction = if (eventState.showTitleWarning || eventState.showRecurrenceWarning)
                null else saveEvent,
            leftButtonDescription = stringResource(R.string.onboarding_events_back),
            leftButtonAction = navigateToFamily,
            secondaryButtonDescription = stringResource(R.string.onboarding_family_skip),
            secondaryButtonAction = { update(EventsScreenUpdate.EventSkipDialog(true)) })
    }
}
