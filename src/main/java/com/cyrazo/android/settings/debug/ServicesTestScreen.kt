/*
 * Builds a debug screen where a dropdown picks one of a fixed list of labelled service actions, a
 * button runs the chosen one, and a read-only text field shows the view model's service log. The
 * dropdown and the button share two remembered states: whether the menu is open and which entry is
 * selected. Pressing the button calls clearServiceLog on the view model before it invokes the
 * selected action. The results field redraws whenever the collected log flow emits.
 */
package com.cyrazo.android.settings.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.AppTheme
import com.cyrazo.android.data.AccountInfoProvider

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServicesTestScreen(
    viewModel: DebuggingViewModel,
    accountInfoProvider: AccountInfoProvider,
    requestContent: () -> Unit
) {
    // Each pair holds a menu label and its action. The selected index points into this list, so
    // the order of entries decides what each index runs. The list is rebuilt on every
    // recomposition in the same order, so a stored index keeps meaning the same entry.
    val services: List<Pair<String, () -> Unit>> = listOf(
        Pair("Profile - Holder : Change Profile Photo", requestContent),
        Pair("Profile - Holder: Account Name", viewModel::changeAccountName),
        Pair("Profile: Holder Change color") { viewModel.changeAccountColor() },
        Pair("Holder: Creating a new Family Member (invited too)", viewModel::createNewFamilyMember),
        Pair("Holder: Viewing Family Member details", viewModel::getFamilyMembers),
        Pair("Holder: updating Family Member name", viewModel::updateFamilyMemberName),
        Pair("Holder: updating Family Member color", viewModel::updateFamilyMemberColor),
        Pair("Holder: updating Family Member email", viewModel::updateFamilyMemberEmail),
        Pair("Holder: removing a Family Member", viewModel::deleteFamilyMember),
        Pair("Easter Egg", viewModel::easterEgg)
    )
    // The State objects themselves, not their values, go to ServicesTestScreenMenu, so the menu
    // and this function read and write the same state.
    var expanded = remember {
        mutableStateOf(false)
    }
    // Starts at 0, so pressing the button before choosing anything runs the first entry, which
    // calls requestContent. Valid values run from 0 to 9 for the ten entries.
    var selectedServiceIndex = remember {
        mutableIntStateOf(0)
    }

    AppTheme {
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(Color.Black),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CoziText(text = "//-----Services-----//", fontSizeRes = R.dimen.text_size_20, color = Color.Green)
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                ExposedDropdownMenuBox(
                    expanded = expanded.value,
                    onExpandedChange = { expanded.value = !expanded.value },
                    modifier = Modifier
                        .weight(3f)
                ) {
                    ServicesTestScreenMenu(services, selectedServiceIndex, expanded)
                }
                // The 3f and 1f weights give the dropdown three quarters of the row width and the
                // button one quarter.
                IconButton(onClick = {
                    viewModel.clearServiceLog()
                    services[selectedServiceIndex.intValue].second.invoke()
                },
                    modifier = Modifier
                        .weight(1f)
                ) {
                    ServicesTestIcon()
                }
            }
            CoziText(text = "Results: ", fontSizeRes = R.dimen.text_size_16, color = Color.Green)
            // Collection runs only while the lifecycle is at least STARTED, so on return the field
            // shows the flow's latest value.
            var testResult =
                viewModel.serviceLogFlow.collectAsStateWithLifecycle()
            // The field is read-only and ignores edits, so only the flow changes its text. The
            // 350dp minimum height keeps the area visible when the log is empty.
            BasicTextField(
                value = testResult.value,
                onValueChange = {},
                readOnly = true,
                modifier = Modifier
                    .height(IntrinsicSize.Min)
                    .defaultMinSize(minHeight = 350.dp)
                    .padding(horizontal = 2.dp)
                    .fillMaxWidth()
                    .background(Color.Black),
                textStyle = TextStyle(Color.Green)
            )
            CoziText(text = "//-----Services-----//", fontSizeRes = R.dimen.text_size_20, color = Color.Green)
        }
    }
}
