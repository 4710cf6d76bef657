/*
 * Defines a reusable composable lambda that shows the notifications sheet description text,
 * intended as an item inside a lazy list.
 */
package com.cyrazo.android.onboarding.familymember.sheet.views

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

/**
 * The LazyItemScope receiver means this can only be invoked from within a lazy list item block;
 * the description gets 8dp of top spacing.
 */
internal val notificationsSheetDescription: @Composable LazyItemScope.() -> Unit = {
    CoziText(
        modifier = Modifier.padding(top = dimensionResource(R.dimen.dimen_size_8dp)),
        text = stringResource(R.string.onboarding_notifications_sheet_description),
        fontSizeRes = R.dimen.text_size_13
    )
}
