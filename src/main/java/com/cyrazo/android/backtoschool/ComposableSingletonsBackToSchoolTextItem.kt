package com.cyrazo.android.backtoschool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

// Row with the "create" link text of the back-to-school item.
internal val backToSchoolTextItemRowContent: @Composable RowScope.() -> Unit = {
    CoziText(
        stringResource(R.string.bts_create_link),
        R.dimen.bts_create_link,
        R.color.link_text_v2,
        400,
    )
}
