/*
 * Shows a hint as a dialog pinned to the top-end corner of the screen, with no dimmed background:
 * an upward arrow sits above a rounded card of text. AddListsHintDialog opens the Dialog. Inside
 * it, EditDialogProviderWindow adjusts the dialog's platform window, and ToolTipContent draws the
 * arrow and card. Tapping the hint and a normal dialog dismissal both call the same
 * onDismissRequest callback.
 */
package com.cyrazo.android.backtoschool.dialog

import android.view.Gravity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.cyrazo.android.R

@Composable
fun AddListsHintDialog(
    onDismissRequest: () -> Unit
) {
    // With usePlatformDefaultWidth off, the dialog sizes to its content instead of the platform's
    // default width, so the hint can sit against the screen edge.
    Dialog(
        onDismissRequest = { onDismissRequest() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // This must run inside the dialog content so LocalView belongs to the dialog window. If
        // the parent is not a DialogWindowProvider, the safe cast yields null and the window keeps
        // its default dim and centered gravity.
        EditDialogProviderWindow()

        ToolTipContent(onDismissRequest)
    }
}

@Composable
fun EditDialogProviderWindow() {
    (LocalView.current.parent as? DialogWindowProvider)?.window?.run {
        setDimAmount(0f) // without scrim
        setGravity(Gravity.TOP or Gravity.END)
    }
}

@Composable
fun ToolTipContent(onDismissRequest: () -> Unit) {
    // The whole column is clickable, so a tap anywhere on the arrow or card dismisses the hint.
    Column(
        modifier = Modifier
            .clickable { onDismissRequest() }
            .padding(
                top = 40.dp,
                end = 9.dp
            ),
        horizontalAlignment = Alignment.End,
        verticalArrangement = Arrangement.Top
    ) {
        // The 10 dp offset moves only the drawing, not the layout, so the arrow overlaps the
        // card's top edge by that amount.
        Image(
            painter = painterResource(id = R.drawable.arrow_up_black),
            contentDescription = null,
            modifier = Modifier
                .padding(end = 5.dp)
                .offset(y = 10.dp)
        )
        Card(
            modifier = Modifier
                .wrapContentSize(),
            shape = RoundedCornerShape(8.dp),
            backgroundColor = colorResource(id = R.color.add_list_hint_dialog_background)
        ) {
            // The fixed 208 dp width makes longer hint text wrap instead of widening the card.
            Text(
                modifier = Modifier
                    .width(208.dp)
                    .padding(
                        horizontal = 16.dp,
                        vertical = 12.dp
                    ),
                text = stringResource(id = R.string.add_lists_hint_title),
                style = TextStyle(
                    fontSize = 16.sp,
                    lineHeight = 20.sp,
                    color = colorResource(id = R.color.add_list_hint_title_color)
                )
            )
        }
    }
}


@Preview(showBackground = false)
@Composable
fun AddListsHintDialogPreview() {
    // The empty callback lets the preview render without any dismissal handling.
    AddListsHintDialog(onDismissRequest = {})
}
