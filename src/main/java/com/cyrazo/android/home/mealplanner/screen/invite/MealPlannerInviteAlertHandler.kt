/*
 * Decides whether to show the meal planner invite and, if so, draws it into the given ComposeView.
 * The feature flag is fetched with a callback, and all later work runs inside that callback once
 * the value arrives. The dialog appears only when the flag is true and
 * userOpensTheAppForGivenTime, given the invite counter key and a threshold of 3, also returns
 * true. Choosing "get started" records that choice and opens MealPlannerActivity, while dismissing
 * records "notNow".
 */
package com.cyrazo.android.home.mealplanner.screen.invite

import android.content.Context
import android.content.Intent
import androidx.compose.ui.platform.ComposeView
import com.cyrazo.android.alerts.userOpensTheAppForGivenTime
import com.cyrazo.android.compose.ui.theme.AppTheme
import com.cyrazo.android.home.mealplanner.MealPlannerActivity
import com.cyrazo.data.analytics.MealPlannerAnalytics
import com.cyrazo.data.model.featureflags.FeatureFlag
import com.cyrazo.data.repository.featureflags.FeatureFlagRepository
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey

class MealPlannerInviteAlertHandler {
    companion object {
        /**
         * Threshold passed to userOpensTheAppForGivenTime together with the invite counter
         * preference key.
         */
        private const val APP_OPEN_TIMES_TO_SHOW_INVITE = 3

        fun showMealPlannerIntro(
            composeView: ComposeView,
            context: Context,
            featureFlagRepository: FeatureFlagRepository,
            mealPlannerAnalytics: MealPlannerAnalytics
        ) {
            featureFlagRepository.fetchFeatureFlagValue<Boolean>(FeatureFlag.MealPlanner) {
                // Because && short-circuits, userOpensTheAppForGivenTime is called only when the
                // flag is true, so a disabled flag never reaches the counter check.
                if (it && userOpensTheAppForGivenTime(
                        context,
                        CoziPreferenceKey.MEAL_PLANNING_INVITE_COUNTER,
                        APP_OPEN_TIMES_TO_SHOW_INVITE
                    )
                ) {
                    // The view is tracked once, when the dialog is set up, not each time the
                    // dialog recomposes.
                    mealPlannerAnalytics.trackMealPlannerInviteViewed()
                    // setContent replaces whatever the ComposeView showed before with the themed
                    // dialog.
                    composeView.setContent {
                        AppTheme {
                            MealPlannerInviteDialog(
                                onConfirmation = {
                                    mealPlannerAnalytics.trackMealPlannerInviteCtaClick("getStarted")
                                    context.startActivity(
                                        Intent(
                                            context,
                                            MealPlannerActivity::class.java
                                        )
                                    )
                                },
                                onDismissDialog = {
                                    mealPlannerAnalytics.trackMealPlannerInviteCtaClick("notNow")
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
