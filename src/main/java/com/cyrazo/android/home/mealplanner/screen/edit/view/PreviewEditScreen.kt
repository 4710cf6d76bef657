/*
 * Renders the recipe edit screen in Compose previews from fixed, hand-built states, so each visual
 * variant can be inspected without a view model or any loading. Each preview function calls
 * EditScreen directly and passes a three-pill list, a search state, a recipe list, an
 * EditionState, default scroll and network states, a null entity and empty lambdas for every
 * callback. The state objects are constants and the callbacks do nothing, so taps or typing in
 * interactive preview never change what is drawn. The previews differ only in which pill is
 * selected, the search input, which recipes are passed, the recipes' added flags and the
 * empty-state flag.
 */
package com.cyrazo.android.home.mealplanner.screen.edit.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.cyrazo.android.home.mealplanner.screen.edit.EditScreen
import com.cyrazo.android.home.mealplanner.screen.edit.state.AnimateScrollState
import com.cyrazo.android.home.mealplanner.screen.edit.state.EditionState
import com.cyrazo.android.home.mealplanner.screen.edit.state.ListOfPills
import com.cyrazo.android.home.mealplanner.screen.edit.state.ListOfRecipes
import com.cyrazo.android.home.mealplanner.screen.edit.state.PillState
import com.cyrazo.android.home.mealplanner.screen.edit.state.SearchRecipeState
import com.cyrazo.android.home.mealplanner.screen.shared.NetworkState
import com.cyrazo.data.repository.recipes.state.RecipeState

//----------------------------------//
//----------- PREVIEWS -------------//
//----------------------------------//

@Preview(
    name = "EditScreen with search input pizza",
    showBackground = true
)
/**
 * Pairs the non-empty query "Pizza" with the default ListOfRecipes() rather than a list of
 * matches, with the first pill, idx 0, selected. It shows the search field holding text while the
 * recipe state is left at its defaults.
 */
@Composable
fun PreviewEditScreenWithSearchInput() {
    // In every preview exactly one pill has selected = true, and each pill's idx equals its
    // position in the list: 0, 1, 2. Because clickedOnPill is an empty lambda, that selection is
    // fixed for the life of the preview and only changes by editing these literals.
    EditScreen(
        listOfPillsState = ListOfPills(
            listOf(
                PillState(
                    idx = 0,
                    name = "Family Recipe Box",
                    selected = true,
                ),
                PillState(
                    idx = 1,
                    name = "Cozi Picks",
                    selected = false,
                ),
                PillState(
                    idx = 2,
                    name = "Cozi Top 20",
                    selected = false,
                )
            )
        ),
        searchState = SearchRecipeState(
            input = "Pizza"
        ),
        listOfRecipesState = ListOfRecipes(),
        entity = null,
        clickedOnPill = { },
        onSearchChanged = { },
        updateRecipeSelected = { },
        onViewRecipe = { },
        dismissRecipeDetails = { },
        navigateToAdd = {},
        dismissSaveError = { },
        dismissAddNotification = { },
        editionState = EditionState(),
        animateScrollState = AnimateScrollState(),
        updateBottomSpacerHeightPx = { },
        networkState = NetworkState(),
        refreshState = { }
    )
}

/**
 * Baseline with the default search state, the first pill selected and three recipes, none of them
 * added. The descriptions are long strings with embedded \n separators and runs of spaces, so the
 * cards show text of realistic length and shape rather than short placeholders.
 */
@Preview(
    name = "EditScreen contains all recipes",
    showBackground = true
)
@Composable
fun PreviewEditScreenWithoutSearchInput() {
    // The recipeId values "0", "1" and "2" are distinct within this list; the same pill list as
    // the previous preview is repeated literally, so the two previews differ only in search input
    // and in the recipes passed.
    EditScreen(
        listOfPillsState = ListOfPills(
            listOf(
                PillState(
                    idx = 0,
                    name = "Family Recipe Box",
                    selected = true,
                ),
                PillState(
                    idx = 1,
                    name = "Cozi Picks",
                    selected = false,
                ),
                PillState(
                    idx = 2,
                    name = "Cozi Top 20",
                    selected = false,
                )
            )
        ),
        searchState = SearchRecipeState(),
        listOfRecipesState = ListOfRecipes(
            recipes = listOf(
                RecipeState(
                    recipeTitle = "Jordan's Flank Steak",
                    recipePhoto = "https://media.example/food/recipe-photo-1.jpeg",
                    recipeDescription = "1. Two days prior to cooking and serving: Combine the pineapple juice, garlic, soy sauce and ginger. Divide evenly in the three baggies and add one pound of meat to each to ensure marinade completely covers meat and easily contacts all sides of meat. The two day marinade is essential as it allows all meat to absorb some of the liquid and the pineapple",
                    recipeCurrentlyAdded = false,
                    recipeId = "0",
                ),
                RecipeState(
                    recipeTitle = "Bacon Cheddar Apple Frittata",
                    recipePhoto = "https://media.example/food/recipe-photo-2.jpeg",
                    recipeDescription = "Prep time: 20 min | Cook time: 20 min | Servings: 4  \n  \n1. Preheat broiler.   \n  \n2. Melt butter over medium-high heat in a 10-inch oven-proof skillet.   \n  \n3. Add apple slices and sauté approximately 12 minutes or until soft.   \n  \n4. Meanwhile, in a large bowl, whisk eggs, egg whites and water until frothy. Stir in cheese, salt",
                    recipeCurrentlyAdded = false,
                    recipeId = "1",
                ),
                RecipeState(
                    recipeTitle = "Barbecue Roasted Salmon",
                    recipePhoto = "https://media.example/food/recipe-photo-3.jpeg",
                    recipeDescription = "1. Combine first 3 ingredients in a zip-top plastic bag; seal and marinate in refrigerator 1 hour, turning occasionally.\nStart of JumpStart Player\nEnd of JumpStart Player\nPat Rivers\n\n2. Preheat oven to 400°.\n\n3. Remove fish from bag",
                    recipeCurrentlyAdded = false,
                    recipeId = "2",
                )
            )
        ),
        entity = null,
        clickedOnPill = { },
        onSearchChanged = { },
        updateRecipeSelected = { },
        onViewRecipe = { },
        dismissRecipeDetails = { },
        navigateToAdd = {},
        dismissSaveError = { },
        dismissAddNotification = { },
        editionState = EditionState(),
        animateScrollState = AnimateScrollState(),
        updateBottomSpacerHeightPx = { },
        networkState = NetworkState(),
        refreshState = { }
    )
}

/**
 * Sets the query to "steak" and passes a list that holds only the one recipe whose title contains
 * that word, capitalised as "Steak". No matching runs in this preview: the narrowing is already
 * built into the list literal, so changing input alone would leave the same single recipe on
 * screen.
 */
@Preview(
    showBackground = true,
    name = "EditScreen contains filtered recipes by search input steak"
)
@Composable
fun PreviewEditScreenWithFilteredRecipes() {
    // The single recipe here carries the same title, photo, description, flag and id "0" as the
    // first recipe of the previous preview. The two previews therefore differ only in the search
    // input and in dropping the recipes with ids "1" and "2".
    EditScreen(
        listOfPillsState = ListOfPills(
            listOf(
                PillState(
                    idx = 0,
                    name = "Family Recipe Box",
                    selected = true,
                ),
                PillState(
                    idx = 1,
                    name = "Cozi Picks",
                    selected = false,
                ),
                PillState(
                    idx = 2,
                    name = "Cozi Top 20",
                    selected = false,
                )
            )
        ),
        searchState = SearchRecipeState(
            input = "steak"
        ),
        listOfRecipesState = ListOfRecipes(
            recipes = listOf(
                RecipeState(
                    recipeTitle = "Jordan's Flank Steak",
                    recipePhoto = "https://media.example/food/recipe-photo-1.jpeg",
                    recipeDescription = "1. Two days prior to cooking and serving: Combine the pineapple juice, garlic, soy sauce and ginger. Divide evenly in the three baggies and add one pound of meat to each to ensure marinade completely covers meat and easily contacts all sides of meat. The two day marinade is essential as it allows all meat to absorb some of the liquid and the pineapple",
                    recipeCurrentlyAdded = false,
                    recipeId = "0"
                )
            )
        ),
        entity = null,
        clickedOnPill = { },
        onSearchChanged = { },
        updateRecipeSelected = { },
        onViewRecipe = { },
        dismissRecipeDetails = { },
        navigateToAdd = {},
        dismissSaveError = { },
        dismissAddNotification = { },
        editionState = EditionState(),
        animateScrollState = AnimateScrollState(),
        updateBottomSpacerHeightPx = { },
        networkState = NetworkState(),
        refreshState = { }
    )
}

/**
 * Moves the selection to the last pill, idx 2, and passes a different two-recipe set. Recipe ids
 * restart at "0" here, so an id is distinct only within the one list handed to EditScreen, not
 * across previews.
 */
@Preview(
    name = "EditScreen contains all recipes in third pill cozi picks",
    showBackground = true,
)
@Composable
fun PreviewEditScreenOnThirdTag() {
    // Both recipeCurrentlyAdded flags are false. The next two previews repeat this exact pill list
    // and recipe text and change only those flags, first for id "0" and then for both ids.
    EditScreen(
        listOfPillsState = ListOfPills(
            listOf(
                PillState(
                    idx = 0,
                    name = "Family Recipe Box",
                    selected = false,
                ),
                PillState(
                    idx = 1,
                    name = "Cozi Picks",
                    selected = false,
                ),
                PillState(
                    idx = 2,
                    name = "Cozi Top 20",
                    selected = true,
                )
            )
        ),
        searchState = SearchRecipeState(),
        listOfRecipesState = ListOfRecipes(
            recipes = listOf(
                RecipeState(
                    recipeTitle = "Caramelized Shallot Pasta",
                    recipePhoto = "https://media.example/food/recipe-photo-4.jpeg",
                    recipeDescription = "Heat olive oil in a large heavy-bottomed Dutch oven over medium high. Add shallots and thinly sliced garlic, and season with salt and pepper. Cook, stirring occasionally, until the shallots have become totally softened and caramelized",
                    recipeCurrentlyAdded = false,
                    recipeId = "0"
                ),
                RecipeState(
                    recipeTitle = "Garlic Parmesan Chicken Bites",
                    recipePhoto = "https://media.example/food/recipe-photo-5.jpeg",
                    recipeDescription = "Mince 3 garlic cloves. Finely grate 1 ounce Parmesan cheese on the small holes of a box grater (about 1/4 cup) if needed, or measure 1/3 cup store-bought grated. Pick the leaves from 3 fresh parsley leaves and finely chop until you have 1 teaspoon",
                    recipeCurrentlyAdded = false,
                    recipeId = "1"
                )
            )
        ),
        entity = null,
        clickedOnPill = { },
        onSearchChanged = { },
        updateRecipeSelected = { },
        onViewRecipe = { },
        dismissRecipeDetails = { },
        navigateToAdd = {},
        dismissSaveError = { },
        dismissAddNotification = { },
        editionState = EditionState(),
        animateScrollState = AnimateScrollState(),
        updateBottomSpacerHeightPx = { },
        networkState = NetworkState(),
        refreshState = { }
    )
}

/**
 * This is the same data as the preview above, except that recipe 0 is currently added. Comparing
 * the two isolates how one added recipe looks next to one that is not added.
 */
@Preview(
    name = "EditScreen contains one recipe added to planner in third pill cozi picks",
    showBackground = true,
)
/**
 * To keep the comparison with the previous preview meaningful, any change to the pill selection,
 * search state or recipe text here should be copied into the neighbouring third-pill previews as
 * well, so the added flag stays the only difference between them.
 */
@Composable
fun PreviewEditScreenOnThirdTagWithAddedRecipe() {
    // Only the recipe with id "0" has recipeCurrentlyAdded = true, while id "1" keeps false. This
    // gives one card of each kind on the same screen, both under the selected pill idx 2 and the
    // default search state.
    EditScreen(
        listOfPillsState = ListOfPills(
            listOf(
                PillState(
                    idx = 0,
                    name = "Family Recipe Box",
                    selected = false,
                ),
                PillState(
                    idx = 1,
                    name = "Cozi Picks",
                    selected = false,
                ),
                PillState(
                    idx = 2,
                    name = "Cozi Top 20",
                    selected = true,
                )
            )
        ),
        searchState = SearchRecipeState(),
        listOfRecipesState = ListOfRecipes(
            recipes = listOf(
                RecipeState(
                    recipeTitle = "Caramelized Shallot Pasta",
                    recipePhoto = "https://media.example/food/recipe-photo-4.jpeg",
                    recipeDescription = "Heat olive oil in a large heavy-bottomed Dutch oven over medium high. Add shallots and thinly sliced garlic, and season with salt and pepper. Cook, stirring occasionally, until the shallots have become totally softened and caramelized",
                    recipeCurrentlyAdded = true,
                    recipeId = "0"
                ),
                RecipeState(
                    recipeTitle = "Garlic Parmesan Chicken Bites",
                    recipePhoto = "https://media.example/food/recipe-photo-5.jpeg",
                    recipeDescription = "Mince 3 garlic cloves. Finely grate 1 ounce Parmesan cheese on the small holes of a box grater (about 1/4 cup) if needed, or measure 1/3 cup store-bought grated. Pick the leaves from 3 fresh parsley leaves and finely chop until you have 1 teaspoon",
                    recipeCurrentlyAdded = false,
                    recipeId = "1"
                )
            )
        ),
        entity = null,
        clickedOnPill = { },
        onSearchChanged = { },
        updateRecipeSelected = { },
        onViewRecipe = { },
        dismissRecipeDetails = { },
        navigateToAdd = {},
        dismissSaveError = { },
        dismissAddNotification = { },
        editionState = EditionState(),
        animateScrollState = AnimateScrollState(),
        updateBottomSpacerHeightPx = { },
        networkState = NetworkState(),
        refreshState = { }
    )
}

/**
 * Both recipes are currently added. This is the fully added end of the sequence that runs from
 * none added, to one added, to all added.
 */
@Preview(
    name = "EditScreen contains all recipes added to planner in third pill cozi picks",
    showBackground = true,
)
/**
 * Across the three previews for pill idx 2 the number of added recipes runs 0, then 1, then 2,
 * while pills, search state, ids and text stay the same. This preview is the step where every
 * recipe in the list has recipeCurrentlyAdded = true.
 */
@Composable
fun PreviewEditScreenOnThirdTagWithAddedRecipes() {
    // Both flags are true and nothing else differs from the one-added preview. The shared network,
    // scroll and edition defaults are unchanged, so any visual difference between the two comes
    // from the second recipe's flag alone.
    EditScreen(
        listOfPillsState = ListOfPills(
            listOf(
                PillState(
                    idx = 0,
                    name = "Family Recipe Box",
                    selected = false,
                ),
                PillState(
                    idx = 1,
                    name = "Cozi Picks",
                    selected = false,
                ),
                PillState(
                    idx = 2,
                    name = "Cozi Top 20",
                    selected = true,
                )
            )
        ),
        searchState = SearchRecipeState(),
        listOfRecipesState = ListOfRecipes(
            recipes = listOf(
                RecipeState(
                    recipeTitle = "Caramelized Shallot Pasta",
                    recipePhoto = "https://media.example/food/recipe-photo-4.jpeg",
                    recipeDescription = "Heat olive oil in a large heavy-bottomed Dutch oven over medium high. Add shallots and thinly sliced garlic, and season with salt and pepper. Cook, stirring occasionally, until the shallots have become totally softened and caramelized",
                    recipeCurrentlyAdded = true,
                    recipeId = "0"
                ),
                RecipeState(
                    recipeTitle = "Garlic Parmesan Chicken Bites",
                    recipePhoto = "https://media.example/food/recipe-photo-5.jpeg",
                    recipeDescription = "Mince 3 garlic cloves. Finely grate 1 ounce Parmesan cheese on the small holes of a box grater (about 1/4 cup) if needed, or measure 1/3 cup store-bought grated. Pick the leaves from 3 fresh parsley leaves and finely chop until you have 1 teaspoon",
                    recipeCurrentlyAdded = true,
                    recipeId = "1"
                )
            )
        ),
        entity = null,
        clickedOnPill = { },
        onSearchChanged = { },
        updateRecipeSelected = { },
        onViewRecipe = { },
        dismissRecipeDetails = { },
        navigateToAdd = {},
        dismissSaveError = { },
        dismissAddNotification = { },
        editionState = EditionState(),
        animateScrollState = AnimateScrollState(),
        updateBottomSpacerHeightPx = { },
        networkState = NetworkState(),
        refreshState = { }
    )
}

/**
 * The "empty state" here combines an empty recipe list, the default search state, and an
 * EditionState with showEmptyState = true. Changing any one of these changes which variant this
 * preview shows.
 */
@Preview(
    name = "EditScreen empty state",
    showBackground = true,
)
/**
 * Keeps the selected pill at idx 2, the same as the three previews before it, so this empty state
 * is shown under the same pill that held two recipes there. This is the only place in the file
 * where EditionState is built with a non-default argument, showEmptyState = true. Every other
 * preview passes EditionState() with its defaults.
 */
@Composable
fun PreviewEditScreenEmptyState() {
    // entity stays null even though showEmptyState is true. The screen is therefore
    // rendered with the flag set but without any recipe details.
    EditScreen(
        listOfPillsState = ListOfPills(
            listOf(
                PillState(
                    idx = 0,
                    name = "Family Recipe Box",
                    selected = false,
                ),
                PillState(
                    idx = 1,
                    name = "Cozi Picks",
                    selected = false,
                ),
                PillState(
                    idx = 2,
                    name = "Cozi Top 20",
                    selected = true,
                )
            )
        ),
        searchState = SearchRecipeState(),
        listOfRecipesState = ListOfRecipes(),
        entity = null,
        clickedOnPill = { },
        onSearchChanged = { },
        updateRecipeSelected = { },
        onViewRecipe = { },
        dismissRecipeDetails = { },
        navigateToAdd = {},
        dismissSaveError = { },
        dismissAddNotification = { },
        editionState = EditionState(
            showEmptyState = true
        ),
        animateScrollState = AnimateScrollState(),
        updateBottomSpacerHeightPx = { },
        networkState = NetworkState(),
        refreshState = { }
    )
}
