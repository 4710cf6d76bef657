/*
 * Draws a family member's notification settings as a bottom sheet with three toggle cards, and
 * turns every tap into a MemberNotificationsUpdateEvent or a refresh call instead of changing
 * state itself. The sheet opens only while the UI state holds a settings list, and each card takes
 * a slice of that list by NotificationType ordinal, so the list must follow enum order. A spinner,
 * when set, replaces the whole sheet body. The preview functions wrap the sheet in a Box to supply
 * its BoxScope receiver and fill the state for several stages of an edit.
 */
package com.cyrazo.android.onboarding.familymember.sheet.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziLoading
import com.cyrazo.android.compose.components.CoziTopAppBar
import com.cyrazo.android.compose.components.dialogs.CoziBottomSheet
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.dialogs.CoziSnackbar
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.OnboardingFamilyBackground
import com.cyrazo.android.onboarding.familymember.sheet.enums.MemberNotificationsUpdateEvent
import com.cyrazo.android.onboarding.familymember.sheet.enums.NotificationType
import com.cyrazo.android.onboarding.familymember.sheet.enums.NotificationType.Emails_Daily
import com.cyrazo.android.onboarding.familymember.sheet.enums.NotificationType.Notifications_Email
import com.cyrazo.android.onboarding.familymember.sheet.enums.NotificationType.Reminders_Email
import com.cyrazo.android.onboarding.familymember.sheet.state.NotificationState
import com.cyrazo.android.onboarding.familymember.sheet.state.NotificationsSheetUIState

/**
 * Stateless: every value it shows comes from notificationsUIState, and the caller must update that
 * state when updateState or refresh fires. Passing null settings closes the sheet, and a
 * save-success flag can still show its snackbar then.
 */
@Composable
fun BoxScope.FamilyMemberNotificationsSheet(
    notificationsUIState: NotificationsSheetUIState,
    updateState: (MemberNotificationsUpdateEvent) -> Unit,
    refresh: (String?) -> Unit
) {
    // Sits outside CoziBottomSheet, so the success message can still show once settings is null
    // and the sheet has closed.
    CoziSnackbar(
        visible = notificationsUIState.showSaveSuccess,
        message = stringResource(id = R.string.message_update_saved),
        action = { updateState(MemberNotificationsUpdateEvent.DismissSuccessEvent) }
    )
    // Read once into a local so the null check that opens the sheet and the smart cast used for
    // slicing below see the same list.
    val settings: List<NotificationState>? = notificationsUIState.settings
    // Swiping or tapping outside the sheet goes through refresh(null) rather than an update event,
    // the same call the discard dialog makes.
    CoziBottomSheet(
        showBottomSheet = settings != null,
        onDismissRequest = { refresh(null) },
    ) {
        // The body is built only when settings is non-null, so the subList calls below never run
        // on a null list.
        settings?.run {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = OnboardingFamilyBackground),
                contentAlignment = Alignment.TopStart
            ) {
                // While the spinner shows, the top bar, the cards, the error snackbar and the
                // discard dialog are all left out, because they live in the else branch.
                if (notificationsUIState.showSpinner)
                    CoziLoading()
                else {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        CoziTopAppBar(
                            leftText = stringResource(id = R.string.button_cancel),
                            rightActionText = stringResource(id = R.string.button_save),
                            onLeftClick = { updateState(MemberNotificationsUpdateEvent.CancelEvent) },
                            onRightClick = { updateState(MemberNotificationsUpdateEvent.SaveEvent) }
                        )
                        // One padding value serves both the list's side insets and the gap above
                        // the title.
                        val padding = dimensionResource(id = R.dimen.padding)
                        val modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = padding)
                        LazyColumn(modifier = modifier) {
                            item {
                                CoziText(
                                    text = stringResource(id = R.string.onboarding_notifications_sheet_title),
                                    fontSizeRes = R.dimen.text_size_20,
                                    weight = FontWeight.SemiBold,
                                    modifier = Modifier.padding(top = padding)
                                )
                            }
                            item {
                                Spacer(modifier = Modifier.height(16.dp))
                            }
                            item {
                                val title =
                                    stringResource(id = R.string.onboarding_notifications_sheet_reminders)
                                // Takes the entries from Reminders_Email up to, but not including,
                                // Notifications_Email. This works only if settings holds one
                                // NotificationState per type in NotificationType.entries order. A
                                // shorter list, or an enum order with Notifications_Email before
                                // Reminders_Email, makes subList throw.
                                val toggles = settings.subList(
                                    fromIndex = Reminders_Email.ordinal,
                                    toIndex = Notifications_Email.ordinal
                                ).map {
                                    // Each pair is a label from the type's string resource and its
                                    // current switch state, kept in the slice's order so a row's
                                    // index still matches its list position.
                                    Pair(
                                        stringResource(id = it.type.labelResourceId),
                                        it.enabled
                                    )
                                }
                                // The callback's index counts from zero within this card, so
                                // adding Reminders_Email.ordinal maps it back to the type. For
                                // example, a tap on the second row (index 1) toggles
                                // entries[Reminders_Email.ordinal + 1], the same element that
                                // produced that row.
                                ToggleCard(caption = title, toggleOptions = toggles) { index ->
                                    updateState(
                                        MemberNotificationsUpdateEvent.ToggleEvent(
                                            NotificationType.entries[index + Reminders_Email.ordinal]
                                        )
                                    )
                                }
                            }
                            // The middle card shows the entries from Notifications_Email up to,
                            // but not including, Emails_Daily.
                            item {
                                val title =
                                    stringResource(id = R.string.onboarding_notifications_sheet_notifications)
                                // Its upper bound is the lower bound of the next card, so the
                                // three slices meet without overlap or gaps.
                                val toggles = settings.subList(
                                    fromIndex = Notifications_Email.ordinal,
                                    toIndex = Emails_Daily.ordinal
                                ).map {
                                    Pair(
                                        stringResource(id = it.type.labelResourceId),
                                        it.enabled
                                    )
                                }
                                // The offset here is Notifications_Email.ordinal, the same
                                // fromIndex used to build this card's slice.
                                ToggleCard(caption = title, toggleOptions = toggles) { index ->
                                    updateState(
                                        MemberNotificationsUpdateEvent.ToggleEvent(
                                            NotificationType.entries[index + Notifications_Email.ordinal]
                                        )
                                    )
                                }
                            }
                            // The last card runs from Emails_Daily to the end of the enum, so any
                            // types declared after Emails_Daily also land here.
                            item {
                                val title =
                                    stringResource(id = R.string.onboarding_notifications_sheet_reminders)
                                // toIndex is the count of enum entries, not settings.size, so the
                                // list must hold at least one element per type.
                                val toggles = settings.subList(
                                    fromIndex = Emails_Daily.ordinal,
                                    toIndex = NotificationType.entries.size
                                ).map {
                                    Pair(
                                        stringResource(id = it.type.labelResourceId),
                                        it.enabled
                                    )
                                }
                                // The offset is Emails_Daily.ordinal, matching this card's
                                // fromIndex.
                                ToggleCard(caption = title, toggleOptions = toggles) { index ->
                                    updateState(
                                        MemberNotificationsUpdateEvent.ToggleEvent(
                                            NotificationType.entries[index + Emails_Daily.ordinal]
                                        )
                                    )
                                }
                            }
                        }
                    }
                    // This error message is drawn inside the sheet, so it never shows while the
                    // spinner is up or after the sheet has closed.
                    CoziSnackbar(
                        visible = notificationsUIState.showSaveError,
                        message = stringResource(id = R.string.meal_planner_error_save_changes),
                        action = { updateState(MemberNotificationsUpdateEvent.DismissErrorEvent) }
                    )
                    // Confirming discard calls refresh with null, the same path as dismissing the
                    // sheet. The cancel button only closes the dialog through its dismiss event.
                    CoziDialog(
                        showDialog = notificationsUIState.showCancelDialog,
                        description = stringResource(id = R.string.onboarding_notifications_sheet_discard),
                        confirmText = stringResource(id = R.string.button_discard_confirmation),
                        cancelText = stringResource(id = R.string.button_cancel),
                        onCancel = { updateState(MemberNotificationsUpdateEvent.DismissDialogEvent) },
                        onConfirmation = {
                            refresh(null)
                        }
                    )
                }
            }
        }
    }
}

/**
 * Shows the first stage of an edit, with every toggle on and all other flags left at their
 * defaults.
 */
@Preview
@Composable
fun PreviewNotifications() {
    // This Box has no size modifier, unlike the other previews, so the sheet lays out in whatever
    // space its content takes.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // One state per enum entry in declaration order, which is the shape the subList slicing
        // needs.
        val notifications = NotificationType.entries.map { NotificationState(it, true) }
        val notificationsState = NotificationsSheetUIState(notifications)
        // The empty lambdas drop every event, so taps in the preview change nothing.
        FamilyMemberNotificationsSheet(notificationsState, {}, {})
    }
}

@Preview
@Composable
fun PreviewNotificationsChanged() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Turning only Emails_Daily off, with saveButtonEnabled set, previews a form that has
        // unsaved edits.
        val notifications =
            NotificationType.entries.map { NotificationState(it, it != Emails_Daily) }
        val notificationsState =
            NotificationsSheetUIState(notifications, saveButtonEnabled = true)
        FamilyMemberNotificationsSheet(notificationsState, {}, {})
    }
}

/**
 * Pairs an edited form with showSpinner to show the loading view that replaces the sheet body.
 */
@Preview
@Composable
fun PreviewNotificationsSaving() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // This list is the same as in the other edited previews. It is never drawn here because
        // the spinner hides the cards.
        val notifications =
            NotificationType.entries.map { NotificationState(it, it != Emails_Daily) }
        // With showSpinner set, this previews the state during a save.
        val notificationsState = NotificationsSheetUIState(
            notifications,
            saveButtonEnabled = true,
            showSpinner = true
        )
        FamilyMemberNotificationsSheet(notificationsState, {}, {})
    }
}

/**
 * With showSaveError set, this shows the error snackbar over the edited form, which stays visible
 * because showSpinner is not set.
 */
@Preview
@Composable
fun PreviewNotificationsSaveError() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        val notifications =
            NotificationType.entries.map { NotificationState(it, it != Emails_Daily) }
        // saveButtonEnabled stays set along with the error, so the form still counts as having
        // unsaved edits after a failed save.
        val notificationsState = NotificationsSheetUIState(
            notifications,
            showSaveError = true,
            saveButtonEnabled = true
        )
        FamilyMemberNotificationsSheet(notificationsState, {}, {})
    }
}

/**
 * With showCancelDialog set, this shows the discard dialog that Cancel raises while the form holds
 * unsaved edits.
 */
@Preview
@Composable
fun PreviewNotificationsCancel() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        val notifications =
            NotificationType.entries.map { NotificationState(it, it != Emails_Daily) }
        // The dialog appears only because showSpinner is left unset. With the spinner on, it would
        // be hidden along with the cards.
        val notificationsState = NotificationsSheetUIState(
            notifications,
            showCancelDialog = true,
            saveButtonEnabled = true
        )
        FamilyMemberNotificationsSheet(notificationsState, {}, {})
    }
}
