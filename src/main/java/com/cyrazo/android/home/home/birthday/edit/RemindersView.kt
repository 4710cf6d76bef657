/*
 * Draws a screen with a top bar, a divider and a scrolling list of identical reminder rows.
 * RemindersView reports back-clicks through the optional onNavigate callback as a NavigateBack
 * event. Each row comes from ReminderItem, which takes no input.
 */
package com.cyrazo.android.home.home.birthday.edit

import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziTopAppBar
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.home.birthday.list.BirthdayNavigatorEvent

/**
 * When onNavigate is null, as in the preview, the back click's safe call does nothing.
 */
@Composable
fun RemindersView(onNavigate: ((BirthdayNavigatorEvent) -> Unit)? = null) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // TOP BAR
        CoziTopAppBar(
            titleContent = {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The title is two stacked lines: the header above and a line at text size 15
                    // below.
                    CoziText(text = stringResource(R.string.header_edit_birthday), fontSizeRes = R.dimen.app_bar_text_size)
                    CoziText(text = stringResource(R.string.label_remind_who), fontSizeRes = R.dimen.text_size_15)
                }
            },
            leftText = stringResource(R.string.back),
            onLeftClick = { onNavigate?.invoke(BirthdayNavigatorEvent.NavigateBack()) },
        )
        HorizontalDivider()
        // BODY
        val reminders = listOf("", "", "")
        // The list has three entries, so three rows appear; the entry values are never read.
        LazyColumn {
            items(reminders) {
                ReminderItem()
            }
        }
    }
}

/**
 * Lays out one row as an attendee badge, a label and a check icon.
 */
@Composable
fun ReminderItem() {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        CoziAttendee(color = -27077)
        // Weight 1f gives the label all leftover width, which pushes the check icon to the row's
        // right end.
        CoziText(
            modifier = Modifier.weight(1f),
            text = "All", // TODO replace with string
            fontSizeRes = R.dimen.text_size_17
        )
        // A null contentDescription means accessibility services treat the icon as decorative.
        Icon(
            imageVector = Icons.Rounded.Check,
            contentDescription = null,
            tint = Color.Green
        )
    }
}

/**
 * Renders the screen in night mode with a background and no navigation callback.
 */
@Preview(showBackground = true, uiMode = UI_MODE_NIGHT_YES)
@Composable
fun RemindersViewPreview() {
    RemindersView()
}
