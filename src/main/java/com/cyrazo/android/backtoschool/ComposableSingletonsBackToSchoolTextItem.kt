package com.cyrazo.android.backtoschool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

// Row with the "create" link text of the back-to-school item.
internal val backToSchoolTextItemRowContent: @Composable RowScope.() -> Unit = {
    CoziText(
        text = stringResource(R.string.bts_create_link),
        fontSizeRes = R.dimen.bts_create_link,
        color = colorResource(R.color.link_text_v2),
        weight = FontWeight(400),
    )
}
