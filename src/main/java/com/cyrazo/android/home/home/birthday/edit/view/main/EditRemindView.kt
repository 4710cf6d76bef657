/*
 * Renders the reminder section of a birthday edit screen from a
 * CoziBaseState<EditBirthdayUIState>: a tappable row of chosen attendees, then three dropdown
 * rows, one for each reminder slot. Labels are resolved from string resources during composition,
 * and no local state is kept. Each dropdown choice goes out as an EditBirthdayEvent.RemindSelected
 * carrying the slot index and the matching ReminderType, so the shown values change only when the
 * caller supplies new state. Tapping the attendee row calls onRemindersCta, and three previews
 * cover a plain list, "All" selected and "All" unselected.
 */
package com.cyrazo.android.home.home.birthday.edit.view.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.UnfoldMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.base.CoziBaseState
import com.cyrazo.android.compose.components.layouts.CoziScrollableDropdownRowV2
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.home.birthday.edit.AttendeeUIState
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayEvent
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayUIState
import com.cyrazo.android.onboarding.accountholder.events.enums.ReminderType

/**
 * Slot indices passed as the first argument of RemindSelected; they tell the event handler which
 * of the three reminders the chosen option belongs to.
 */
private const val FIRST_REMIND = 0
private const val SECOND_REMIND = 1
private const val THIRD_REMIND = 2

@Composable
fun EditRemindView(
    modifier: Modifier = Modifier,
    state: CoziBaseState<EditBirthdayUIState>,
    onRemindersCta: () -> Unit,
    onEvent: (EditBirthdayEvent) -> Unit = {}
) {
    // Each slot shows the string for its ReminderType's nameResourceId, or the "none" string when
    // the slot or the whole content is null. In the previews ONE_WEEK and TWO_DAYS show their
    // names and the null third slot reads as none.
    val firstReminder = state.content?.firstRemind?.nameResourceId?.let { stringResource(it) }
        ?: stringResource(R.string.none)
    val secondReminder = state.content?.secondRemind?.nameResourceId?.let { stringResource(it) }
        ?: stringResource(R.string.none)
    val thirdReminder = state.content?.thirdRemind?.nameResourceId?.let { stringResource(it) }
        ?: stringResource(R.string.none)
    // Dropdown items keep the order of availableReminds, so a selected position p maps back
    // through availableReminds.get(p) in each onItemSelected. If the content or the list is null,
    // the dropdowns get no items.
    val availableReminds: List<String> =
        state.content?.availableReminds?.map { it.nameResourceId }?.map { stringResource(id = it) }
            ?: emptyList()
    Column(
        modifier.background(
            color = Color.White,
            shape = RoundedCornerShape(15.dp)
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With null content the attendee row is skipped, but the divider and all three dropdowns
        // still render, each showing none.
        state.content?.let {
            // The first attendee acts as the "select all" entry, so when it is selected only that
            // entry is listed. This expects a non-empty attendees list, because first() throws on
            // an empty one.
            if (it.attendees.first().selected) {
                RemindersRow(listOf(it.attendees.first()), onRemindersCta)
            } else {
                // Otherwise the entry named "All" is removed by name and only selected attendees
                // remain. For example, "All" unselected plus five selected attendees lists five
                // names; an empty result leaves just the label and the chevron.
                val attendees = it.attendees.filter { it.name != "All" }
                RemindersRow(attendees.filter { it.selected }, onRemindersCta)
            }
        }
        EditBirthdayDivider()

        //First Remind
        CoziScrollableDropdownRowV2(
            label = stringResource(R.string.label_first_reminder),
            items = availableReminds,
            onItemSelected = { optionPosition, _ ->
                onEvent(
                    EditBirthdayEvent.RemindSelected(
                        FIRST_REMIND,
                        state.content?.availableReminds?.get(optionPosition)
                    )
                )
            },
            trailingContent = {
                CoziText(
                    fontSizeRes = R.dimen.text_size_14,
                    text = firstReminder
                )
            },
            icon = Icons.Rounded.UnfoldMore
        )
        // The second slot uses the same items and position mapping as the first, differing only in
        // its label and the SECOND_REMIND index.
        EditBirthdayDivider()

        //Second Remind
        CoziScrollableDropdownRowV2(
            label = stringResource(R.string.label_second_reminder),
            items = availableReminds,
            onItemSelected = { optionPosition, _ ->
                onEvent(
                    EditBirthdayEvent.RemindSelected(
                        SECOND_REMIND,
                        state.content?.availableReminds?.get(optionPosition)
                    )
                )
            },
            trailingContent = {
                CoziText(
                    fontSizeRes = R.dimen.text_size_14,
                    text = secondReminder
                )
            },
            icon = Icons.Rounded.UnfoldMore
        )
        // The third slot follows the same pattern with THIRD_REMIND.
        EditBirthdayDivider()

        //Third Remind
        CoziScrollableDropdownRowV2(
            label = stringResource(R.string.label_third_reminder),
            items = availableReminds,
            onItemSelected = { optionPosition, _ ->
                onEvent(
                    EditBirthdayEvent.RemindSelected(
                        THIRD_REMIND,
                        state.content?.availableReminds?.get(optionPosition)
                    )
                )
            },
            trailingContent = {
                CoziText(
                    fontSizeRes = R.dimen.text_size_14,
                    text = thirdReminder
                )
            },
            icon = Icons.Rounded.UnfoldMore
        )

    }
}

/**
 * Lays out a tappable summary row: the attendees label at its natural width, a FlowRow that takes
 * the remaining width through weight(1f) and wraps right-aligned names onto more lines as needed,
 * and a gray chevron. The opt-in is required because FlowRow is marked ExperimentalLayoutApi.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RemindersRow(
    selectedReminders: List<AttendeeUIState>,
    onRemindersCta: () -> Unit
) {
    // clickable is applied before padding, so taps on the padded area also trigger onRemindersCta.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = { onRemindersCta() })
            .padding(dimensionResource(R.dimen.padding)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding))
    ) {
        CoziText(
            Modifier.wrapContentSize(),
            text = stringResource(R.string.label_birthday_attendees),
            fontSizeRes = R.dimen.text_size_15
        )
        FlowRow(
            Modifier.weight(1f),
            horizontalArrangement = Arrangement.End
        ) {
            // Each attendee becomes an optional colour marker plus its name. The list is not
            // deduplicated, so repeated names appear as separate entries.
            selectedReminders.forEach { reminder ->
                Row(
                    modifier = Modifier
                        .wrapContentSize()
                        .padding(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End
                ) {
                    // An attendee with no colour is shown by name only, without the colour
                    // marker.
                    reminder.colorId?.let {
                        CoziAttendee(
                            Modifier.padding(end = 4.dp),
                            it
                        )
                    }

                    // Names stay on one line and are ellipsized, so a long name is cut short
                    // rather than wrapping inside its own entry.
                    CoziText(
                        text = reminder.name,
                        fontSizeRes = R.dimen.text_size_16,
                        color = Color.Black,
                        weight = FontWeight.Normal,
                        singleLine = true,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
        // The chevron is decorative, so it has no content description.
        Icon(
            imageVector = Icons.Rounded.ChevronRight,
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .padding(start = 4.dp),
            tint = Color.Gray,
        )
    }
}

/**
 * This preview has no "All" entry, so the first attendee's selected flag decides which branch
 * EditRemindView takes. An empty availableReminds list leaves the dropdowns with no options.
 */
@Preview
@Composable
fun EditRemindViewPreview() {
    val eventDetail =
        AttendeeUIState("Jackson", -27077)
    val attendees = listOf(
        AttendeeUIState("John", -2443),
        AttendeeUIState("Alex", -2443),
        AttendeeUIState("Albert", -2443),
        AttendeeUIState("Fred", -2443),
        AttendeeUIState("Tommy", -2443),
        AttendeeUIState("Albert", -2443),
        AttendeeUIState("Fred", -2443),
        AttendeeUIState("Tommy", -2443)
    )
    val state = CoziBaseState(
        content = EditBirthdayUIState(
            R.string.header_edit_birthday,
            who = eventDetail,
            birthdayText = "April 7",
            notes = "He likes soccer",
            age = "24",
            attendees = attendees,
            availableReminds = emptyList(),
            firstRemind = ReminderType.ONE_WEEK,
            secondRemind = ReminderType.TWO_DAYS,
            thirdRemind = null
        )
    )
    EditRemindView(state = state, onRemindersCta = {})
}


/**
 * Every entry is selected and "All" comes first, so the row shows only "All" and hides the other
 * twelve.
 */
@Preview
@Composable
fun EditRemindViewAllPreview() {
    val eventDetail =
        AttendeeUIState("Jackson", -27077)
    val attendees = listOf(
        AttendeeUIState("All", -2443, true),
        AttendeeUIState("John", -2443, true),
        AttendeeUIState("Tome", -2443, true),
        AttendeeUIState("Alan", -2443, true),
        AttendeeUIState("Alfred", -2443, true),
        AttendeeUIState("Alex", -2443, true),
        AttendeeUIState("Laura", -2443, true),
        AttendeeUIState("Lana", -2443, true),
        AttendeeUIState("Long Name Name", -2443, true),
        AttendeeUIState("Alex", -2443, true),
        AttendeeUIState("Laura", -2443, true),
        AttendeeUIState("Lana", -2443, true),
        AttendeeUIState("Long Name Name", -2443, true),
    )
    val state = CoziBaseState(
        content = EditBirthdayUIState(
            who = eventDetail,
            birthdayText = "April 7",
            notes = "He likes soccer",
            age = "24",
            attendees = attendees,
            availableReminds = emptyList(),
            firstRemind = ReminderType.ONE_WEEK,
            secondRemind = ReminderType.TWO_DAYS,
            thirdRemind = null,
        )
    )
    EditRemindView(state = state, onRemindersCta = {})
}

/**
 * "All" is unselected and the thirteen others are selected, so all thirteen are listed and wrap
 * across several lines, duplicates included.
 */
@Preview
@Composable
fun EditRemindViewSomePreview() {
    val eventDetail =
        AttendeeUIState("Jackson", -27077)
    val attendees = listOf(
        AttendeeUIState("All", -2443, false),
        AttendeeUIState("Tommy", -2443, true),
        AttendeeUIState("John", -2443, true),
        AttendeeUIState("Tome", -2443, true),
        AttendeeUIState("Alan", -2443, true),
        AttendeeUIState("Alfred", -2443, true),
        AttendeeUIState("Alex", -2443, true),
        AttendeeUIState("Laura", -2443, true),
        AttendeeUIState("Lana", -2443, true),
        AttendeeUIState("Long Name Name", -2443, true),
        AttendeeUIState("Alex", -2443, true),
        AttendeeUIState("Laura", -2443, true),
        AttendeeUIState("Lana", -2443, true),
        AttendeeUIState("Long Name Name", -2443, true)
    )
    val state = CoziBaseState(
        content = EditBirthdayUIState(
            who = eventDetail,
            birthdayText = "April 7",
            notes = "He likes soccer",
            age = "24",
            attendees = attendees,
            availableReminds = emptyList(),
            firstRemind = ReminderType.ONE_WEEK,
            secondRemind = ReminderType.TWO_DAYS,
            thirdRemind = null,
        )
    )
    EditRemindView(state = state, onRemindersCta = {})
}
