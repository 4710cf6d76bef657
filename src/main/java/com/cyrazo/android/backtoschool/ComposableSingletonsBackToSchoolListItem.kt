package com.cyrazo.android.backtoschool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.views.CoziIcon

// Header row of the back-to-school card: title, tag and arrow icon.
internal val backToSchoolListItemRowContent: @Composable RowScope.() -> Unit = {
    CoziText(
        stringResource(R.string.bts_card_title),
        R.dimen.bts_card_title,
        R.color.dark_teal,
        590,
        Modifier.weight(1f),
    )
    BackToSchoolTagText()
    CoziIcon(
        R.drawable.right_unfilled_arrow,
        R.string.bts_arrow_cdesc,
        R.color.right_unfilled_arrow,
    )
}
