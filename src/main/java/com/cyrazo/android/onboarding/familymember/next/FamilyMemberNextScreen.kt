/*
 * Builds the last onboarding screen for a signed-in family member. It shows a heading with the
 * member's name and a short message, then four shortcut buttons in a scrolling list, with a skip
 * button pinned below the list. The calendar, lists, recipes and skip buttons report the member's
 * choice through updateNextState as a FinishOnboardingEvent. The notifications button instead
 * calls showNotificationsSheet with the member's id. The notifications sheet shares the list's Box
 * and is driven by the hoisted sheet state and callbacks, so the screen keeps no state of its own
 * and the caller owns every change.
 */
package com.cyrazo.android.onboarding.familymember.next

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.layouts.CoziColumnWithBackground
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.android.onboarding.familymember.sheet.enums.MemberNotificationsUpdateEvent
import com.cyrazo.android.onboarding.familymember.sheet.state.NotificationsSheetUIState
import com.cyrazo.android.onboarding.familymember.sheet.views.FamilyMemberNotificationsSheet
import com.cyrazo.android.onboarding.shared.FinishOnboardingEvent

/**
 * Stateless screen: signedInUser supplies the heading name and the id for the sheet.
 * showNotificationsSheet is both the notifications button's action and the sheet's refresh
 * callback, so one caller-side handler serves opening and reloading.
 */
@Composable
fun FamilyMemberNextScreen(
    signedInUser: FamilyMemberUIState,
    updateNextState: (FinishOnboardingEvent) -> Unit,
    notificationsSheetUIState: NotificationsSheetUIState,
    updateNotificationsState: (MemberNotificationsUpdateEvent) -> Unit,
    showNotificationsSheet: (String?) -> Unit,
) {
    // The content lambda runs in a column scope, which is what allows weight on the Box and align
    // on the skip button below.
    CoziColumnWithBackground(
        imageRes = R.drawable.cozi_large_top_right_petals,
    ) {
        // Both sizes are resolved once here and shared by every item, so all icons and gaps stay
        // consistent.
        val iconEndPadding = dimensionResource(R.dimen.dimen_size_10p)
        // This value serves as the list's item spacing, the heading's top padding and the last
        // button's bottom padding, so the first and last gaps match the gaps between items.
        val itemVerticalPadding = dimensionResource(R.dimen.dimen_size_25dp)

        // weight(1f) gives the Box all height left after the skip button is measured, which keeps
        // skip visible at the bottom however long the list is.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // The list scrolls on its own when its items are taller than the Box, for example on
            // small screens or with large font settings.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = dimensionResource(id = R.dimen.padding)),
                verticalArrangement = Arrangement.spacedBy(itemVerticalPadding)
            ) {
                item {
                    // The format string takes the member's name as its single argument.
                    val allSet = stringResource(id = R.string.onboarding_all_set, signedInUser.name)

                    CoziText(
                        modifier = Modifier.padding(top = itemVerticalPadding),
                        text = allSet,
                        fontSizeRes = R.dimen.text_size_22,
                        weight = FontWeight.Bold,
                    )
                }

                item {
                    // The dimension's numeric value is reused as sp, so a dimen declared as 17dp
                    // would yield 17.sp and scale with the user's font size.
                    Text(
                        text = stringResource(id = R.string.onboarding_completed),
                        fontSize = dimensionResource(id = R.dimen.text_size_17).value.sp,
                        textAlign = TextAlign.Center,
                    )
                }

                item {
                    // The same string serves as the button's accessibility description and its
                    // visible label, so the two always match.
                    val buttonContentDescription = stringResource(id = R.string.onboarding_confirmation_calendar_button_cdesc)
                    CoziButton(
                        modifier = Modifier.fillMaxWidth(),
                        containerColor = DarkTeal,
                        description = buttonContentDescription,
                        onClick = {
                            updateNextState(FinishOnboardingEvent.GoToCalendar)
                        }
                    ) {
                        // contentDescription is null because the button already carries a
                        // description; a second label would make screen readers announce it twice.
                        Image(
                            imageVector = ImageVector.vectorResource(R.drawable.view_calendar),
                            contentDescription = null,
                            modifier = Modifier.padding(end = iconEndPadding)
                        )
                        CoziText(
                            text = buttonContentDescription,
                            fontSizeRes = R.dimen.text_size_17,
                            color = Color.White,
                            weight = FontWeight.SemiBold
                        )
                    }
                }

                item {
                    // Same layout as the calendar button; only the string, the icon and the event
                    // differ.
                    val listsContentDescription = stringResource(id = R.string.onboarding_lists_button_cdesc)
                    CoziButton(
                        modifier = Modifier.fillMaxWidth(),
                        containerColor = DarkTeal,
                        description = listsContentDescription,
                        onClick = {
                            updateNextState(FinishOnboardingEvent.GoToLists)
                        }
                    ) {
                        Image(
                            imageVector = ImageVector.vectorResource(R.drawable.view_lists),
                            contentDescription = null,
                            modifier = Modifier.padding(end = iconEndPadding)
                        )
                        CoziText(
                            text = listsContentDescription,
                            fontSizeRes = R.dimen.text_size_17,
                            color = Color.White,
                            weight = FontWeight.SemiBold
                        )
                    }
                }

                item {
                    // Same layout again, and it sends GoToRecipes.
                    val recipesContentDescription = stringResource(id = R.string.onboarding_recipes_button_cdesc)
                    CoziButton(
                        modifier = Modifier.fillMaxWidth(),
                        containerColor = DarkTeal,
                        description = recipesContentDescription,
                        onClick = {
                            updateNextState(FinishOnboardingEvent.GoToRecipes)
                        }
                    ) {
                        Image(
                            imageVector = ImageVector.vectorResource(R.drawable.view_recipes),
                            contentDescription = null,
                            modifier = Modifier.padding(end = iconEndPadding)
                        )
                        CoziText(
                            text = recipesContentDescription,
                            fontSizeRes = R.dimen.text_size_17,
                            color = Color.White,
                            weight = FontWeight.SemiBold
                        )
                    }
                }

                item {
                    // This is the only shortcut that does not finish onboarding: it passes the
                    // member's id to showNotificationsSheet and leaves navigation to the caller.
                    val notificationsContentDescription = stringResource(id = R.string.onboarding_notifications_button_cdesc)
                    // As the last item, this button carries the bottom padding, so the list ends
                    // with the same gap it starts with.
                    CoziButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = itemVerticalPadding),
                        containerColor = DarkTeal,
                        description = notificationsContentDescription,
                        onClick = {
                            showNotificationsSheet(signedInUser.id)
                        }
                    ) {
                        Image(
                            imageVector = ImageVector.vectorResource(R.drawable.view_notifications),
                            contentDescription = null,
                            modifier = Modifier.padding(end = iconEndPadding)
                        )
                        CoziText(
                            text = notificationsContentDescription,
                            fontSizeRes = R.dimen.text_size_17,
                            color = Color.White,
                            weight = FontWeight.SemiBold
                        )
                    }
                }
            }
            // The sheet is placed after the list in the same Box, so whatever it draws stacks
            // above the list. It sees only the hoisted state and callbacks, so opening, updating
            // and the saved message all depend on the caller feeding new NotificationsSheetUIState
            // back in.
            FamilyMemberNotificationsSheet(
                notificationsUIState = notificationsSheetUIState,
                updateState = updateNotificationsState,
                refresh = showNotificationsSheet
            )
        }

        // Skip sits outside the scrolling Box, so it never scrolls away, and it is end-aligned in
        // the column.
        val skip = stringResource(id = R.string.onboarding_family_skip)
        // Skip finishes onboarding by sending GoToHome, with no shortcut chosen.
        CoziButton(
            modifier = Modifier
                .align(Alignment.End),
            description = skip,
            onClick = {
                updateNextState(FinishOnboardingEvent.GoToHome)
            }
        ) {
            CoziText(
                text = skip,
                fontSizeRes = R.dimen.text_size_17,
                color = DarkTeal,
                weight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Preview of the default screen: every callback is a no-op and the sheet gets a default
 * NotificationsSheetUIState.
 */
@Preview(showBackground = true)
@Composable
fun PreviewNext() {
    // The arguments are positional, so their order must follow the FamilyMemberUIState
    // constructor. Only the name and id are read by this screen.
    val signedInUser = FamilyMemberUIState(
        "Sample User",
        5,
        "sample.user@example.com",
        true,
        "sampleuser",
    )
    FamilyMemberNextScreen(
        signedInUser = signedInUser,
        notificationsSheetUIState = NotificationsSheetUIState(),
        updateNextState = { _ -> },
        updateNotificationsState = { _ -> },
        showNotificationsSheet = { _ -> }
    )
}

/**
 * Preview of the same screen with showSaveSuccess set, so the sheet's saved state can be checked
 * without a live caller.
 */
@Preview(showBackground = true)
@Composable
fun PreviewNextNotificationsSaved() {
    val signedInUser = FamilyMemberUIState(
        "Sample User",
        5,
        "sample.user@example.com",
        true,
        "sampleuser",
    )
    // The user and callbacks are the same as in PreviewNext, so the sheet state is the only
    // difference between the two previews.
    FamilyMemberNextScreen(
        signedInUser = signedInUser,
        notificationsSheetUIState = NotificationsSheetUIState(
            showSaveSuccess = true
        ),
        updateNextState = { _ -> },
        updateNotificationsState = { _ -> },
        showNotificationsSheet = { _ -> }
    )
}
