/*
 * Renders a white, rounded card with three stacked rows: a tappable attendee row, a birthday date
 * picker and an age row, separated by dividers. EditTopCardView reads the optional content of a
 * CoziBaseState once and hands each piece to a private row composable. Missing data gives a
 * placeholder or skips a row rather than failing. User input leaves only through two callbacks:
 * onWhoClick when the first row is tapped, and onBirthdaySelected, which is passed straight to the
 * date picker. Two previews render the card with filled and with sparser state.
 */
package com.cyrazo.android.home.home.birthday.edit.view.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.base.CoziBaseState
import com.cyrazo.android.compose.components.layouts.CoziDatePickerRow
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.home.birthday.edit.AttendeeUIState
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayUIState
import com.cyrazo.android.onboarding.accountholder.events.enums.ReminderType

@Composable
fun EditTopCardView(
    modifier: Modifier = Modifier,
    state: CoziBaseState<EditBirthdayUIState>,
    onWhoClick: (() -> Unit)? = null,
    onBirthdaySelected: (year: Int, month: Int, day: Int) -> Unit
) {
    Column(
        modifier = modifier.background(Color.White, RoundedCornerShape(15.dp))
    ) {
        // Content may be null, for example before state is loaded; the who and age rows still
        // render in that case and show their fallbacks.
        val content = state.content
        WhoRow(onWhoClick, content?.who)

        // Both dividers are drawn whether or not the date row appears, so with no date they sit
        // next to each other.
        EditBirthdayDivider()

        content?.let {
            // The picker needs a full date, so the row is left out entirely if any of year, month
            // or monthDay is null rather than being shown with a partial value.
            if (it.year != null && it.month != null && it.monthDay != null) {
                // onBirthdaySelected is forwarded unchanged, so the picker's year, month and day
                // reach the caller as is; a null birthdayText becomes an empty label.
                CoziDatePickerRow(Modifier, (it.year), (it.month), (it.monthDay),
                    stringResource(R.string.birthday),
                    onBirthdaySelected,
                    it.birthdayText ?: ""
                )
            }
        }

        EditBirthdayDivider()

        // A null age, including when content itself is null, makes AgeRow show a grey ellipsis
        // icon instead of text.
        AgeRow(content?.age)
    }
}

@Composable
private fun AgeRow(age: String?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(dimensionResource(R.dimen.padding)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding))
    ) {
        CoziText(
            text = stringResource(R.string.label_age),
            modifier = Modifier.weight(1f),
            fontSizeRes = R.dimen.text_size_15
        )
        if(age != null) CoziText(
            text = age,
            fontSizeRes = R.dimen.text_size_15
        ) else Icon(
            imageVector = Icons.Rounded.MoreHoriz,
            null,
            tint = Color.Gray,
            modifier = Modifier
                .size(24.dp)
                .padding(start = 4.dp)
        )
    }
}

@Composable
private fun WhoRow(onWhoClick: (() -> Unit)? = null, who: AttendeeUIState?) {
    // The row stays clickable even when onWhoClick is null; the tap then does nothing because of
    // the safe call.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onWhoClick?.invoke() }
            .padding(dimensionResource(R.dimen.padding)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding))
    ) {

        CoziText(
            text = stringResource(R.string.label_attendees),
            fontSizeRes = R.dimen.text_size_15
        )

        // Giving this inner row weight 1f together with End arrangement right-aligns the dot, name
        // and chevron after the label.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.padding),
                Alignment.End
            ),
            modifier = Modifier
                .weight(1f)
        ) {

            // The attendee dot is drawn only when a colour is present; the name falls back to
            // an empty string, so the chevron still shows alone.
            if(who?.colorId != null) CoziAttendee(color = who.colorId)
            CoziText(
                text = who?.name ?: "",
                fontSizeRes = R.dimen.text_size_15
            )
            // The chevron is always drawn, so the row still looks tappable when no attendee is
            // set.
            Icon(
                imageVector = Icons.Rounded.ChevronRight,
                null,
                tint = Color.Gray,
                modifier = Modifier
                    .size(24.dp)
                    .padding(start = 4.dp)
            )
        }

    }
}

@Composable
@Preview
fun EditTopCardViewPreview() {
    // Supplies a populated state with a named attendee, a birthday label and an age value, and an
    // empty birthday callback.
    EditTopCardView(
        state = CoziBaseState(
            content = EditBirthdayUIState(
                null, AttendeeUIState("Jackson", -27077), false, emptyList(), "April 7", 0, 0, 0, "24",
                listOf(
                    AttendeeUIState("John", -2443),
                    AttendeeUIState("Alex", -2443),
                ),
                listOf(),
                ReminderType.ONE_WEEK,
                ReminderType.TWO_DAYS,
                null,
                notes = "He likes soccer",
            )
        ),
    ) { _, _, _ -> }

}

@Composable
@Preview
fun EditTopCardViewEmptyPreview() {
    // Passes null in the positions where the first preview has the attendee, the "April 7" label
    // and the "24" value, to show how the card looks with those values missing.
    EditTopCardView(
        state = CoziBaseState(
            content = EditBirthdayUIState(
                null, null, false, emptyList(), null, 0, 0, 0, null,
                listOf(
                    AttendeeUIState("John", -2443),
                    AttendeeUIState("Alex", -2443),
                ),
                listOf(),
                ReminderType.ONE_WEEK,
                ReminderType.TWO_DAYS,
                null,
                notes = "He likes soccer",
            )
        ),
    ) { _, _, _ -> }

}
