package com.cyrazo.android.backtoschool

import android.content.Intent
import android.view.View
import androidx.compose.ui.platform.ComposeView
import com.cyrazo.android.home.lists.ListsActivity

object BackToSchoolTextItem {
    /**
     * Does nothing unless the view is a ComposeView; a click opens ListsActivity.
     */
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
