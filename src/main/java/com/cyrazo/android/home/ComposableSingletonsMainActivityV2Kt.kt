/*
 * Holds the composable content that MainActivityV2 uses. lambda-2 takes padding values and applies
 * them as a Modifier. It then remembers a NavController and builds a NavHost whose start
 * destination, and only destination, is TestEndpoints. That destination renders lambda-1, which
 * gets TestEndpointsViewModel through hiltViewModel(), scoped to the current back stack entry.
 * lambda-1 passes six of the view model's methods as function references to TestEndpointsScreen,
 * so the screen can trigger each request without holding the view model.
 */
package com.cyrazo.android.home

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.cyrazo.android.home.testendpoints.TestEndpoints
import com.cyrazo.android.home.testendpoints.TestEndpointsScreen
import com.cyrazo.android.home.testendpoints.TestEndpointsViewModel

// Holder for the composable lambdas used by MainActivityV2
object `ComposableSingletons$MainActivityV2Kt` {

    // Test endpoints screen wired to its Hilt view model
    internal val `lambda-1`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        val viewModel: TestEndpointsViewModel = hiltViewModel()

        val getUserRecipes = viewModel::getUserRecipes
        val getCuratedRecipes = viewModel::getCuratedRecipes
        val addToRecipeBox = viewModel::addToRecipeBox
        val scrapeRecipe = viewModel::scrapeRecipe
        val getCalendarData = viewModel::getCalendarData
        val postCalendarData = viewModel::postCalendarData

        TestEndpointsScreen(
            getUserRecipes,
            getCuratedRecipes,
            addToRecipeBox,
            scrapeRecipe,
            getCalendarData,
            postCalendarData
        )
    }

    // Navigation host with the test endpoints destination
    internal val `lambda-2`: @Composable (PaddingValues) -> Unit = { paddingValues ->
        val modifier = Modifier.padding(paddingValues)
        val navController = rememberNavController()

        NavHost(
            navController = navController,
            startDestination = TestEndpoints,
            modifier = modifier
        ) {
            // The route comes from the TestEndpoints type and matches the type-safe
            // startDestination above, so the start destination resolves to this entry.
            composable<TestEndpoints>(content = `lambda-1`)
        }
    }
}
