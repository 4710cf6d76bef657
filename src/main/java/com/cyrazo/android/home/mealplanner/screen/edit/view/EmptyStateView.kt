/*
 * Shows the meal planner edit screen's empty state: a centered message above a teal button, on a
 * white background that fills the available space. Tapping the button calls the caller's
 * navigateToAdd lambda, the only way the view reports anything back. The button's accessibility
 * text comes from the same string resource as its visible label. A preview renders the view with a
 * no-op callback.
 */
package com.cyrazo.android.home.mealplanner.screen.edit.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

/**
 * The function keeps no state and only forwards navigateToAdd as the button's onClick, so the
 * caller decides what tapping does.
 */
@Composable
fun EmptyStateView(
    navigateToAdd: () -> Unit
) {
    // The context is read here during composition because the clearAndSetSemantics lambda below is
    // not composable and cannot call stringResource; getString on this context gives the same
    // text.
    val localContext = LocalContext.current
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        // Arrangement.Top keeps the message at the top of the screen, and its top padding sets the
        // gap above it.
        CoziText(
            text = stringResource(R.string.meal_planner_edit_empty_state_description),
            fontSizeRes = R.dimen.text_size_17,
            modifier = Modifier.padding(
                start = dimensionResource(id = R.dimen.dimen_size_14dp),
                end = dimensionResource(id = R.dimen.dimen_size_14dp),
                top = dimensionResource(id = R.dimen.dimen_size_40dp)
            ),
            textAlign = TextAlign.Center
        )
        // This padding sits in the modifier passed to Button, ahead of the button's own container,
        // so it works as an outer margin around the teal shape.
        Button(
            modifier = Modifier
                .align(alignment = Alignment.CenterHorizontally)
                .wrapContentSize()
                .padding(
                    start = dimensionResource(id = R.dimen.dimen_size_14dp),
                    end = dimensionResource(id = R.dimen.dimen_size_14dp),
                    top = dimensionResource(id = R.dimen.dimen_size_30dp),
                    bottom = dimensionResource(id = R.dimen.dimen_size_30dp)
                )
                .semantics(mergeDescendants = true) {}
                .clearAndSetSemantics {
                    // clearAndSetSemantics drops the descendant semantics, including the label
                    // text node, so screen readers announce only this description.
                    contentDescription =
                        localContext.getString(R.string.meal_planner_edit_empty_state_button)
                },
            onClick = navigateToAdd,
            colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(R.color.dark_teal),
            ),
        ) {
            // This padding sits inside the button, between the teal container and the label text.
            CoziText(
                text = stringResource(R.string.meal_planner_edit_empty_state_button),
                fontSizeRes = R.dimen.text_size_17,
                modifier = Modifier.padding(
                    start = dimensionResource(id = R.dimen.dimen_size_14dp),
                    top = dimensionResource(id = R.dimen.dimen_size_4dp),
                    end = dimensionResource(id = R.dimen.dimen_size_14dp),
                    bottom = dimensionResource(id = R.dimen.dimen_size_4dp),
                ),
                textAlign = TextAlign.Start
            )
        }
    }
}

/**
 * The no-op lambda means tapping the button in the preview does nothing.
 */
@Preview
@Composable
fun EmptyStatePreview() {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        EmptyStateView(navigateToAdd = {})
    }
}
