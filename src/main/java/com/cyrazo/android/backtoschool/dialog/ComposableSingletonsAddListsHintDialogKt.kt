/*
 * Holds one stored composable lambda that shows the add-list hint text, read from a string
 * resource, in white sans-serif with start alignment, 14dp of padding and centred within its
 * wrapped size.
 */
package com.cyrazo.android.backtoschool.dialog

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R

object `ComposableSingletons$AddListsHintDialogKt` {
    @JvmField
    var lambda_1: @Composable () -> Unit = {
        Text(
            stringResource(R.string.bts_add_list_hint),
            Modifier
                .padding(14.dp)
                .wrapContentSize(Alignment.Center),
            fontFamily = FontFamily.SansSerif,
            textAlign = TextAlign.Start,
            style = TextStyle(
                color = Color.White,
                fontWeight = FontWeight(
                    590
                )
            )
        )
    }
}
