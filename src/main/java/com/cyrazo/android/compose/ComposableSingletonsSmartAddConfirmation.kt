/*
 * Holds one composable row body, stored as a lambda value, that shows a reminders label in dark
 * gray beside a no-reminder value text; each text takes its own dimension resource for font size.
 */
package com.cyrazo.android.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziColorText
import com.cyrazo.android.compose.components.texts.CoziText

// Shared row content for the smart add confirmation reminder line
internal object `ComposableSingletons$SmartAddConfirmationKt` {
    /**
     * Runs in RowScope, so the label and value sit side by side in whatever Row invokes it, and it
     * reads only fixed resources.
     */
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        CoziColorText(
            R.string.smart_add_reminders,
            R.color.dark_gray,
            R.dimen.smart_add_confirmation_label
        )
        CoziText(
            textId = R.string.no_reminder,
            fontSizeId = R.dimen.smart_add_confirmation_text
        )
    }
}
