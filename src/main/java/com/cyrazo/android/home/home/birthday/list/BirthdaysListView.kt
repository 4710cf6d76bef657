/*
 * Draws a screen that lists birthdays grouped under month headings, or an empty state inviting the
 * user to add one when there are none. BirthdaysListView reads CoziBaseState<BirthdayUIState>;
 * each month contributes a pinned header followed by one row per day entry. Tapping a row sends
 * BirthdaysSelectedEvent through event, while the top bar actions and the empty-state button go
 * through the optional navEvent. A change of selectedIndex scrolls the list to that position. Two
 * previews build sample states: one filled and one empty.
 */
package com.cyrazo.android.home.home.birthday.list

import android.content.res.Resources
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Cake
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziTopAppBar
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.base.CoziBaseScreenContainer
import com.cyrazo.android.compose.components.base.CoziBaseState
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.util.extension.getTurnString
import java.util.Calendar

/**
 * Top bar actions work in both states. When navEvent is null, those taps do nothing, but row taps
 * still reach event because it is required.
 */
@Composable
fun BirthdaysListView(
    state: CoziBaseState<BirthdayUIState>,
    event: (eventType: BirthdaysUIEvent) -> Unit,
    navEvent: ((BirthdayNavigatorEvent) -> Unit)? = null
) {

    // Read once per composition so each row can pass context.resources on to getTurnString.
    val context = LocalContext.current

    // Remembered across recompositions and shared by the scroll effect and the LazyColumn, so
    // scrolling moves the list that is actually shown.
    val listState = rememberLazyListState()

    // Scroll to the selected entry whenever the selection changes
    LaunchedEffect(state.content?.selectedIndex) {
        // The effect restarts whenever the key changes. A null selectedIndex leaves the scroll
        // position alone. The index counts the list's flattened items, where each month header
        // takes one slot. With one month of three rows, index 0 is the header and 1 to 3 are the
        // rows.
        state.content?.selectedIndex?.let {
            listState.scrollToItem(it)
        }
    }

    // True for null content, a null month list or an empty month list. A non-empty list whose
    // months hold no birthdays still takes the list branch and shows only headers.
    val isEmpty = state.content?.monthsBirthdays.isNullOrEmpty()
    CoziBaseScreenContainer(state = state) {
        Column {
            // Done goes back and the plus icon opens creation. The empty-state button below sends
            // the same NavigateToCreate event.
            CoziTopAppBar(
                rightActionText = stringResource(R.string.button_done),
                onRightClick = { navEvent?.invoke(BirthdayNavigatorEvent.NavigateBack()) },
                secondTrailingIcon = Icons.Rounded.Add,
                onSecondRightClick = { navEvent?.invoke(BirthdayNavigatorEvent.NavigateToCreate) },
            )

            if (isEmpty) {
                EmptyState {
                    navEvent?.invoke(BirthdayNavigatorEvent.NavigateToCreate)
                }
            } else {
                CoziText(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(dimensionResource(R.dimen.padding)),
                    text = stringResource(R.string.set_birthdays_view),
                    fontSizeRes = R.dimen.text_size_28,
                    color = Color.Black,
                    weight = FontWeight.Bold
                )
                LazyColumn(
                    modifier = Modifier.fillMaxHeight(),
                    state = listState
                ) {
                    // Runs inside the LazyColumn builder. Each month adds one header item plus one
                    // item per birthday, so the order here fixes the indexes used by the scroll
                    // effect.
                    state.content?.monthsBirthdays?.forEach { monthUi ->
                        val month = monthUi.monthName
                        // Keys in a LazyColumn must be unique, so every monthName in the list has
                        // to differ. The header stays pinned at the top while its month's rows
                        // scroll beneath it.
                        stickyHeader(key = month) {
                            MonthHeader(title = month)
                        }
                        // These rows have no keys, so they are tracked by position within the
                        // month.
                        items(count = monthUi.birthdays.size) { i ->
                            val birthday = monthUi.birthdays[i]
                            // The clickable comes before the row's own padding, so the horizontal
                            // padding is part of the tap area.
                            BirthdayDayEventItem(
                                modifier = Modifier
                                    .clickable { event(BirthdaysUIEvent.BirthdaysSelectedEvent(birthday)) },
                                birthdaysInDay = birthday,
                                resources = context.resources
                            )
                            // The divider starts at the content inset rather than the screen edge.
                            HorizontalDivider(
                                modifier = Modifier.padding(start = dimensionResource(R.dimen.padding)),
                                thickness = 1.dp,
                                color = Color.LightGray
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Centres an icon, a title, a description and a button. Only the button is interactive, and it
 * calls addBirthdayCta.
 */
@Composable
fun EmptyState(addBirthdayCta: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            Icons.Rounded.Cake,
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = DarkTeal
        )
        CoziText(
            modifier = Modifier.padding(dimensionResource(R.dimen.dimen_size_24dp)),
            text = stringResource(R.string.label_add_birthday_empty_state_title),
            fontSizeRes = R.dimen.text_size_20,
            color = Color.Black,
            weight = FontWeight.SemiBold
        )
        CoziText(
            modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.padding)),
            text = stringResource(R.string.label_add_birthday_empty_state_description),
            fontSizeRes = R.dimen.text_size_20,
            color = Color.Black,
            weight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
        Button(
            onClick = addBirthdayCta,
            modifier = Modifier
                .wrapContentSize()
                .padding(vertical = dimensionResource(R.dimen.dimen_size_19dp)),
            colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.dark_teal)),
        ) {
            CoziText(
                text = stringResource(R.string.label_add_birthday_empty_state_button),
                fontSizeRes = R.dimen.text_size_17,
                color = Color.White,
                weight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * The title is painted on white so rows scrolling under the pinned header do not show through the
 * text area. The divider beneath it shares the same start inset.
 */
@Composable
fun MonthHeader(title: String) {
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(start = dimensionResource(R.dimen.padding))) {
        CoziText(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(top = dimensionResource(R.dimen.dimen_size_24dp))
                .padding(bottom = 4.dp),
            text = title,
            fontSizeRes = R.dimen.text_size_20,
            color = Color.Black,
            weight = FontWeight.SemiBold,
        )
        HorizontalDivider(
            thickness = 1.dp,
            color = Color.LightGray
        )
    }
}

/**
 * Lays out, from start to end: the day number, an optional colour marker, the person's name, the
 * age text and a chevron.
 */
@Composable
fun BirthdayDayEventItem(modifier: Modifier, birthdaysInDay: DayUIState, resources: Resources) {
    Row(
        modifier = modifier
            .padding(horizontal = dimensionResource(R.dimen.padding))
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null day shows as an empty string. The 30dp minimum width with end alignment keeps
        // one- and two-digit days right-aligned, so the names line up.
        CoziText(
            modifier = Modifier
                .defaultMinSize(minWidth = 30.dp)
                .padding(vertical = dimensionResource(R.dimen.padding)),
            text = birthdaysInDay.day?.toString() ?: "",
            fontSizeRes = R.dimen.text_size_16,
            color = Color.Black,
            weight = FontWeight.SemiBold,
            textAlign = TextAlign.End
        )
        // Without a colour the marker is skipped and the name moves next to the day.
        birthdaysInDay.color?.let {
            CoziAttendee(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(start = 8.dp),
                color = it
            )
        }
        // Not weighted, so it is measured before the weighted age text and keeps its natural
        // width. It is cut to one line with an ellipsis when space runs out.
        CoziText(
            modifier = Modifier
                .padding(vertical = dimensionResource(R.dimen.padding))
                .padding(horizontal = 8.dp),
            text = birthdaysInDay.personName,
            fontSizeRes = R.dimen.text_size_16,
            color = Color.Black,
            weight = FontWeight.Normal,
            singleLine = true,
            overflow = TextOverflow.Ellipsis
        )
        // weight(1f) gives this text whatever width is left, which pushes the chevron to the end.
        // It passes the entry's year, month and day together with both phrasing resources, and
        // getTurnString picks the text.
        CoziText(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 4.dp),
            text = getTurnString(
                birthdaysInDay.birthYear,
                birthdaysInDay.birthMonth,
                birthdaysInDay.day,
                resources,
                R.string.birthday_turns_parentheses,
                R.string.birthday_turned_parentheses
            ),
            fontSizeRes = R.dimen.text_size_16,
            color = Color.LightGray,
            weight = FontWeight.Normal,
            singleLine = true,
            overflow = TextOverflow.Ellipsis
        )
        // Has a null contentDescription, so accessibility services skip this icon.
        Icon(
            painter = painterResource(R.drawable.ic_chevron_right_blue),
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.dimen_size_19dp)),
            tint = Color.LightGray
        )
    }
}

/**
 * Builds one "July" month with three entries. The first has no birth data but has a red marker.
 * The third sets a Calendar month of 2, which is March because Calendar months start at zero.
 * selectedIndex 0 scrolls to the July header.
 */
@ThemePreviews
@Composable
fun BirthdaysListViewPreview() {
    val dayUiStates = arrayOf(
        DayUIState(
            itemId = "",
            day = 25,
            personName = "Ralph Doe",
            birthYear = null,
            birthMonth = null,
            birthDay = null,
            color = Color.Red.toArgb()
        ),
        DayUIState(
            itemId = "",
            day = 5,
            personName = "Sam Doe",
            birthYear = 2025,
            birthMonth = 3,
            birthDay = 1
        ),
        DayUIState(
            itemId = "",
            day = 30,
            date = Calendar.getInstance().apply {
                set(Calendar.MONTH, 2)
            },
            personName = "Tom Doe",
            birthYear = 2025,
            birthMonth = 3,
            birthDay = 1
        )
    )
    val days = dayUiStates.toList()
    // Wraps the sample months as content; navEvent is left null, so the top bar actions are inert
    // here.
    val state = BirthdayUIState(
        selectedIndex = 0, monthsBirthdays = listOf(
            MonthUIState("July", 0, days)
        )
    )
    BirthdaysListView(
        state = CoziBaseState(content = state),
        event = {}
    )
}

/**
 * A null month list makes isEmpty true, so only the top bar and EmptyState render, and the add
 * button does nothing without navEvent.
 */
@ThemePreviews
@Composable
fun BirthdaysListViewEmptyStatePreview() {
    val state = BirthdayUIState(
        selectedIndex = 0, monthsBirthdays = null
    )
    BirthdaysListView(
        state = CoziBaseState(content = state),
        event = {}
    )
}
