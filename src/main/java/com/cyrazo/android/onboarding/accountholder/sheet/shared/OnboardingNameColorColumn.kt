/*
 * Builds the onboarding form section that edits one family member's name and color, as a rounded
 * column with one row per EditMemberColumnRowType entry. The component keeps no copy of the
 * member: it reads name and colorIdx from familyMember and reports edits through updateName and
 * updateColor, so the shown values change only when the caller passes a new state. Its only local
 * state is whether the color menu is open, which the button sets and the menu's dismiss callback
 * clears.
 */
package com.cyrazo.android.onboarding.accountholder.sheet.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.FixedScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.inputs.CoziAccessibleInputWithWarning
import com.cyrazo.android.compose.components.layouts.CoziRoundedColumn
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.android.onboarding.accountholder.shared.state.getColorIntOrDefault
import com.cyrazo.android.onboarding.accountholder.shared.state.getColorNameOrDefault
import com.cyrazo.android.onboarding.accountholder.sheet.shared.enums.EditMemberColumnRowType

@Composable
internal fun OnboardingNameColorColumn(
    familyMember: FamilyMemberUIState,
    showNameWarning: Boolean,
    colors: List<ColorState>,
    updateName: (String) -> Unit,
    updateColor: (Int) -> Unit,
) {
    // The row count comes from the enum's size and each index is mapped back to its entry, so row
    // order follows the enum's declaration order, and a new entry needs its own branch here to get
    // a row.
    CoziRoundedColumn(EditMemberColumnRowType.entries.size) { i ->
        when (EditMemberColumnRowType.entries[i]) {
            // The field is controlled: it always displays familyMember.name and hands every edit
            // to updateName.
            EditMemberColumnRowType.NAME -> {
                // The warning text shows only when showNameWarning is set, so an empty name alone
                // does not show an error.
                CoziAccessibleInputWithWarning(
                    errorRes = if (showNameWarning) R.string.onboarding_add_member_name_error else null,
                    enabled = true,
                    hint = stringResource(id = R.string.onboarding_add_member_hint),
                    input = familyMember.name,
                    backgroundColor = Color.White,
                    textColor = Color.DarkGray,
                    onInputChanged = updateName
                )
            }

            // The label and the color picker share this one row.
            EditMemberColumnRowType.COLOR ->
                Row(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding))
                ) {
                    // Weight 1f lets the label take all the width left over, which pushes the
                    // color button to the end of the row.
                    CoziText(
                        modifier = Modifier.weight(1f),
                        text = stringResource(id = R.string.onboarding_add_member_color),
                        fontSizeRes = R.dimen.text_size_15
                    )

                    // rememberSaveable keeps the open or closed state across recreation, such as a
                    // rotation while the menu is showing.
                    var isMenuOpen by rememberSaveable { mutableStateOf(false) }
                    // The menu marks familyMember.colorIdx as selected and forwards a choice to
                    // updateColor, while closing goes through dismissMenu, the only place here
                    // that resets the flag.
                    OnboardingColorMenu(
                        show = isMenuOpen,
                        colors = colors,
                        selectedIdx = familyMember.colorIdx,
                        updateColor = updateColor,
                        dismissMenu = {
                            isMenuOpen = false
                        })

                    // The swatch and the name are both looked up from colors by the same colorIdx,
                    // so they follow one index, and FixedScale(0.1f) draws the chevron at a tenth
                    // of its intrinsic size.
                    CoziButton(
                        onClick = {
                            isMenuOpen = true
                        },
                        description = "",
                        contentPadding = PaddingValues(end = 3.dp),
                        content = {
                            CoziAttendee(
                                color = colors.getColorIntOrDefault(
                                    familyMember.colorIdx
                                )
                            )

                            CoziText(
                                modifier = Modifier.padding(horizontal = 4.dp),
                                text = colors.getColorNameOrDefault(
                                    familyMember.colorIdx
                                ),
                                fontSizeRes = R.dimen.text_size_17
                            )

                            AsyncImage(
                                model = R.drawable.double_chevron,
                                contentScale = FixedScale(0.1f),
                                contentDescription = null,
                            )
                        }
                    )
                }
        }
    }
}
