/*
 * Backs an add-recipe screen with two tabs: one builds a recipe from scratch and the other imports
 * one from a URL. Each tab keeps its own state flow, and a third flow holds the selected tab
 * index. Save, cancel and dismiss calls read that index through AddRecipeTab.entries, so they only
 * touch the active tab's state. Saving runs on coroutineDispatcher. It validates input, brackets
 * the repository call with notifyParentToLoad(true/false), switches to mainDispatcher to navigate,
 * and tracks analytics on success. On failure it sets showSaveError on the active tab's state.
 */
package com.cyrazo.android.home.mealplanner.screen.add

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.home.mealplanner.screen.add.state.AddRecipeFromScratchState
import com.cyrazo.android.home.mealplanner.screen.add.state.AddRecipeFromUrlState
import com.cyrazo.android.home.mealplanner.screen.add.state.AddRecipeIngredientState
import com.cyrazo.data.analytics.MealPlannerAnalytics
import com.cyrazo.data.model.Model
import com.cyrazo.data.model.recipes.IngredientEntity
import com.cyrazo.data.model.recipes.RecipeEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.recipes.RecipesRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MealPlannerAddViewModel @Inject constructor(
    private val recipesRepository: RecipesRepository,
    private val uuidGenerator: Model.UUIDGenerator,
    private val mealPlannerAnalytics: MealPlannerAnalytics,
    private val coroutineDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher
) : ViewModel() {

    /**
     * The scratch list starts with one blank row at listIdx 0, and the editing methods keep
     * exactly one blank row at the end as the row the user types into next.
     */
    private val _scratchFlow = MutableStateFlow(
        AddRecipeFromScratchState(
            ingredients = listOf(
                AddRecipeIngredientState(
                    name = "",
                    listIdx = 0
                )
            )
        )
    )
    val scratchFlow: StateFlow<AddRecipeFromScratchState> = _scratchFlow

    private val _urlFlow = MutableStateFlow(
        AddRecipeFromUrlState()
    )
    val urlFlow: StateFlow<AddRecipeFromUrlState> = _urlFlow

    /**
     * Must stay a valid index into AddRecipeTab.entries, because save, cancel and both dismiss
     * methods look it up there.
     */
    private val _tabFlow = MutableStateFlow(0)
    val tabFlow: StateFlow<Int> = _tabFlow

    fun updateNameForScratch(name: String) {
        // Typing a name clears the warning raised by a save attempt with an empty name.
        _scratchFlow.value = scratchFlow.value.copy(name = name, showSaveWarning = false)
    }

    fun updateIngredientForScratch(ingredient: String, listIdx: Int) {
        val ingredients = scratchFlow.value.ingredients.toMutableList()
        // An out-of-range index leaves the state unchanged.
        if (listIdx >= 0 && listIdx < ingredients.size) {
            ingredients[listIdx] = ingredients[listIdx].copy(name = ingredient)
            // append new item to empty state when user is editing previous item
            if (ingredients[ingredients.lastIndex].name.isNotEmpty()) {
                ingredients.add(
                    AddRecipeIngredientState(
                        name = "",
                        listIdx = ingredients.size
                    )
                )
            }
            // The filter compares each row's stored listIdx, not its position, with lastIndex;
            // this works because every update re-indexes. Example: egg(0), milk(1), ""(2), and the
            // user clears egg. No row is appended because the last row is blank. The blank at
            // listIdx 0 is dropped, milk and the trailing blank at listIdx 2 stay, and the result
            // becomes milk(0), ""(1).
            _scratchFlow.value = scratchFlow.value.copy(
                // filter blanks, re-index list
                ingredients = ingredients
                    .filter { it.name.isNotEmpty() || it.listIdx == ingredients.lastIndex }
                    .mapIndexed { index, ingredientState ->
                        ingredientState.copy(listIdx = index)
                    }
            )
        }
    }

    // cannot delete empty state item
    fun removeIngredientForScratch(listIdx: Int) {
        val ingredients = scratchFlow.value.ingredients.toMutableList()
        // The bound size - 1 excludes the trailing blank row. With three rows, index 2 is ignored
        // and only indices 0 and 1 can be removed; the remaining rows are then re-indexed from 0.
        if (listIdx >= 0 && listIdx < ingredients.size - 1) {
            ingredients.removeAt(listIdx)
            _scratchFlow.value = scratchFlow.value.copy(
                ingredients = ingredients
                    .mapIndexed { index, ingredientState ->
                        ingredientState.copy(listIdx = index)
                    }
            )
        }
    }

    fun updatePreparationsForScratch(preparations: String) {
        _scratchFlow.value = scratchFlow.value.copy(preparation = preparations)
    }

    fun updateForUrl(url: String) {
        _urlFlow.value = urlFlow.value.copy(url = url, showSaveWarning = false)
    }

    fun updateTab(tabIdx: Int) {
        _tabFlow.value = tabIdx
    }

    /**
     * Stores a fixed tutorial link in the URL state for the screen to open.
     */
    fun showTutorial() {
        _urlFlow.value = urlFlow.value.copy(
            tutorial = "https://www.recipebox.example/blog/new-in-recipe-box-add-recipes-from-other-sites/"
        )
    }

    fun onSaveClicked(notifyParentToLoad: (Boolean) -> Unit, navigateToEdit: (String) -> Unit) {
        viewModelScope.launch(coroutineDispatcher) {
            // The tab index picks the save path; only the active tab's input is saved.
            when (AddRecipeTab.entries[tabFlow.value]) {
                AddRecipeTab.SCRATCH_TAB -> {
                    trySavingRecipeFromScratch(notifyParentToLoad, navigateToEdit)
                }
                AddRecipeTab.URL_TAB -> {
                    trySavingRecipeFromUrl(notifyParentToLoad, navigateToEdit)
                }
            }
        }
    }

    /**
     * Returns true when the active tab has no input, so the screen can close at once; otherwise it
     * raises that tab's cancel warning and returns false.
     */
    fun canCancel(): Boolean {
        return when (AddRecipeTab.entries[tabFlow.value]) {
            AddRecipeTab.SCRATCH_TAB -> {
                tryExitingFromScratch()
            }
            AddRecipeTab.URL_TAB -> {
                tryExitingFromUrl()
            }
        }
    }

    fun dismissCancelWarning() {
        when (AddRecipeTab.entries[tabFlow.value]) {
            AddRecipeTab.SCRATCH_TAB -> {
                _scratchFlow.value = scratchFlow.value.copy(showCancelWarning = false)
            }
            AddRecipeTab.URL_TAB -> {
                _urlFlow.value = urlFlow.value.copy(showCancelWarning = false)
            }
        }
    }

    fun dismissSaveError() {
        when (AddRecipeTab.entries[tabFlow.value]) {
            AddRecipeTab.SCRATCH_TAB -> {
                _scratchFlow.value = scratchFlow.value.copy(showSaveError = false)
            }
            AddRecipeTab.URL_TAB -> {
                _urlFlow.value = urlFlow.value.copy(showSaveError = false)
            }
        }
    }

    private suspend fun trySavingRecipeFromUrl(notifyParentToLoad: (Boolean) -> Unit, navigateToEdit: (String) -> Unit) {
        val urlState = urlFlow.value
        // The empty check uses the untrimmed URL, so whitespace-only input passes here and is
        // trimmed just before the request.
        if (urlState.url.isEmpty()) {
            _urlFlow.value = urlState.copy(showSaveWarning = true)
            return
        }
        notifyParentToLoad(true)
        val url = urlState.url.trim()
        val recipeBoxId = recipesRepository.scrapeForRecipe(url)
        // On a failed scrape the loading indicator is turned off and the error flag is set on the
        // snapshot taken before the request.
        if (recipeBoxId !is BaseResponse.Success) {
            notifyParentToLoad(false)
            _urlFlow.value =
                urlState.copy(isLoading = false, showSaveError = true)
            return
        }

        // Navigation must run on mainDispatcher, because this coroutine runs on
        // coroutineDispatcher.
        withContext(mainDispatcher) {
            navigateToEdit(recipeBoxId.data.recipeBoxId)
        }

        // Analytics is tracked only after a successful save and navigation; the loading flag is
        // cleared afterwards.
        mealPlannerAnalytics.trackMealPlannerNewRecipeSaved()
        notifyParentToLoad(false)
    }

    private suspend fun trySavingRecipeFromScratch(notifyParentToLoad: (Boolean) -> Unit, navigateToEdit: (String) -> Unit) {
        // cannot save without recipe name
        val scratchState = scratchFlow.value
        // The name is checked before trimming, so a whitespace-only name passes this check and is
        // saved trimmed.
        if (scratchState.name.isEmpty()) {
            _scratchFlow.value = scratchState.copy(showSaveWarning = true)
            return
        }
        notifyParentToLoad(true)
        val name = scratchState.name.trim()
        // Rows that are blank after trimming are dropped, including the trailing input row, and
        // each kept ingredient gets a fresh UUID as its id.
        val ingredients = scratchState.ingredients
            .filter { it.name.trim().isNotEmpty() }
            .map { ingredient ->
                IngredientEntity(
                    ingredientId = uuidGenerator.getUUID().toString(),
                    name = ingredient.name.trim()
                )
            }
        val preparations = scratchState.preparation.trim()
        val newRecipeEntity = RecipeEntity(
            name = name,
            ingredients = ingredients,
            instructions = preparations
        )
        val recipeBoxId = recipesRepository.addToRecipeBox(newRecipeEntity)
        if (recipeBoxId !is BaseResponse.Success) {
            notifyParentToLoad(false)
            _scratchFlow.value =
                scratchState.copy(isLoading = false, showSaveError = true)
            return
        }
        // Both navigating and clearing the loading flag run on mainDispatcher here, before
        // analytics is tracked.
        withContext(mainDispatcher) {
            navigateToEdit(recipeBoxId.data.recipeBoxId)
            notifyParentToLoad(false)
        }
        mealPlannerAnalytics.trackMealPlannerNewRecipeSaved()
    }

    private fun tryExitingFromUrl(): Boolean {
        val urlState = urlFlow.value
        // Any non-empty URL text, even whitespace, counts as unsaved input.
        if (urlState.url.isEmpty()) {
            return true
        }
        _urlFlow.value = urlState.copy(showCancelWarning = true)
        return false
    }

    private fun tryExitingFromScratch(): Boolean {
        val scratchState = scratchFlow.value
        return when {
            // The trailing blank row does not count as input, so a form with only that row can be
            // cancelled without a warning.
            scratchState.name.isEmpty() && scratchState.ingredients.none { ingredient ->
                ingredient.name.isNotEmpty()
            } && scratchState.preparation.isEmpty() -> {
                true
            }
            else -> {
                _scratchFlow.value = scratchState.copy(showCancelWarning = true)
                false
            }
        }
    }
}
