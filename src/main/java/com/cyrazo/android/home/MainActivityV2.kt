/*
 * Builds the main screen in Compose: a scaffold whose title and bottom-bar highlight follow the
 * view model's selected destination, whose body is a navigation host with a single route, and
 * whose bar shows four tabs. The selected destination is collected once and read by both the top
 * bar and the bottom bar, so a new value recomposes both. A tab click starts another activity from
 * an intent built here instead of navigating inside the host. The single route's screen gets its
 * view model's functions as callbacks.
 */
package com.cyrazo.android.home

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziTopAppBar
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.views.CoziIcon
import com.cyrazo.android.compose.ui.theme.AppTheme
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.home.calendar.Calendar
import com.cyrazo.android.home.home.Home
import com.cyrazo.android.home.lists.Lists
import com.cyrazo.android.home.lists.ListsActivity
import com.cyrazo.android.home.recipes.Recipes
import com.cyrazo.android.home.testendpoints.TestEndpoints
import com.cyrazo.android.home.testendpoints.TestEndpointsScreen
import com.cyrazo.android.home.testendpoints.TestEndpointsViewModel
import com.cyrazo.android.main.destinations.IconDestination
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hosts the four-tab bottom bar. Tapping a tab never switches content in place; each tab launches
 * a separate activity, and the scaffold's content slot hosts the test endpoints screen.
 */
@AndroidEntryPoint
class MainActivityV2 : Hilt_MainActivityV2() {
    /**
     * Obtained through viewModels(), so the instance is scoped to this activity and is kept across
     * configuration changes.
     */
    private val mainViewModel: MainActivityV2ViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {

                // The flow is collected only while the lifecycle is at least STARTED; the
                // delegated read makes each reader recompose when the value changes.
                val selectedItem by mainViewModel.selectedBottomViewFlow.collectAsStateWithLifecycle()
                Scaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .systemBarsPadding(),
                    topBar = {
                        CoziTopAppBar(
                            titleContent = {
                                CoziText(
                                    text = selectedItem.route,
                                    fontSizeRes = R.dimen.text_size_for_title_bar_v2,
                                    weight = FontWeight(590)
                                )
                            }
                        )
                    },
                    content = { paddingValues ->
                        NavHost(
                            navController = rememberNavController(),
                            startDestination = TestEndpoints,
                            modifier = Modifier.padding(paddingValues)
                        ) {
                            // Route is matched by the TestEndpoints type, the same type passed as
                            // startDestination above.
                            composable<TestEndpoints> {
                                // hiltViewModel() here scopes the view model to this route's back
                                // stack entry rather than to the activity.
                                val viewModel: TestEndpointsViewModel = hiltViewModel()
                                // Only method references are passed, so the screen decides when
                                // each request runs and never holds the view model itself.
                                TestEndpointsScreen(
                                    viewModel::getUserRecipes,
                                    viewModel::getCuratedRecipes,
                                    viewModel::addToRecipeBox,
                                    viewModel::scrapeRecipe,
                                    viewModel::getCalendarData,
                                    viewModel::postCalendarData
                                )
                            }
                        }
                    },
                    bottomBar = {
                        val bottomItems = listOf<IconDestination>(
                            Home,
                            Calendar,
                            Lists,
                            Recipes
                            )

                        NavigationBar(
                            containerColor = Color.White,
                            contentColor = Color.White
                        ) {
                            // Tabs appear in list order: Home, Calendar, Lists, Recipes.
                            for (destination in bottomItems) {
                                // Keying on the destination and the activity keeps the same lambda
                                // across recompositions, so NavigationBarItem is not handed a new
                                // onClick each time.
                                val onClick : () -> Unit = remember(destination, this@MainActivityV2) {{
                                    // This when is a statement, so any destination outside these
                                    // four branches does nothing on click.
                                    when (destination) {
                                        Home -> startActivity(CoziApplication.getTodayIntent(this@MainActivityV2))
                                        Calendar -> startActivity(CoziApplication.getCalendarItemsIntent(this@MainActivityV2))
                                        // The Lists tab always opens the SHOPPING list type.
                                        Lists -> startActivity(ListsActivity.getListsIntent(this@MainActivityV2, ListsActivity.ListTypeEnum.SHOPPING))
                                        Recipes -> startActivity(CoziApplication.getMealsIntent(this@MainActivityV2))
                                    }
                                }
                                }
                                // An item is highlighted and tinted DarkTeal only when it equals
                                // the collected destination; every other item is tinted DarkGray.
                                NavigationBarItem(
                                    selected = destination == selectedItem,
                                    onClick = onClick,
                                    icon = {
                                        CoziIcon(
                                            destination.icon,
                                            destination.label,
                                            if (selectedItem == destination) DarkTeal else Color.DarkGray
                                        )
                                    },
                                    label = {
                                        CoziText(
                                            text = destination.route,
                                            fontSizeRes = R.dimen.three_day_time_font,
                                            color = Color.Black
                                        )
                                    }
                                )
                            }
                        }
                    })
            }
        }
    }
}
