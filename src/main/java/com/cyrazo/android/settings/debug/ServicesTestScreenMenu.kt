/*
 * The caller owns the state: the menu reads and writes the selected index and the expanded flag it
 * is given, so the same state drives both the text field and the list. Each entry pairs a label
 * with an action, and only the labels are used here.
 */
package com.cyrazo.android.settings.debug

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * The services test menu: the selected service's label, and the list to pick another from. Picking
 * one closes the list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExposedDropdownMenuBoxScope.ServicesTestScreenMenu(
    services: List<Pair<String, () -> Unit>>,
    selectedServiceIndex: MutableIntState,
    expanded: MutableState<Boolean>
) {
    // The label is taken from services at the selected index, so the index must lie within the
    // list; an empty list throws here.
    TextField(
        value = services[selectedServiceIndex.intValue].first,
        onValueChange = {},
        readOnly = true,
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
        modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable)
    )
    // Dismissing the list only closes it; the selection stays as it was.
    ExposedDropdownMenu(
        expanded = expanded.value,
        onDismissRequest = { expanded.value = false }
    ) {
        services.forEachIndexed { index, service ->
            DropdownMenuItem(
                text = { Text(service.first) },
                onClick = {
                    selectedServiceIndex.intValue = index
                    expanded.value = false
                }
            )
        }
    }
}
