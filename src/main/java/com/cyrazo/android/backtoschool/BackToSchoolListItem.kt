/*
 * Hosts the seasonal back-to-school card and handles what happens when it is tapped or dismissed.
 * setContentView puts BackToSchoolCard into a ComposeView and passes it a callback that opens
 * ListsActivity. The card is drawn while the view model's isCardVisible value is true. Tapping the
 * card records the location and opens a bottom sheet built from the view model's campaign and add
 * callbacks. Closing the sheet either uses that callback or, in the lists design, hides the sheet
 * and refetches the campaign; tapping dismiss informs the view model and, in the lists design,
 * shows a hint dialog that closes itself.
 */
package com.cyrazo.android.backtoschool

import android.content.Intent
import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.backtoschool.analytics.LOCATION
import com.cyrazo.android.backtoschool.dialog.AddListsHintDialog
import com.cyrazo.android.backtoschool.dialog.BackToSchoolBottomSheet
import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.images.CoziIcon
import com.cyrazo.android.home.lists.ListsActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object BackToSchoolListItem {
    fun setContentView(
        location: LOCATION,
        view: View?,
        isList: Boolean,
        backToSchoolViewModel: BackToSchoolViewModel
    ) {
        // Any other view, including null, is left untouched, so the card is never shown there.
        if (view is ComposeView) {
            view.setContent {
                BackToSchoolCard(
                    location,
                    isList,
                    backToSchoolViewModel
                ) {
                    // Used as navigateToList, which the card calls only when it is not in the
                    // lists design.
                    view.context.startActivity(Intent(view.context, ListsActivity::class.java))
                }
            }
        }
    }
}

/**
 * Milliseconds to wait after the sheet reports it is starting to dismiss, before the view model is
 * told and the sheet is closed.
 */
private const val DELAY_DISMISS = 800L

/**
 * Milliseconds the add-lists hint dialog stays up before it is hidden automatically.
 */
private const val DELAY_DISMISS_DIALOG = 5000L

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackToSchoolCard(
    location: LOCATION,
    showBackToSchoolListsDesign: Boolean,
    backToSchoolViewModel: BackToSchoolViewModel,
    navigateToList: () -> Unit
) {
    // The lists design pads all four sides by 6dp, while the other layout pads only the top by
    // 6dp.
    val defaultModifier = if (showBackToSchoolListsDesign) {
        Modifier.padding(6.dp)
    } else {
        Modifier.padding(top = 6.dp)
    }
    var modifier = defaultModifier
    var showBottomSheet by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    var dismissBackToSchoolAlertDialog by remember { mutableStateOf(false) }

    // Hide the hint dialog automatically after a while
    LaunchedEffect(dismissBackToSchoolAlertDialog) {
        // The effect restarts whenever the flag changes; only a change to true starts the timer,
        // which sets it back to false after 5000 ms.
        if (dismissBackToSchoolAlertDialog) {
            scope.launch {
                delay(DELAY_DISMISS_DIALOG)
                dismissBackToSchoolAlertDialog = false
            }
        }
    }

    if (dismissBackToSchoolAlertDialog) {
        AddListsHintDialog(onDismissRequest = { dismissBackToSchoolAlertDialog = false })
    }

    AnimatedVisibility(visible = backToSchoolViewModel.isCardVisible.value) {
        CoziRow(
            modifier = modifier
                .background(color = Color.White, shape = RoundedCornerShape(4.dp))
                .clickable(
                    indication = null,
                    interactionSource = MutableInteractionSource(),
                    enabled = true,
                ) {
                    // The location is reported before the sheet opens, so each tap is recorded
                    // even if the sheet is then closed.
                    backToSchoolViewModel.onShowBackToSchool(location)
                    showBottomSheet = true
                },
            vertical = Alignment.Top
        ) {
            // The sheet is composed inside the row only while the flag is set, so clearing the
            // flag removes it.
            if (showBottomSheet) {
                // skipPartiallyExpanded makes the sheet open fully expanded rather than stopping
                // halfway.
                val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                // Closing the sheet also fetches the seasonal campaign again so its data is fresh
                // the next time the sheet opens.
                val dismiss = {
                    showBottomSheet = false
                    backToSchoolViewModel.fetchSeasonalCampaign()
                }
                // Outside the lists design the flag is cleared and the caller navigates. In the
                // lists design the sheet animates out first, and dismiss runs after that job
                // completes, which also refetches the campaign.
                val goToLists: () -> Unit = {
                    showBottomSheet = false
                    if (!showBackToSchoolListsDesign) {
                        navigateToList.invoke()
                    } else {
                        scope.launch { sheetState.hide() }.invokeOnCompletion { dismiss() }
                    }

                }

                BackToSchoolBottomSheet(
                    state = sheetState,
                    location = location,
                    campaign = backToSchoolViewModel.listOfSeasonCampaign,
                    addItem = backToSchoolViewModel::addItem,
                    addAllItem = backToSchoolViewModel::addAllItems,
                    onSuccess = goToLists,
                    onStartDismiss = {
                        scope.launch {
                            // For example, the view model is told 800 ms after the sheet starts to
                            // dismiss, and the lists flow follows straight after.
                            delay(DELAY_DISMISS)
                            // This call passes no location, unlike the one behind the dismiss
                            // text.
                            backToSchoolViewModel.dismissBackToSchool()
                            goToLists.invoke()
                        }
                    },
                    dismiss = dismiss
                )
            }

            CoziIcon(
                painterRes = R.drawable.backpack,
                stringRes = R.string.bts_card_icon,
                colorRes = R.color.dark_teal,
                modifier = Modifier.padding(start = 8.dp, top = 19.dp, end = 8.dp)
            )

            CoziColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp, bottom = 20.dp),
                vertical = Arrangement.spacedBy(4.dp)
            ) {
                CoziRow(
                    horizontal = Arrangement.spacedBy(10.dp)
                ) {
                    CoziText(
                        text = stringResource(R.string.bts_card_title),
                        fontSizeRes = R.dimen.bts_title,
                        color = colorResource(R.color.dark_black),
                        weight = FontWeight(700)
                    )
                    DotsView()
                }
                CoziText(
                    text = stringResource(R.string.bts_card_message),
                    fontSizeRes = R.dimen.bts_message,
                    color = colorResource(R.color.dark_black),
                    weight = FontWeight(400),
                )
                CoziText(
                    text = stringResource(R.string.bts_dismiss),
                    fontSizeRes = R.dimen.bts_dismiss,
                    color = colorResource(R.color.dark_teal),
                    weight = FontWeight(590),
                    modifier = Modifier.clickable {
                        // The hint dialog is only raised in the lists design; the other layout
                        // just tells the view model.
                        backToSchoolViewModel.dismissBackToSchool(location)
                        if (showBackToSchoolListsDesign) {
                            dismissBackToSchoolAlertDialog = true
                        }
                    }
                )
            }
        }
    }
}
