/*
 * Hosts the onboarding Compose screen and reports how onboarding ended. The companion's
 * startOnboarding stores the target destination and then, after a 500 ms delay, launches this
 * activity for a result. The screen observes the view model's onboardingFlow and calls back with a
 * FinishOnboardingEvent. finishActivity then either opens another screen or puts extras for the
 * caller into the result intent. In every case it sets RESULT_OK and finishes.
 */
package com.cyrazo.android.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.compose.ui.theme.AppTheme
import com.cyrazo.android.home.calendar.enums.CalendarActivityResultType
import com.cyrazo.android.home.lists.ListsActivity
import com.cyrazo.android.onboarding.shared.FinishOnboardingEvent
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class OnBoardingActivity : Hilt_OnBoardingActivity() {
    /**
     * The view model is provided by Hilt and scoped to this activity.
     */
    internal val sharedViewModel by viewModels<OnboardingViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                OnboardingScreen(
                    onboardingState = sharedViewModel.onboardingFlow.collectAsStateWithLifecycle().value,
                    startDestination = startDestination,
                    finishOnboarding = { event: FinishOnboardingEvent -> finishActivity(event) }
                )
            }
        }
    }

    private fun finishActivity(event: FinishOnboardingEvent) {
        var intent: Intent? = null
        // GoToCalendar does nothing here. Lists, Recipes and Home start their screen and leave the
        // result data null. Confirmation and FinishAccountHolder return extras to the caller
        // instead.
        when(event) {
            is FinishOnboardingEvent.GoToCalendar -> {

            }
            is FinishOnboardingEvent.GoToLists -> {
                startActivity(ListsActivity.getListsIntent(this))
            }
            is FinishOnboardingEvent.GoToRecipes -> {
                startActivity(CoziApplication.getMealsIntent(this))
            }
            is FinishOnboardingEvent.GoToHome -> {
                startActivity(CoziApplication.getTodayIntent(this))
            }
            is FinishOnboardingEvent.GoToConfirmation -> {
                intent = Intent().also { intent ->
                    intent.putExtra("openConfirmation", true)
                }
            }
            is FinishOnboardingEvent.FinishAccountHolder -> {
                intent = Intent().also { i ->
                    i.putExtra("startTime", event.newEventStartTime)

                    // "goToEdit" is only added when true, so when not editing the extra is absent
                    // rather than false.
                    if (event.goToEdit) {
                        i.putExtra("goToEdit", true)
                    }
                }
            }
        }
        // RESULT_OK is set for every event, including those where intent is still null.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        /**
         * This static field is shared by all instances, so the most recent startOnboarding call
         * decides the destination. It is read in onCreate and stays "" until startOnboarding sets
         * it.
         */
        private var startDestination: String = ""

        fun Activity.startOnboarding(destination: String) {
            // The destination is stored at once, before the delayed launch runs.
            startDestination = destination
            val localHandler = Handler(Looper.getMainLooper())
            val onboardingIntent = Intent(this, OnBoardingActivity::class.java)
            // The launch is posted to the main looper to run 500 ms later.
            localHandler.postDelayed({
                startActivityForResult(
                    onboardingIntent,
                    CalendarActivityResultType.ONBOARDED_NEW_USER.ordinal
                )
            }, 500)
        }
    }
}
