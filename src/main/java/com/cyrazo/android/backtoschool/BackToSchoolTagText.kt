/*
 * Draws the back-to-school tag as single-line white text on a rounded BackToSchoolTag-colored
 * background.
 */
package com.cyrazo.android.backtoschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.BackToSchoolTag

@Composable
fun BackToSchoolTagText() {
    val text = stringResource(id = R.string.bts_card_tag)
    // The background comes before the padding, so the colored shape covers the 8dp horizontal and
    // 4dp vertical inset around the text, not just the text.
    CoziText(
        text = text,
        fontSizeRes = R.dimen.bts_tag,
        color = colorResource(R.color.white),
        weight = FontWeight(590),
        modifier = Modifier
            .background(color = BackToSchoolTag, shape = RoundedCornerShape(4.dp))
            .padding(8.dp, 4.dp, 8.dp, 4.dp),
        singleLine = true
    )
}
