/*
 * Drives a meal-planner edit screen: it builds a row of filter pills from curated recipe tags,
 * loads recipes for the selected pill and search text, and lets the user toggle recipes in or out
 * before saving. Every reload goes through prepareListOfRecipes, which reads the selected pill
 * index, sorts added recipes first, renumbers them and resets the save counters. Toggles and
 * new-recipe events recompute the save bar from the recipes whose current added flag differs from
 * the original one, and saving sends only that difference. The screen observes several StateFlows,
 * and dateContainsMeals, gathered while loading, picks the save type.
 */
package com.cyrazo.android.home.mealplanner.screen.edit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.home.mealplanner.screen.edit.state.AnimateScrollState
import com.cyrazo.android.home.mealplanner.screen.edit.state.EditionState
import com.cyrazo.android.home.mealplanner.screen.edit.state.ListOfPills
import com.cyrazo.android.home.mealplanner.screen.edit.state.ListOfRecipes
import com.cyrazo.android.home.mealplanner.screen.edit.state.PillState
import com.cyrazo.android.home.mealplanner.screen.edit.state.SaveType
import com.cyrazo.android.home.mealplanner.screen.edit.state.SearchRecipeState
import com.cyrazo.android.home.mealplanner.screen.shared.asTitleForMealPlanner
import com.cyrazo.android.service.network.NetworkManager
import com.cyrazo.data.analytics.MealPlannerAnalytics
import com.cyrazo.data.model.recipes.RecipeEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.mealplanner.MealPlannerRepository
import com.cyrazo.data.repository.recipes.RecipesRepository
import com.cyrazo.data.repository.recipes.state.RecipeState
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.internal.toImmutableList

class MealPlannerEditViewModel @Inject constructor(
    private val mealPlannerRepository: MealPlannerRepository,
    private val recipesRepository: RecipesRepository,
    private val mealPlannerAnalytics: MealPlannerAnalytics,
    private val coroutineDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
    private val networkManager: NetworkManager
) : ViewModel() {

    /**
     * Becomes true as soon as any loaded recipe was originally added, and is reset to false only
     * when the family pill loads, so it carries over while curated pills are shown.
     */
    private var dateContainsMeals: Boolean = false

    /**
     * Holds the pending debounced search, so that a newer keystroke can cancel it.
     */
    private var searchJob: Job? = null

    /**
     * Position of the selected pill in the pill list. Position 0 is the family pill, and curated
     * tags follow from 1. It is written by navigateToPill and read in prepareListOfRecipes, which
     * may run on coroutineDispatcher.
     */
    private val selectedPillIdx = AtomicInteger(FAMILY_RECIPE_ID)
    private val _listOfPillsState = MutableStateFlow(ListOfPills())
    val listOfPillsState = _listOfPillsState.asStateFlow()

    private val _searchState = MutableStateFlow(SearchRecipeState())
    val searchState = _searchState.asStateFlow()

    private val _listOfRecipes = MutableStateFlow(ListOfRecipes())
    val listOfRecipesState = _listOfRecipes.asStateFlow()

    private val _editionState = MutableStateFlow(EditionState())
    val editionState = _editionState.asStateFlow()

    private val _detailsState = MutableStateFlow<RecipeEntity?>(null)
    val detailsState = _detailsState.asStateFlow()

    private val _animateScrollState = MutableStateFlow(AnimateScrollState())
    val animateScrollState = _animateScrollState.asStateFlow()

    init {
        // Runs the first load on the background dispatcher, so the repository reads in onStart
        // stay off the caller's thread.
        viewModelScope.launch(coroutineDispatcher) {
            onStart()
        }
    }

    fun onStart() {
        initPills()
        prepareListOfRecipes(_searchState.value, _listOfPillsState.value)
    }

    private fun initPills() {
        // Curated tags get an idx equal to their list position, so the third tag gets idx 3, right
        // after the family pill.
        val pills = mutableListOf(PillState(selected = true))

        recipesRepository.getCuratedRecipeTags().forEachIndexed { index, tag ->
            pills += PillState(index + 1, tag, false)
        }

        _listOfPillsState.value = ListOfPills(pills.toImmutableList())
    }

    /**
     * pillIdx must be a valid position in the pill list. When it equals the current pill, both
     * writes touch the same entry, which stays selected, and restoreAddedStates keeps the user's
     * unsaved toggles instead of the repository's flags.
     */
    fun navigateToPill(pillIdx: Int, newRecipeBoxId: String? = null) {
        val lastIdx = selectedPillIdx.getAndSet(pillIdx)
        val pills = _listOfPillsState.value.pills.toMutableList()
        pills[lastIdx] = pills[lastIdx].copy(selected = false)
        pills[pillIdx] = pills[pillIdx].copy(selected = true)

        val listOfPills = ListOfPills(pills.toImmutableList())
        _listOfPillsState.value = listOfPills

        prepareListOfRecipes(_searchState.value, listOfPills, pillIdx == lastIdx, newRecipeBoxId)
        // Only curated pills are tracked, using the tag name read from the list just published.
        if (pillIdx != FAMILY_RECIPE_ID) {
            mealPlannerAnalytics.trackMealPlannerCuratedPackAction(
                listOfPillsState.value.pills[pillIdx].name
            )
        }
    }

    fun onSearchChanged(input: String) {
        // Search is treated as active only for non-blank text, but whitespace-only text is still
        // debounced, because the delay checks isNotEmpty.
        val searchState = SearchRecipeState(input, input.isNotBlank())
        _searchState.value = searchState
        searchJob?.cancel()
        searchJob = viewModelScope.launch(coroutineDispatcher) {
            // Clearing the field reloads at once, while typed text waits 500 ms so that fast
            // typing triggers a single reload.
            if (input.isNotEmpty()) {
                delay(SEARCH_DEBOUNCE)
            }

            // Skips the reload for a job that a newer call has already cancelled.
            if (isActive) {
                prepareListOfRecipes(searchState, listOfPillsState.value)
            }
        }
    }

    fun updateRecipeSelected(recipeState: RecipeState) {
        // Toggles the entry at listIdx, which relies on listIdx matching the list position, as
        // sortListOfRecipes guarantees.
        val currentRecipes = listOfRecipesState.value.recipes.toMutableList()
        currentRecipes[recipeState.listIdx].let {
            if (it.recipeCurrentlyAdded) {
                currentRecipes[recipeState.listIdx] = it.copy(recipeCurrentlyAdded = false)
            } else {
                currentRecipes[recipeState.listIdx] = it.copy(recipeCurrentlyAdded = true)
            }
        }

        // Example: with five recipes and no pending changes, turning index 4 on sets animateScroll
        // to true, while turning index 3 on, or index 4 off, sets it to false.
        if (recipeState.listIdx == currentRecipes.size - 1 &&
            _editionState.value.addedRecipesQuantity == 0 &&
            currentRecipes[recipeState.listIdx].recipeCurrentlyAdded
        ) {
            _animateScrollState.value = _animateScrollState.value.copy(animateScroll = true)
        } else {
            _animateScrollState.value = _animateScrollState.value.copy(animateScroll = false)
        }

        _listOfRecipes.value = ListOfRecipes(currentRecipes.toImmutableList())

        // Runs after the new list is published, because handleBottomViewsVisibility reads
        // _listOfRecipes.
        handleBottomViewsVisibility()
    }

    fun updateBottomSpacer(paddingInPx: Int) {
        // Stores the pixel distance that goes with the animateScroll request.
        _animateScrollState.value = _animateScrollState.value.copy(animateScrollBy = paddingInPx)
    }

    fun dismissSaveError() {
        _editionState.value = editionState.value.copy(showError = false)
    }

    fun showRecipeDetails(recipeId: String) {
        // Looks in the family recipe box first, then in the curated recipes. If neither has the
        // id, the details state becomes null.
        _detailsState.value =
            recipesRepository.getRecipeFromFamilyRecipeBox(recipeId)
                ?: recipesRepository.getRecipeFromCuratedRecipes(recipeId)
    }

    fun dismissRecipeDetails() {
        _detailsState.value = null
    }

    private fun handleBottomViewsVisibility(nameOfNewRecipe: String = "") {
        val saveType = getSaveType()
        // Counts changes in both directions, so one recipe added and one removed gives
        // addedRecipesQuantity 2 with showSave true. Omitting the name resets nameOfNewRecipe to
        // its default.
        with(_listOfRecipes.value.recipes.filter { it.recipeCurrentlyAdded != it.recipeOriginallyAdded }) {
            _editionState.value = _editionState.value.copy(
                showSave = this.isNotEmpty(),
                saveType = saveType,
                addedRecipesQuantity = size,
                nameOfNewRecipe = nameOfNewRecipe
            )
        }
    }

    private fun getSaveType(): SaveType {
        return if (dateContainsMeals) {
            SaveType.SAVE_RECIPES
        } else {
            SaveType.ADD_RECIPES
        }
    }

    private fun prepareListOfRecipes(
        search: SearchRecipeState,
        listOfPills: ListOfPills,
        restoreAddedStates: Boolean = false,
        newRecipeBoxId: String? = null
    ) {
        // Selection comes from selectedPillIdx, not from the pills' own flags. If the list has no
        // entry at that position, nothing loads.
        val pillIdx = selectedPillIdx.get()
        if (listOfPills.pills.size <= pillIdx) {
            return
        }

        val selectedPill = listOfPills.pills[pillIdx]
        if (selectedPill.idx == FAMILY_RECIPE_ID) {
            dateContainsMeals = false
        }

        val recipes = getMutableListOfRecipes(search, selectedPill)
        // Marks the new box before sorting, so that it moves to the top with the other added
        // recipes.
        setNewRecipeBoxAsSelected(recipes, newRecipeBoxId)

        _listOfRecipes.value = ListOfRecipes(
            sortListOfRecipes(recipes, restoreAddedStates)
        )

        // Also resets showSave and the count to zero, even when restoreAddedStates kept the user's
        // toggles.
        validateEmptyState(selectedPill)
    }

    private fun getMutableListOfRecipes(
        search: SearchRecipeState,
        selectedPill: PillState
    ): MutableList<RecipeState> {
        return mealPlannerRepository.getListOfRecipes(search.input, selectedPill.name)
            .toMutableList()
    }

    private fun setNewRecipeBoxAsSelected(
        recipes: MutableList<RecipeState>,
        newRecipeBoxId: String?
    ) {
        if (newRecipeBoxId != null) {
            recipes.find { it.recipeId == newRecipeBoxId }?.let {
                // Uses the repository's listIdx as the index here, which assumes it matches the
                // position in the repository list.
                recipes[it.listIdx] = it.copy(recipeCurrentlyAdded = true)
            }
        }
    }

    /**
     * Example: A not added, B added, C not added becomes B, A, C with listIdx 0, 1, 2. sortedBy is
     * stable, so the original order holds within each group.
     */
    private fun sortListOfRecipes(
        repositoryRecipes: List<RecipeState>,
        restoreAddedStates: Boolean
    ): List<RecipeState> {
        // Added recipes come first; list indexes are reassigned after sorting
        return repositoryRecipes.map { repositoryRecipeState ->
            getRestoredOrRepositoryRecipeState(restoreAddedStates, repositoryRecipeState)
        }.sortedBy { it.recipeCurrentlyAdded.not() }.mapIndexed { idx, recipeState ->
            recipeState.copy(listIdx = idx)
        }.toImmutableList()
    }

    private fun getRestoredOrRepositoryRecipeState(
        restoreAddedStates: Boolean,
        repositoryRecipeState: RecipeState
    ): RecipeState {
        // Uses the repository's original flag even when the restored state replaces it.
        dateContainsMeals =
            dateContainsMeals || repositoryRecipeState.recipeOriginallyAdded
        return if (restoreAddedStates) {
            // Restores the whole previously shown state for the same id, falling back to the
            // repository's state for recipes not shown before.
            _listOfRecipes.value.recipes.find { it.recipeId == repositoryRecipeState.recipeId }
                ?: repositoryRecipeState
        } else {
            repositoryRecipeState
        }
    }

    private fun validateEmptyState(selectedPill: PillState) {
        // The empty state shows only for an empty family pill; curated pills never show it.
        _editionState.value = _editionState.value.copy(
            showEmptyState = selectedPill.idx == FAMILY_RECIPE_ID &&
                _listOfRecipes.value.recipes.isEmpty(),
            showSave = false,
            addedRecipesQuantity = 0
        )
    }

    fun onSaveClicked(
        notifyParentToLoad: (loading: Boolean) -> Unit,
        navigate: (recipesAddedQtn: Int, saveType: SaveType) -> Unit
    ) {
        // Does nothing when there are no changes. When offline, it shows the error without
        // starting a save.
        val toSave = listOfRecipesState.value.recipes
            .filter { it.recipeCurrentlyAdded != it.recipeOriginallyAdded }

        if (toSave.isNotEmpty()) {
            if (!networkManager.isConnected()) {
                showError()
                return
            }

            viewModelScope.launch(coroutineDispatcher) {
                // This callback is invoked on coroutineDispatcher. Only navigate and the final
                // unload call switch to mainDispatcher.
                notifyParentToLoad(true)

                // Any response other than Success counts as failure.
                if (mealPlannerRepository.saveRecipes(toSave) !is BaseResponse.Success<*>) {
                    notifyParentToLoad(false)
                    showError()
                } else {
                    // Tracks the ids of all recipes currently added, not only the ones that
                    // changed.
                    val recipesAdded = listOfRecipesState.value.recipes
                        .filter { it.recipeCurrentlyAdded }
                        .map { it.recipeId }
                    mealPlannerAnalytics.trackMealPlannerSave(recipesAdded)

                    withContext(mainDispatcher) {
                        navigate(
                            editionState.value.addedRecipesQuantity,
                            editionState.value.saveType
                        )
                        notifyParentToLoad(false)
                    }
                }
            }
        }
    }

    private fun showError() {
        _editionState.value = editionState.value.copy(showError = true)
    }

    fun onNewRecipeSaved(newRecipeBoxId: String) {
        // Reload runs synchronously, so the lookup below sees the new list. Because
        // prepareListOfRecipes zeroed the counters, this call rebuilds them along with the recipe
        // name. If the id is missing, they stay zero.
        navigateToPill(0, newRecipeBoxId)
        listOfRecipesState.value.recipes.find { it.recipeId == newRecipeBoxId }?.let {
            handleBottomViewsVisibility(it.recipeTitle)
        }
    }

    fun dismissAddNotification() {
        // Empties the new-recipe name, the same value handleBottomViewsVisibility writes by
        // default.
        _editionState.value = editionState.value.copy(nameOfNewRecipe = "")
    }

    fun getTitle(): String {
        return mealPlannerRepository.getSelectedDate().asTitleForMealPlanner()
    }

    fun trackMealPlannerNewRecipeAddStarted() {
        mealPlannerAnalytics.trackMealPlannerNewRecipeAddStarted()
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels the pending search. viewModelScope is cancelled on clear as well.
        searchJob?.cancel()
    }

    fun updateState() {
        // Reloads without restoreAddedStates, so unsaved toggles are replaced by the repository's
        // flags.
        prepareListOfRecipes(_searchState.value, _listOfPillsState.value)
    }

    companion object {
        /**
         * Serves both as the family pill's list position and as the idx compared in
         * prepareListOfRecipes and validateEmptyState.
         */
        private const val FAMILY_RECIPE_ID = 0
        /**
         * Debounce in milliseconds, passed to delay.
         */
        private const val SEARCH_DEBOUNCE = 500L
    }
}
