/*
 * Hosts the meal planner screen: after a credentials check it sets up the navigation layout and
 * action bar, reloads view-model data on resume, and renders MealPlannerMainScreen in a
 * ComposeView. The Compose screen reads top-bar and network state from the view model. It reports
 * navigation, loading and exit events back through callbacks, which either forward to the view
 * model or start activities. Preferences record the meals area as last visited and whether the
 * intro was shown.
 */
package com.cyrazo.android.home.mealplanner

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrazo.android.R
import com.cyrazo.android.activity.CoziBaseActivity
import com.cyrazo.android.activity.fragment.NavigationFragment
import com.cyrazo.android.home.recipes.RecipesActivity
import com.cyrazo.android.util.ActionBarManager
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.data.repository.cache.ResourceState
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MealPlannerActivity : CoziBaseActivity() {

    private val viewModel: MealPlannerViewModel by viewModels()

    /**
     * The error-dialog hooks from the base class do nothing here.
     */
    override fun updateErrorDialogDismissed() = Unit
    override fun checkForErrors() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup stops early when the credentials check fails, so no content view, data loading or
        // Compose screen is set up.
        if (!ActivityUtils.verifyCredentials(this)) {
            return
        }

        setContentView(R.layout.activity_drawer_nav, R.layout.activity_meal_planner)
        setupActionBar(ActionBarManager.ActionBarType.NAVIGATION)
        setActionBarTitle(getString(R.string.meals), false)
        lifecycleScope.launch {
            // Calls loadRequiredData without the loading flag each time the activity reaches
            // RESUMED; the block is cancelled when the activity drops below that state.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.loadRequiredData()
            }
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.loadRequiredData(showLoading = true)
            }
        }

        findViewById<ComposeView>(R.id.compose_view)?.apply {
            setContent {

                // Collection pauses while the activity is below STARTED, so the screen only
                // recomposes from flow updates while it is visible.
                val topBarState by viewModel.topBarFlow.collectAsStateWithLifecycle()
                val networkState by viewModel.networkFlow.collectAsStateWithLifecycle()
                MealPlannerMainScreen(
                    networkState = networkState,
                    topBarState = topBarState,
                    seenIntroScreen = this@MealPlannerActivity::seenIntroScreen,
                    onDestinationChanged = { screen, title, rightActionText, leftActionText, rightAction, leftAction ->
                        viewModel.onDestinationChanged(
                            screen,
                            title,
                            rightActionText,
                            leftActionText,
                            rightAction,
                            leftAction
                        )
                    },
                    leaveMealPlanner = { finish() },
                    goToRecipes = {
                        Intent(this@MealPlannerActivity, RecipesActivity::class.java).also {
                            // The flag tells RecipesActivity it was opened from here; this
                            // activity is not finished when it starts.
                            it.putExtra("cameFromMealPlanner", true)
                            startActivity(it)
                        }
                    },
                    notifyParentToLoad = { loadingState ->
                        viewModel.setLoadingState(loadingState)
                    }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Records MEALS as the last navigation area each time the activity resumes.
        PreferencesUtils.putString(this, CoziPreferenceKey.LAST_NAVIGATION_AREA, NavigationFragment.NavigationArea.MEALS.name)
    }

    /**
     * Reads and sets the intro flag in one step: the first call returns false and stores true, so
     * later calls return true.
     */
    private fun seenIntroScreen(): Boolean {
        val hasSeen = PreferencesUtils.getBoolean(
            this,
            CoziPreferenceKey.MEAL_PLANNER_INTRO_SEEN,
            false
        )
        if (!hasSeen) {
            PreferencesUtils.putBoolean(this, CoziPreferenceKey.MEAL_PLANNER_INTRO_SEEN, true)
        }
        return hasSeen
    }

    override fun getActiveArea(): NavigationFragment.NavigationArea =
        NavigationFragment.NavigationArea.MEALS

    /**
     * Declares no cached data types for this screen.
     */
    override fun getDataTypes(): Array<ResourceState.CoziDataType> = emptyArray()
}
