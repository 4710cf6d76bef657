/*
 * Builds the meal planner invite as a CoziDialog with text from string resources and a dishes
 * icon. Whether it is visible is held in local state that starts as true, and either button sets
 * it to false while passing the event on to the caller. The preview draws it with callbacks that
 * do nothing.
 */
package com.cyrazo.android.home.mealplanner.screen.invite

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.dialogs.CoziDialog

@Composable
fun MealPlannerInviteDialog(onConfirmation: () -> Unit, onDismissDialog: () -> Unit) {
    // Remembered so that hiding lasts across recompositions, while a new composition starts
    // visible again.
    var showDialog by remember { mutableStateOf(true) }

    CoziDialog(
        showDialog = showDialog,
        title = stringResource(id = R.string.meal_planner_invite_introducing),
        description = stringResource(id = R.string.meal_planner_invite_description),
        confirmText = stringResource(id = R.string.meal_planner_invite_get_started),
        onCancel = {
            onDismissDialog()
            showDialog = false
        },
        onConfirmation = {
            showDialog = false
            onConfirmation()
        },
        icon = {
            Image(
                painter = painterResource(id = R.drawable.ic_dishes),
                contentDescription = stringResource(R.string.meal_planner_content_description_dishes),
                modifier = Modifier.padding(horizontal = dimensionResource(id = R.dimen.padding))
            )
        }
    )
}

/**
 * With empty callbacks, pressing either button in the preview only hides the dialog.
 */
@Preview
@Composable
fun MealPlannerInviteDialogPreview() {
    MealPlannerInviteDialog(
        onConfirmation = {},
        onDismissDialog = {}
    )
}
