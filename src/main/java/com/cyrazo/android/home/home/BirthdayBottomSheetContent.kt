package com.cyrazo.android.home.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.cyrazo.android.compose.components.base.CoziBaseState
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayActivity
import com.cyrazo.android.home.home.birthday.list.BirthdayScreen
import com.cyrazo.android.home.home.birthday.list.BirthdayUIState
import com.cyrazo.android.home.home.birthday.list.DayUIState

/**
 * Content of the birthdays bottom sheet on Today: the list and detail screens over the activity's
 * view models; add and edit open EditBirthdayActivity, whose result TodayActivity handles.
 */
fun birthdayBottomSheetContent(
    activity: TodayActivity,
    uiState: State<CoziBaseState<BirthdayUIState>>,
    detailsUIState: State<CoziBaseState<DayUIState>>,
): @Composable ColumnScope.() -> Unit = {
    val mainViewModel = activity.birthdaysMainViewModel
    val detailViewModel = activity.birthdayDetailViewModel
    BirthdayScreen(
        birthdayUIState = uiState.value,
        birthdaysEvent = mainViewModel::eventsHandler,
        navigatorUIState = mainViewModel.navigateUIState,
        navEvent = mainViewModel::navEventsHandler,
        detailsUIState = detailsUIState.value,
        detailEvent = detailViewModel::eventsHandler,
        dismissBottomSheet = { mainViewModel.showBottomSheet.value = false },
        navigateToCreate = {
            activity.startSecondActivityForResultLauncher.launch(EditBirthdayActivity.getIntent(activity, null))
        },
        navigateToEdit = {
            activity.startSecondActivityForResultLauncher.launch(
                EditBirthdayActivity.getIntent(activity, detailViewModel.calendarEventEntity)
            )
        },
    )
}
