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
 * Every preview here passes no-op lambdas for all callbacks, so taps, typing and tab changes do
 * nothing. Only the state arguments decide what is drawn.
 */
@Composable
fun PreviewEditScreenWithSearchInput() {
    // The query "Pizza" is set while the recipe list is empty. This pairs a non-empty search with
    // no results, unlike the filtered preview, where the query and the list agree.
    EditScreen(
        listOfPills = ListOfPills(
            listOf(
                PillState(
                    id = 0,
                    name = "Family Recipe Box",
                    isSelected = true,
                ),
                PillState(
                    id = 1,
                    name = "Cozi Picks",
                    isSelected = false,
                ),
                PillState(
                    id = 2,
                    name = "Cozi Top 20",
                    isSelected = false,
                )
            )
        ),
        searchInputState = SearchRecipeState(
            onSearch = "Pizza"
        ),
        listOfRecipesState = ListOfRecipes(),
        dialogInputState = null,
        onPillSelected = { },
        onQueryChange = { },
        onRecipeSelected = { },
        onSearchClick = {},
        onSearchSubmit = { },
        onAddRecipe = {},
        onDismiss = { },
        editionState = EditionState(),
        animateScrollState = AnimateScrollState(),
        onTabIndexChanged = { },
        networkState = NetworkState(),
        onRetry = { }
    )
}

/**
 * This preview and the filtered one below share the same pill list and the same first recipe. If
 * RecipeState or PillState gains a required parameter, every preview in this file must be updated,
 * because none of them relies on a shared builder.
 */
@Preview(
    name = "EditScreen contains all recipes",
    showBackground = true
)
@Composable
fun PreviewEditScreenWithoutSearchInput() {
    // The search state is left at its default and the first pill is selected. Three recipes are
    // listed, with ids 0 to 2, so that the full, unfiltered list is what gets rendered.
    EditScreen(
        listOfPills = ListOfPills(
            listOf(
                PillState(
                    id = 0,
                    name = "Family Recipe Box",
                    isSelected = true,
                ),
                PillState(
                    id = 1,
                    name = "Cozi Picks",
                    isSelected = false,
                ),
                PillState(
                    id = 2,
                    name = "Cozi Top 20",
                    isSelected = false,
                )
            )
        ),
        searchInputState = SearchRecipeState(),
        listOfRecipesState = ListOfRecipes(
            recipes = listOf(
                RecipeState(
                    recipeName = "Jordan's Flank Steak",
                    recipeUrl = "https://media.example/food/recipe-photo-1.jpeg",
                    recipeDescription = "1. Two days prior to cooking and serving: Combine the pineapple juice, garlic, soy sauce and ginger. Divide evenly in the three baggies and add one pound of meat to each to ensure marinade completely covers meat and easily contacts all sides of meat. The two day marinade is essential as it allows all meat to absorb some of the liquid and the pineapple",
                    isAdded = false,
                    recipeId = 0,
                ),
                RecipeState(
                    recipeName = "Bacon Cheddar Apple Frittata",
                    recipeUrl = "https://media.example/food/recipe-photo-2.jpeg",
                    recipeDescription = "Prep time: 20 min | Cook time: 20 min | Servings: 4  \n  \n1. Preheat broiler.   \n  \n2. Melt butter over medium-high heat in a 10-inch oven-proof skillet.   \n  \n3. Add apple slices and sauté approximately 12 minutes or until soft.   \n  \n4. Meanwhile, in a large bowl, whisk eggs, egg whites and water until frothy. Stir in cheese, salt",
                    isAdded = false,
                    recipeId = 1,
                ),
                RecipeState(
                    recipeName = "Barbecue Roasted Salmon",
                    recipeUrl = "https://media.example/food/recipe-photo-3.jpeg",
                    recipeDescription = "1. Combine first 3 ingredients in a zip-top plastic bag; seal and marinate in refrigerator 1 hour, turning occasionally.\nStart of JumpStart Player\nEnd of JumpStart Player\nPat Rivers\n\n2. Preheat oven to 400°.\n\n3. Remove fish from bag",
                    isAdded = false,
                    recipeId = 2,
                )
            )
        ),
        dialogInputState = null,
        onPillSelected = { },
        onQueryChange = { },
        onRecipeSelected = { },
        onSearchClick = {},
        onSearchSubmit = { },
        onAddRecipe = {},
        onDismiss = { },
        editionState = EditionState(),
        animateScrollState = AnimateScrollState(),
        onTabIndexChanged = { },
        networkState = NetworkState(),
        onRetry = { }
    )
}

@Preview(
    showBackground = true,
    name = "EditScreen contains filtered recipes by search input steak"
)
@Composable
fun PreviewEditScreenWithFilteredRecipes() {
    // The list is built by hand to hold only the recipe whose name contains "Steak". Setting the
    // query alone would not filter anything here, because the preview supplies the
    // already-filtered list itself.
    EditScreen(
        listOfPills = ListOfPills(
            listOf(
                PillState(
                    id = 0,
                    name = "Family Recipe Box",
                    isSelected = true,
                ),
                PillState(
                    id = 1,
                    name = "Cozi Picks",
                    isSelected = false,
                ),
                PillState(
                    id = 2,
                    name = "Cozi Top 20",
                    isSelected = false,
                )
            )
        ),
        searchInputState = SearchRecipeState(
            onSearch = "steak"
        ),
        listOfRecipesState = ListOfRecipes(
            recipes = listOf(
                RecipeState(
                    recipeName = "Jordan's Flank Steak",
                    recipeUrl = "https://media.example/food/recipe-photo-1.jpeg",
                    recipeDescription = "1. Two days prior to cooking and serving: Combine the pineapple juice, garlic, soy sauce and ginger. Divide evenly in the three baggies and add one pound of meat to each to ensure marinade completely covers meat and easily contacts all sides of meat. The two day marinade is essential as it allows all meat to absorb some of the liquid and the pineapple",
                    isAdded = false,
                    recipeId = 0
                )
            )
        ),
        dialogInputState = null,
        onPillSelected = { },
        onQueryChange = { },
        onRecipeSelected = { },
        onSearchClick = {},
        onSearchSubmit = { },
        onAddRecipe = {},
        onDismiss = { },
        editionState = EditionState(),
        animateScrollState = AnimateScrollState(),
        onTabIndexChanged = { },
        networkState = NetworkState(),
        onRetry = { }
    )
}

/**
 * The preview name mentions "cozi picks", but in the code the selected pill is id 2, named "Cozi
 * Top 20". The flags below are what decide which pill is drawn as selected.
 */
@Preview(
    name = "EditScreen contains all recipes in third pill cozi picks",
    showBackground = true,
)
@Composable
fun PreviewEditScreenOnThirdTag() {
    // Recipe ids start again at 0 here. Within this list they only need to be unique among the
    // recipes shown together, not across previews.
    EditScreen(
        listOfPills = ListOfPills(
            listOf(
                PillState(
                    id = 0,
                    name = "Family Recipe Box",
                    isSelected = false,
                ),
                PillState(
                    id = 1,
                    name = "Cozi Picks",
                    isSelected = false,
                ),
                PillState(
                    id = 2,
                    name = "Cozi Top 20",
                    isSelected = true,
                )
            )
        ),
        searchInputState = SearchRecipeState(),
        listOfRecipesState = ListOfRecipes(
            recipes = listOf(
                RecipeState(
                    recipeName = "Caramelized Shallot Pasta",
                    recipeUrl = "https://media.example/food/recipe-photo-4.jpeg",
                    recipeDescription = "Heat olive oil in a large heavy-bottomed Dutch oven over medium high. Add shallots and thinly sliced garlic, and season with salt and pepper. Cook, stirring occasionally, until the shallots have become totally softened and caramelized",
                    isAdded = false,
                    recipeId = 0
                ),
                RecipeState(
                    recipeName = "Garlic Parmesan Chicken Bites",
                    recipeUrl = "https://media.example/food/recipe-photo-5.jpeg",
                    recipeDescription = "Mince 3 garlic cloves. Finely grate 1 ounce Parmesan cheese on the small holes of a box grater (about 1/4 cup) if needed, or measure 1/3 cup store-bought grated. Pick the leaves from 3 fresh parsley leaves and finely chop until you have 1 teaspoon",
                    isAdded = false,
                    recipeId = 1
                )
            )
        ),
        dialogInputState = null,
        onPillSelected = { },
        onQueryChange = { },
        onRecipeSelected = { },
        onSearchClick = {},
        onSearchSubmit = { },
        onAddRecipe = {},
        onDismiss = { },
        editionState = EditionState(),
        animateScrollState = AnimateScrollState(),
        onTabIndexChanged = { },
        networkState = NetworkState(),
        onRetry = { }
    )
}

/**
 * This is the same data as the preview above, except that recipe 0 has isAdded = true. Comparing
 * the two isolates how one added recipe looks next to one that is not added.
 */
@Preview(
    name = "EditScreen contains one recipe added to planner in third pill cozi picks",
    showBackground = true,
)
@Composable
fun PreviewEditScreenOnThirdTagWithAddedRecipe() {
    // Only the isAdded flags differ from the previous preview. Keep the names, ids and
    // descriptions identical so the comparison stays meaningful.
    EditScreen(
        listOfPills = ListOfPills(
            listOf(
                PillState(
                    id = 0,
                    name = "Family Recipe Box",
                    isSelected = false,
                ),
                PillState(
                    id = 1,
                    name = "Cozi Picks",
                    isSelected = false,
                ),
                PillState(
                    id = 2,
                    name = "Cozi Top 20",
                    isSelected = true,
                )
            )
        ),
        searchInputState = SearchRecipeState(),
        listOfRecipesState = ListOfRecipes(
            recipes = listOf(
                RecipeState(
                    recipeName = "Caramelized Shallot Pasta",
                    recipeUrl = "https://media.example/food/recipe-photo-4.jpeg",
                    recipeDescription = "Heat olive oil in a large heavy-bottomed Dutch oven over medium high. Add shallots and thinly sliced garlic, and season with salt and pepper. Cook, stirring occasionally, until the shallots have become totally softened and caramelized",
                    isAdded = true,
                    recipeId = 0
                ),
                RecipeState(
                    recipeName = "Garlic Parmesan Chicken Bites",
                    recipeUrl = "https://media.example/food/recipe-photo-5.jpeg",
                    recipeDescription = "Mince 3 garlic cloves. Finely grate 1 ounce Parmesan cheese on the small holes of a box grater (about 1/4 cup) if needed, or measure 1/3 cup store-bought grated. Pick the leaves from 3 fresh parsley leaves and finely chop until you have 1 teaspoon",
                    isAdded = false,
                    recipeId = 1
                )
            )
        ),
        dialogInputState = null,
        onPillSelected = { },
        onQueryChange = { },
        onRecipeSelected = { },
        onSearchClick = {},
        onSearchSubmit = { },
        onAddRecipe = {},
        onDismiss = { },
        editionState = EditionState(),
        animateScrollState = AnimateScrollState(),
        onTabIndexChanged = { },
        networkState = NetworkState(),
        onRetry = { }
    )
}

/**
 * Both recipes have isAdded = true. This is the fully added end of the sequence that runs from
 * none added, to one added, to all added.
 */
@Preview(
    name = "EditScreen contains all recipes added to planner in third pill cozi picks",
    showBackground = true,
)
@Composable
fun PreviewEditScreenOnThirdTagWithAddedRecipes() {
    EditScreen(
        listOfPills = ListOfPills(
            listOf(
                PillState(
                    id = 0,
                    name = "Family Recipe Box",
                    isSelected = false,
                ),
                PillState(
                    id = 1,
                    name = "Cozi Picks",
                    isSelected = false,
                ),
                PillState(
                    id = 2,
                    name = "Cozi Top 20",
                    isSelected = true,
                )
            )
        ),
        searchInputState = SearchRecipeState(),
        listOfRecipesState = ListOfRecipes(
            recipes = listOf(
                RecipeState(
                    recipeName = "Caramelized Shallot Pasta",
                    recipeUrl = "https://media.example/food/recipe-photo-4.jpeg",
                    recipeDescription = "Heat olive oil in a large heavy-bottomed Dutch oven over medium high. Add shallots and thinly sliced garlic, and season with salt and pepper. Cook, stirring occasionally, until the shallots have become totally softened and caramelized",
                    isAdded = true,
                    recipeId = 0
                ),
                RecipeState(
                    recipeName = "Garlic Parmesan Chicken Bites",
                    recipeUrl = "https://media.example/food/recipe-photo-5.jpeg",
                    recipeDescription = "Mince 3 garlic cloves. Finely grate 1 ounce Parmesan cheese on the small holes of a box grater (about 1/4 cup) if needed, or measure 1/3 cup store-bought grated. Pick the leaves from 3 fresh parsley leaves and finely chop until you have 1 teaspoon",
                    isAdded = true,
                    recipeId = 1
                )
            )
        ),
        dialogInputState = null,
        onPillSelected = { },
        onQueryChange = { },
        onRecipeSelected = { },
        onSearchClick = {},
        onSearchSubmit = { },
        onAddRecipe = {},
        onDismiss = { },
        editionState = EditionState(),
        animateScrollState = AnimateScrollState(),
        onTabIndexChanged = { },
        networkState = NetworkState(),
        onRetry = { }
    )
}

/**
 * The "empty state" here combines an empty recipe list, the default search state, and an
 * EditionState with isDialogInput = true. Changing any one of these changes which variant this
 * preview shows.
 */
@Preview(
    name = "EditScreen empty state",
    showBackground = true,
)
@Composable
fun PreviewEditScreenEmptyState() {
    // dialogInputState stays null even though isDialogInput is true. The screen is therefore
    // rendered with the flag set but without any dialog input state.
    EditScreen(
        listOfPills = ListOfPills(
            listOf(
                PillState(
                    id = 0,
                    name = "Family Recipe Box",
                    isSelected = false,
                ),
                PillState(
                    id = 1,
                    name = "Cozi Picks",
                    isSelected = false,
                ),
                PillState(
                    id = 2,
                    name = "Cozi Top 20",
                    isSelected = true,
                )
            )
        ),
        searchInputState = SearchRecipeState(),
        listOfRecipesState = ListOfRecipes(),
        dialogInputState = null,
        onPillSelected = { },
        onQueryChange = { },
        onRecipeSelected = { },
        onSearchClick = {},
        onSearchSubmit = { },
        onAddRecipe = {},
        onDismiss = { },
        editionState = EditionState(
            isDialogInput = true
        ),
        animateScrollState = AnimateScrollState(),
        onTabIndexChanged = { },
        networkState = NetworkState(),
        onRetry = { }
    )
}
