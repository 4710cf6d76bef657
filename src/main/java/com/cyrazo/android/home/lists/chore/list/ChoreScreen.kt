package com.cyrazo.android.home.lists.chore.list

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziLoading
import com.cyrazo.android.compose.components.dialogs.CoziBottomSheet
import com.cyrazo.android.compose.components.dialogs.CoziSnackbar
import com.cyrazo.android.compose.components.error.ErrorView
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.ChoresBackground
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.home.lists.chore.IntroScreen
import com.cyrazo.android.home.lists.chore.list.event.ChoreUIEvent
import com.cyrazo.android.home.lists.chore.list.event.EditChoreEvent
import com.cyrazo.android.home.lists.chore.list.event.NavBackEvent
import com.cyrazo.android.home.lists.chore.list.event.NavEventShowEditEvent
import com.cyrazo.android.home.lists.chore.list.state.ChoresUIState
import com.cyrazo.android.home.lists.chore.list.state.EditChoreUIState
import com.cyrazo.android.home.lists.chore.list.state.WeekDay
import com.cyrazo.android.home.lists.chore.list.view.FamilyMemberChoreCard

@Suppress("InputParameterNaming")
@Composable
fun ChoreScreen(
    choresUIState: ChoresUIState,
    onChoreUIEvent: (ChoreUIEvent) -> Unit,
    editChoreUIState: EditChoreUIState,
    editChoreEvent: (EditChoreEvent) -> Unit,
) {
    // While the intro is shown, nothing below it is composed, including the edit sheet.
    if (choresUIState.showIntroScreen) {
        IntroScreen(onGetStartedClick = {
            onChoreUIEvent(ChoreUIEvent.IntroGetStartedCtaEvent)
        })
    } else {
        // The edit sheet is declared before the Box so it sits outside the screen layout. Its
        // visibility comes only from editChoreUIState.showEdit. Dismissing it sends NavBackEvent
        // and does not hide the sheet locally, so the state holder has to clear showEdit.
        CoziBottomSheet(
            visible = editChoreUIState.showEdit,
            onDismiss = {
                editChoreEvent(NavBackEvent)
            }
        ) {
            EditChoreScreen(
                uiState = editChoreUIState,
                editChoreEvent = editChoreEvent
            )
        }

        Box {
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .background(ChoresBackground),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // IntrinsicSize.Min makes the row as tall as its tallest child, so the arrows and
                // the centered title line up vertically.
                Row(
                    modifier = Modifier
                        .padding(top = 20.dp)
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = {
                        onChoreUIEvent(ChoreUIEvent.LeftArrowClickEvent)
                    }) { Icon(painter = painterResource(R.drawable.ic_arrow_left), contentDescription = null) }

                    // weight(1f) lets the title take all the width between the two arrow buttons.
                    CoziText(
                        modifier = Modifier.weight(1f),
                        text = choresUIState.weekTitle,
                        size = R.dimen.text_size_17,
                        color = Color.Black,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center
                    )
                    IconButton(onClick = {
                        onChoreUIEvent(ChoreUIEvent.RightArrowClickEvent)
                    }) { Icon(painter = painterResource(R.drawable.ic_arrow_right), contentDescription = null) }
                }
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.SpaceAround
                ) {
                    // DayClickEvent carries the position in weekDays, not a date. Whoever handles
                    // it must read the index against the same weekDays list that was rendered.
                    itemsIndexed(choresUIState.weekDays) { index, day ->
                        DayOfWeekItem(
                            dayOfWeek = day.dayOfWeek,
                            dayOfMonth = day.dayOfMonth,
                            selected = day.isSelected,
                            onDayClicked = {
                                onChoreUIEvent(ChoreUIEvent.DayClickEvent(index))
                            }
                        )
                    }
                }
                // The error view appears above the list without replacing it, so any loaded chores
                // stay visible. Retry does nothing when retryAction is null.
                choresUIState.error?.let { error ->
                    ErrorView(
                        modifier = Modifier
                            .padding(top = 20.dp)
                            .padding(horizontal = dimensionResource(R.dimen.padding)),
                        message = stringResource(error.errorMessageRes),
                        retryTryAgain = {
                            error.retryAction?.invoke()
                        }
                    )
                }

                // The background image and the pull-to-refresh list share one Box so the list
                // draws over the image. The 57.dp top padding on the list keeps the first card
                // below the upper part of the image.
                Box(modifier = Modifier.fillMaxWidth()) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_chores_list_background),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 20.dp),
                        contentScale = ContentScale.FillWidth
                    )
                    // The refresh indicator follows pullToRefreshLoading only. onRefresh just
                    // sends an event, so the state must turn this flag on and later off, or the
                    // spinner never appears or never stops.
                    PullToRefreshBox(
                        isRefreshing = choresUIState.pullToRefreshLoading,
                        onRefresh = {
                            onChoreUIEvent(ChoreUIEvent.PullToRefreshEvent)
                        },
                    ) {
                        LazyColumn(
                            modifier = Modifier
                                .padding(top = 57.dp)
                                .fillMaxWidth()
                                .fillMaxHeight(),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Items are keyed by accountPersonId so that animateItem can track a
                            // member's card when the list reorders, for example after pinning. Two
                            // members with the same id would crash the LazyColumn, because keys
                            // must be unique. The index given to PinClickEvent is the card's
                            // position in the current list, not its key.
                            itemsIndexed(
                                choresUIState.familyMembersChores,
                                key = { _, choresByMember ->
                                    choresByMember.accountPersonId
                                }
                            ) { index, chores ->
                                FamilyMemberChoreCard(
                                    modifier = Modifier.animateItem(),
                                    memberChoreList = chores,
                                    onPinClick = {
                                        onChoreUIEvent(ChoreUIEvent.PinClickEvent(index))
                                    },
                                    onChoreClick = { onChoreUIEvent(ChoreUIEvent.ChoreCheckedEvent(it)) },
                                    onDetailsClick = { editChoreEvent(NavEventShowEditEvent(it)) },
                                    onEditClick = { onChoreUIEvent(ChoreUIEvent.ChoreDescriptionEditedEvent(it)) },
                                    onChanged = { text, chore ->
                                        onChoreUIEvent(ChoreUIEvent.InputChangedEvent(text, chore))
                                    },
                                    onRetryFetch = {
                                        onChoreUIEvent(ChoreUIEvent.RetryUpdateEvent(it))
                                    },
                                )
                            }
                        }
                    }
                }
            }
            // The snackbar uses the outer Box scope as its modifier so it can position itself
            // within the whole screen. When message is null it is disabled and gets an empty
            // string. Dismissing it runs the message's own action, if there is one, so clearing
            // the message is up to that action or the state holder.
            CoziSnackbar(
                modifier = this,
                enable = choresUIState.message != null,
                message = choresUIState.message?.let { stringResource(it.messageRes) } ?: "",
                onDismiss = {
                    choresUIState.message?.action?.invoke()
                }
            )
            // The loading overlay is the last child of the Box, so it draws above the list and the
            // snackbar while showLoading is true.
            if (choresUIState.showLoading) {
                CoziLoading()
            }
        }
    }
}

/**
 * A circular 50.dp day button. The selected day is drawn filled with darkTeal and white text, and
 * other days are white with black text. Zero content padding leaves room for both text lines
 * inside the circle.
 */
@Composable
fun DayOfWeekItem(
    dayOfWeek: String,
    dayOfMonth: String,
    selected: Boolean,
    onDayClicked: () -> Unit
) {
    val letterColor = if (selected) Color.White else Color.Black
    val containerColor = if (selected) DarkTeal else Color.White

    OutlinedButton(
        onClick = onDayClicked,
        modifier = Modifier.size(50.dp),
        shape = CircleShape,
        colors = ButtonDefaults.outlinedButtonColors(containerColor = containerColor),
        border = BorderStroke(1.dp, DarkTeal),
        contentPadding = PaddingValues(0.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CoziText(
                text = dayOfWeek,
                size = R.dimen.text_size_17,
                color = letterColor,
                textAlign = TextAlign.Center
            )
            CoziText(
                text = dayOfMonth,
                size = R.dimen.text_size_17,
                color = letterColor,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Preview
@Composable
fun ChoreScreenPreview() {
    // In the preview, the fourth day (index 3) is selected, and each day of the month is simply
    // its index.
    val daysOfWeekAbbreviated = stringArrayResource(id = R.array.days_of_week_initial_letter)

    ChoreScreen(
        choresUIState = ChoresUIState(
            weekDays = daysOfWeekAbbreviated.mapIndexed { i, it ->
                WeekDay(isSelected = i == 3, dayOfWeek = it, dayOfMonth = i.toString())
            },
            weekTitle = "9 - 15 Feb"
        ),
        onChoreUIEvent = {}, EditChoreUIState(), {}
    )
}
