package com.cyrazo.android.backtoschool

import android.content.Intent
import android.view.View
import androidx.compose.ui.platform.ComposeView
import com.cyrazo.android.backtoschool.analytics.LOCATION
import com.cyrazo.android.home.lists.ListsActivity

/**
 * Binds the back-to-school card into a host view; any view that is not a ComposeView, including
 * null, is left untouched.
 */
object BackToSchoolListItem {
    fun setContentView(
        location: LOCATION,
        view: View?,
        isList: Boolean,
        backToSchoolViewModel: BackToSchoolViewModel
    ) {
        if (view is ComposeView) {
            view.setContent {
                BackToSchoolCard(
                    location,
                    isList,
                    backToSchoolViewModel
                ) {
                    // Tapping the card always opens ListsActivity from the view's own context.
                    view.context.startActivity(Intent(view.context, ListsActivity::class.java))
                }
            }
        }
    }
}
