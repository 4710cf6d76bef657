/*
 * Provides two stored composable lambdas for a bottom sheet: the stock Material 3 drag handle, and
 * a title row that pairs the card title text with the tag label.
 */
package com.cyrazo.android.backtoschool.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.cyrazo.android.R
import com.cyrazo.android.backtoschool.BackToSchoolTagText
import com.cyrazo.android.compose.components.texts.CoziText

object ComposableSingletonsBackToSchoolBottomSheetKt {
    /**
     * The opt-in is required because BottomSheetDefaults is an experimental Material 3 API.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @JvmField
    var dragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }

    /**
     * The RowScope receiver means this must run as a Row's content; the title is emitted before
     * BackToSchoolTagText, and weight 700 is bold.
     */
    @JvmField
    var titleRow: @Composable RowScope.() -> Unit = {
        CoziText(
            text = stringResource(R.string.bts_card_title),
            fontSizeRes = R.dimen.bts_modal_title,
            color = colorResource(R.color.dark_black),
            weight = FontWeight(700)
        )
        BackToSchoolTagText()
    }
}
