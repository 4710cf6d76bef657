/*
 * Shows the screen for choosing whose birthday an event is, either by typing a name or by picking
 * a household member. The view holds no state of its own. The switch position, the typed name and
 * the member list all come from the caller, and every user action goes back through a callback.
 * When checked is false, a name field shows under the switch. When it is true, the field hides and
 * the household list appears in a card below. Two previews render each mode with the same sample
 * data.
 */
package com.cyrazo.android.home.home.birthday.edit.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TextFieldDefaults

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.base.CoziBaseScreenContainer
import com.cyrazo.android.compose.components.base.CoziBaseState
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.texts.CoziTextInput
import com.cyrazo.android.compose.components.topappbar.CoziTopAppBarNavigation
import com.cyrazo.android.compose.ui.theme.NeutralGray
import com.cyrazo.android.home.home.birthday.edit.AttendeeUIState
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayEvent
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayUIState

/**
 * state has a default, so the previews can call this without one. It is passed straight to the
 * screen container.
 */
@Composable
internal fun EditBirthdayMemberView(
    state: CoziBaseState<EditBirthdayUIState> = CoziBaseState(),
    whosBirthday: String,
    houseHolders: List<AttendeeUIState>,
    checked: Boolean,
    event: (EditBirthdayEvent) -> Unit,
    onCheckedChanged: (Boolean) -> Unit,
    navBackCta: () -> Unit,
    onInputChanged: (String) -> Unit,
) {
    // The back icon only calls navBackCta and sends no EditBirthdayEvent, so leaving the screen
    // goes through a different callback than household selection does.
    CoziBaseScreenContainer(
        modifier = Modifier.background(NeutralGray), state = state,
        topBar = whoseBirthdayTopBar,
        navigationIcon = {
            CoziTopAppBarNavigation(
                text = stringResource(id = R.string.back),
                showLeftArrow = true,
                onClick = {
                    navBackCta.invoke()
                })
        },
        containerColor = Color(NeutralGray.value),
        content = {
            Column(modifier = Modifier.fillMaxSize()) {
                // padding comes before background in the chain, so the white rounded card is drawn
                // inside the padded area and the gray screen shows around it.
                Column(
                    modifier = Modifier
                        .padding(dimensionResource(id = R.dimen.padding))
                        .background(Color.White, RoundedCornerShape(15.dp))
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = dimensionResource(id = R.dimen.padding)),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the label all the width the switch does not use, which
                        // pushes the switch to the end of the row.
                        CoziText(
                            modifier = Modifier.weight(1f),
                            text = stringResource(id = R.string.label_household_member),
                            fontSizeRes = R.dimen.text_size_15
                        )
                        // The switch only shows the checked value it is given and reports taps
                        // through onCheckedChanged. If the caller does not update checked, the
                        // switch stays where it is and neither section swaps.
                        Switch(checked = checked, onCheckedChange = onCheckedChanged)
                    }
                    // visible is the opposite of the condition on the household list. Outside
                    // their enter and exit animations, only the name field or the list is shown,
                    // never both. The divider and the input hide together.
                    AnimatedVisibility(visible = !checked) {
                        // The start inset uses the same padding dimension as the row above, so the
                        // divider lines up with the label text and does not run to the card's left
                        // edge.
                        HorizontalDivider(
                            modifier = Modifier.padding(
                                start = dimensionResource(id = R.dimen.padding),
                            ),
                            thickness = 1.dp,
                            color = Color.LightGray
                        )
                        // whosBirthday is the current value, and each edit is reported through
                        // onInputChanged, so the caller keeps the typed text.
                        CoziTextInput(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(2.dp),
                            showHint = whosBirthday.isEmpty(),
                            hint = stringResource(id = R.string.label_name),
                            input = whosBirthday,
                            backgroundColor = Color.White,
                            hintColor = Color.Gray,
                            onInputChanged = onInputChanged,
                            imeAction = ImeAction.Done,
                            colors = TextFieldDefaults.colors(
                                focusedTextColor = Color.Black,
                                unfocusedTextColor = Color.Black,
                                focusedContainerColor = Color.Transparent,
                                unfocusedContainerColor = Color.Transparent,
                                disabledContainerColor = Color.Transparent,
                                errorContainerColor = Color.White,
                                focusedIndicatorColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                                disabledIndicatorColor = Color.Transparent
                            ),
                        )
                    }
                }

                // The household list gets its own padded card below the first one, not a place
                // inside it, so the switch row stays visible in both modes.
                AnimatedVisibility(visible = checked) {
                    Column(
                        modifier = Modifier
                            .padding(dimensionResource(id = R.dimen.padding))
                            .background(Color.White, RoundedCornerShape(15.dp))
                    ) {
                        // HouseHoldersListView reports only the chosen attendee. Here it is
                        // wrapped in EditBirthdayEvent.HouseHolderSelected before being forwarded,
                        // so selections reach the caller through event, while switch and text
                        // changes use their own callbacks.
                        HouseHoldersListView(attendeesUIStates = houseHolders,
                            event = { attendee ->
                                event.invoke(
                                    EditBirthdayEvent.HouseHolderSelected(
                                        attendee
                                    )
                                )
                            })
                    }
                }
            }
        })
}

@Preview
@Composable
fun EditBirthdayMemberPreview() {
    // With checked false and whosBirthday "Sam", this preview shows the name field filled in with
    // the hint hidden, because showHint is whosBirthday.isEmpty(). The household list stays
    // hidden. All callbacks do nothing, so tapping the switch in an interactive preview does not
    // change the layout.
    EditBirthdayMemberView(
        whosBirthday = "Sam",
        houseHolders = listOf(
            AttendeeUIState(
                name = "Jackson",
                colorId = -27077
            ),
            AttendeeUIState(
                name = "Jackson",
                colorId = -27077
            )
        ),
        checked = false,
        event = {},
        onCheckedChanged = {},
        navBackCta = {},
        onInputChanged = {},
    )
}

@Preview
@Composable
fun EditBirthdayMemberCheckedPreview() {
    // With checked true, the first card shows only the switch row, and the two sample attendees
    // appear in the list card below it.
    EditBirthdayMemberView(
        whosBirthday = "Sam",
        houseHolders = listOf(
            AttendeeUIState(
                name = "Jackson",
                colorId = -27077
            ),
            AttendeeUIState(
                name = "Jackson",
                colorId = -27077
            )
        ),
        checked = true,
        event = {},
        onCheckedChanged = {},
        navBackCta = {},
        onInputChanged = {},
    )
}
