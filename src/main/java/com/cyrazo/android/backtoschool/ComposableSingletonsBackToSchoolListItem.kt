package com.cyrazo.android.backtoschool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.images.CoziIcon

// Header row of the back-to-school card: title, tag and arrow icon.
internal val backToSchoolListItemRowContent: @Composable RowScope.() -> Unit = {
    CoziText(
        modifier = Modifier.weight(1f),
        text = stringResource(R.string.bts_card_title),
        fontSizeRes = R.dimen.bts_card_title,
        color = colorResource(R.color.dark_teal),
        weight = FontWeight(590),
    )
    BackToSchoolTagText()
    CoziIcon(
        R.drawable.right_unfilled_arrow,
        R.string.bts_arrow_cdesc,
        R.color.right_unfilled_arrow,
    )
}
