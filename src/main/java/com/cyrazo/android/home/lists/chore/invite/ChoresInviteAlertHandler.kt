/*
 * Decides whether to show the chores invite and, if so, fills the given ComposeView with the
 * invite dialog. The feature-flag check runs first, then the app-open check against a stored
 * counter key. Only when both pass is the view event logged and the content set. Each dialog
 * button logs its own event, and confirm also opens the chores screen.
 */
package com.cyrazo.android.home.lists.chore.invite

import android.content.Context
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import com.cyrazo.android.alerts.userOpensTheAppForGivenTime
import com.cyrazo.android.compose.ui.theme.AppTheme
import com.cyrazo.android.home.lists.ListsActivity
import com.cyrazo.data.analytics.ChoresAnalytics
import com.cyrazo.data.model.featureflags.FeatureFlag
import com.cyrazo.data.repository.config.ClientConfigRepository
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey

/**
 * Handles chores invite logic. If conditions are met shows invite CoziDialog compose dialog.
 **/

class ChoresInviteAlertHandler {

    companion object {

        /**
         * Threshold passed with the counter key to userOpensTheAppForGivenTime, whose boolean
         * result alone gates the invite.
         */
        private const val APP_OPEN_TIMES_TO_SHOW_INVITE = 3

        fun showChoresInvite(
            composeView: ComposeView,
            context: Context,
            clientConfigRepository: ClientConfigRepository,
            choresAnalytics: ChoresAnalytics
        ) {
            // Returning here skips the app-open check entirely when the chores feature is
            // unavailable.
            if (!clientConfigRepository.canAccessFeature(FeatureFlag.ChoresFeature)) return

            if (userOpensTheAppForGivenTime(
                    context,
                    CoziPreferenceKey.CHORES_INVITE_ALTER_COUNTER,
                    APP_OPEN_TIMES_TO_SHOW_INVITE
                )
            ) {
                // Logged as soon as the content is set, so a view counts even if the user then
                // taps Not now.
                choresAnalytics.trackChoresInviteViewed()
                composeView.setContent {
                    AppTheme {
                        // Keyed on analytics and context so this lambda, and the dialog's own
                        // remembered handler built from it, stay the same across recompositions.
                        val buttonClickHandler = remember(choresAnalytics, context) {
                            {
                                choresAnalytics.trackChoresInviteGetStartedCta()
                                context.startActivity(ListsActivity.getChoresIntent(context))
                            }
                        }
                        val dismissActionClickHandler = remember(choresAnalytics) {
                            {
                                choresAnalytics.trackChoresInviteNotNowCta()
                            }
                        }

                        ChoresInviteDialog(buttonClickHandler, dismissActionClickHandler)
                    }
                }
            }
        }
    }

}
