/*
 * Places the back-to-school link into a ComposeView and opens the lists screen when it is tapped.
 * setContentView does nothing unless the view is a ComposeView, and it supplies a tap handler that
 * starts ListsActivity. The link appears only while the view model's isLinkVisible value is true.
 */
package com.cyrazo.android.backtoschool

import android.content.Intent
import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.home.lists.ListsActivity

object BackToSchoolTextItem {
    fun setContentView(view: View?, backToSchoolViewModel: BackToSchoolViewModel) {
        if (view is ComposeView) {
            view.setContent {
                BackToSchoolTextItem(backToSchoolViewModel, onClick = {
                    view.context.startActivity(Intent(view.context, ListsActivity::class.java))
                })
            }
        }
    }
}

/**
 * The "Create your lists" link under the lists, shown while the season's lists can still be added.
 */
@Composable
fun BackToSchoolTextItem(backToSchoolViewModel: BackToSchoolViewModel, onClick: () -> Unit) {
    // When this is false nothing is emitted, so the link takes no space in the layout.
    if (backToSchoolViewModel.isLinkVisible.value) {
        CoziRow(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick() }
                .padding(16.dp),
            content = backToSchoolTextItemRowContent
        )
    }
}
