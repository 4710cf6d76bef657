package com.cyrazo.android.home.home.birthday.edit.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.topappbar.CoziTopAppBarTitle

// Top bar title shown while picking whose birthday it is.
@JvmField
val whoseBirthdayTopBar: @Composable () -> Unit = {
    CoziTopAppBarTitle(title = stringResource(id = R.string.label_whose_birthday))
}
