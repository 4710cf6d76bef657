package com.cyrazo.android.home.lists.chore.list.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziProgressIndicator
import com.cyrazo.android.compose.components.dividers.CoziDivider
import com.cyrazo.android.compose.components.texts.CoziTextInput
import com.cyrazo.android.compose.ui.theme.ChoresHintGray
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.data.model.chores.ChoreEntity
import java.util.Date

@Composable
fun ChoreList(
    modifier: Modifier,
    chores: List<ChoreEntity>,
    onChoreChecked: (ChoreEntity) -> Unit,
    onEditChore: (ChoreEntity) -> Unit,
    onChoreDescriptionEdited: (ChoreEntity) -> Unit,
    onInputChanged: (String, ChoreEntity) -> Unit,
    onRetryChore: ((ChoreEntity) -> Unit)? = null
) {
    // Set while focus is cleared for editing, so losing focus does not report a description edit
    val focusClearOnEdit = remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .animateContentSize(tween(600))
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        chores.forEachIndexed { index, chore ->
            val isFocused = rememberSaveable { mutableStateOf(false) }
            val focusManager = LocalFocusManager.current

            CoziTextInput(
                hasError = chore.updateError || chore.createError,
                errorId = if (chore.createError) R.string.chore_create_error else R.string.chore_update_error,
                enabled = chore.enabled,
                leadingIconFn = getLeadingIcon(chore, isFocused.value, onChoreChecked),
                isHintVisible = chore.description.isEmpty(),
                hint = stringResource(id = R.string.chore_add_name_hint),
                input = chore.description,
                errorButtonTint = DarkTeal,
                backgroundColor = Color.White,
                hintTextColor = ChoresHintGray,
                onInputValueChange = { onInputChanged(it, chore) },
                onFocusOut = {
                    if (isFocused.value && !it.isFocused && !focusClearOnEdit.value) {
                        // This reports an edit only when the row goes from focused to unfocused,
                        // and not while the pencil tap is clearing focus.
                        onChoreDescriptionEdited(chore)
                    }
                    isFocused.value = it.isFocused
                },
                textStyle = if (chore.isComplete) TextStyle(textDecoration = TextDecoration.LineThrough) else TextStyle.Default,
                colors = TextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                    errorContainerColor = Color.Transparent,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                    errorIndicatorColor = Color.Transparent,
                ),
                trailingIconFn = {
                    if (chore.showLoading) {
                        CoziProgressIndicator(Modifier.size(24.dp))
                    } else {
                        // The pencil shows only while this row has focus. While the chore is
                        // loading, a 24dp progress indicator takes its place.
                        AnimatedVisibility(visible = isFocused.value) {
                            // Focus is cleared with focusClearOnEdit set, so onFocusOut does not
                            // report a description edit. onEditChore then runs after the flag is
                            // reset.
                            Icon(
                                imageVector = ImageVector.vectorResource(id = R.drawable.ic_pencil),
                                contentDescription = null,
                                modifier = Modifier.clickable(onClick = {
                                    focusClearOnEdit.value = true
                                    focusManager.clearFocus()
                                    focusClearOnEdit.value = false
                                    onEditChore(chore)
                                }),
                                tint = Color.Unspecified
                            )
                        }
                    }
                },
                errorButtonResourceId = R.drawable.ic_refresh_black_24dp,
                onErrorButtonClick = {
                    onRetryChore?.invoke(chore)
                },
                imeAction = ImeAction.Done
            )

            // index runs from 0 to size - 1, so this condition holds for every row, the last one
            // included.
            if (index < chores.size) {
                CoziDivider(color = Color.LightGray, thickness = 1.dp)
            }
        }
    }
}

/**
 * Returns null when no leading icon should be drawn. Otherwise it returns a 16dp check image whose
 * drawable follows isComplete.
 */
fun getLeadingIcon(
    chore: ChoreEntity,
    isFocused: Boolean,
    onChoreChecked: (ChoreEntity) -> Unit
): (@Composable () -> Unit)? {
    // A new chore that is not focused gets no leading icon. Once it gains focus, the checkbox
    // appears.
    if (ChoreEntity.isNewChore(chore) && !isFocused) {
        return null
    }
    // The returned lambda captures this chore and its isComplete value. The row picks up a new
    // state only when it recomposes with a new entity.
    return {
        Image(
            painter = painterResource(
                id = if (chore.isComplete) R.drawable.ic_green_check else R.drawable.ic_unchecked_black_circle
            ),
            contentDescription = null,
            modifier = Modifier
                .size(16.dp)
                .clickable {
                    // Taps on a disabled chore's checkbox are ignored. The icon is still drawn and
                    // clickable.
                    if (chore.enabled) {
                        onChoreChecked(chore)
                    }
                }
        )
    }
}

@Preview
@Composable
fun ChoreListEmptyPreview() {
    // An empty list draws the white column with no rows or dividers.
    ChoreList(
        modifier = Modifier,
        chores = listOf(),
        onChoreChecked = {},
        onEditChore = {},
        onChoreDescriptionEdited = {},
        onInputChanged = { _, _ -> },
        onRetryChore = null
    )
}

@Preview
@Composable
fun ChoreListWithChoresPreview() {
    val dateNow = Date()
    // A completed chore with the description "Wash dishes". The copy below shows an open chore
    // next to it.
    val chore = ChoreEntity(0, "", dateNow, "Wash dishes", true, "id", null, null)
    val openChore = chore.copy(
        description = "Clean the house",
        isComplete = false
    )
    ChoreList(
        modifier = Modifier,
        chores = listOf(chore, openChore),
        onChoreChecked = {},
        onEditChore = {},
        onChoreDescriptionEdited = {},
        onInputChanged = { _, _ -> },
        onRetryChore = null
    )
}

@Preview
@Composable
fun ChoreListWithErrorChoresPreview() {
    val dateNow = Date()
    // updateError is set, so this row shows the update error and the retry button. The copy
    // inherits the flag, so both rows show it.
    val errorChore = ChoreEntity(0, "old", dateNow, "Wash dishes", true, "id", null, null, updateError = true)

    val chore = errorChore.copy(
        description = "Clean the house",
        isComplete = false
    )
    ChoreList(
        modifier = Modifier,
        chores = listOf(errorChore, chore),
        onChoreChecked = {},
        onEditChore = {},
        onChoreDescriptionEdited = {},
        onInputChanged = { _, _ -> },
        onRetryChore = null
    )
}
