/*
 * Manages a seven-day meal-planner window that starts at startDate, plus a selected currentDate
 * inside it, and merges calendar dinner events with recipe data. Moving between weeks first
 * compares months from the old startDate, then shifts startDate by seven days and resets
 * currentDate to it. Recipe lists are marked as checked against the dinner meal items of
 * currentDate. Saving registers each recipe in the family box, then either posts one new dinner
 * event or rewrites the first existing one. The injected Calendar is shared scratch state, so
 * every method sets its time before adding days.
 */
package com.cyrazo.data.repository.mealplanner

import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.calendar.CalendarMealItemEntity
import com.cyrazo.data.model.calendar.CalendarMonthEntity
import com.cyrazo.data.model.calendar.item.CalendarMealDetailsEntity
import com.cyrazo.data.model.recipes.RecipeEntity
import com.cyrazo.data.model.recipes.RecipeEntity.Companion.getRecipePhoto
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.calendar.CalendarRepository
import com.cyrazo.data.repository.calendar.extensions.dateAtStartOfWeek
import com.cyrazo.data.repository.calendar.extensions.month
import com.cyrazo.data.repository.recipes.RecipesRepository
import com.cyrazo.data.repository.recipes.state.RecipeState
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.DateUtils
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import okhttp3.internal.toImmutableMap

class MealPlannerRepositoryImpl @Inject constructor(
    private val calendarRepository: CalendarRepository,
    private val recipesRepository: RecipesRepository,
    private val calendar: Calendar,
) : MealPlannerRepository {
    /**
     * Both dates start equal; currentDate moves only through setSelectedDate and snaps back to
     * startDate whenever the week rolls.
     */
    private var startDate: Date = calendar.dateAtStartOfWeek
    private var currentDate: Date = startDate

    /**
     * The month check must run before rollStartDay, because it measures from the old startDate.
     * For example, with startDate March 3 the check looks at February 24, so it returns false.
     */
    override fun onSwitchLeftMonthsAreTheSame(): Boolean {
        val isMonthsTheSame = isBackwardMonthTheSame()
        rollStartDay(-ROLL_DAYS)
        return isMonthsTheSame
    }

    /**
     * Compares startDate+14 with startDate+7, both measured from the old start. For example,
     * startDate March 20 gives April 3 versus March 27, which returns false.
     */
    override fun onSwitchRightMonthsAreTheSame(): Boolean {
        val isMonthsTheSame = isForwardMonthTheSame()
        rollStartDay(ROLL_DAYS)
        return isMonthsTheSame
    }

    override suspend fun loadDateEvents(): BaseResponse<*> {
        return calendarRepository.loadThreeCalendarMonthEntities(startDate)
    }

    override fun getWeekRangeTitle(): String {
        // An offset of ROLL_DAYS - 1 makes the title cover the seven days inclusively rather than
        // reaching into the next week.
        val endDate = DateUtils.getDatePlusDays(startDate, ROLL_DAYS - 1)

        val startDateMonth = monthDayOnlyShortOutputFormatToString(startDate)
        val endDateMonth = monthDayOnlyShortOutputFormatToString(endDate)

        return startDateMonth + TITLE_DIV + endDateMonth
    }

    override fun getEventsForWeek(): Map<Date, List<CalendarEventEntity>> {
        val eventsForWeek = mutableMapOf<Date, List<CalendarEventEntity>>()
        // The calendar is reset to startDate on every pass, so each add applies offset 0..6 from
        // the start instead of piling up.
        for (day in 0.until(ROLL_DAYS)) {
            calendar.time = startDate
            calendar.add(java.util.Calendar.DAY_OF_MONTH, day)
            val dateForDay = calendar.time
            val eventsForDate = calendarRepository.getEventsForDate(dateForDay)
            eventsForWeek[dateForDay] = eventsForDate
        }
        return eventsForWeek.toImmutableMap()
    }

    /**
     * Every meal item of every dinner event is looked up. Items found in neither recipe source are
     * skipped, and duplicates are kept.
     */
    override fun getRecipesForDate(date: Date): List<RecipeEntity> {
        val dinnerEventsForDate = getDinnerEventsForDate(date)
        val recipesToReturn = mutableListOf<RecipeEntity>()
        for (dinnerEvent in dinnerEventsForDate) {
            val mealItems = dinnerEvent.mealDetails?.mealItems ?: listOf()
            for (mealItem in mealItems) {
                getRecipeBox(mealItem.recipeBoxId)?.let {
                    recipesToReturn.add(it)
                }
            }
        }
        return recipesToReturn
    }

    override fun getListOfRecipes(search: String, tag: String): List<RecipeState> {
        val mealSet = mutableSetOf<CalendarMealItemEntity>()
        // mealSet stays empty when a tag is given with an empty search, so no recipe comes back
        // checked in that case.
        mapMealItemsForCurrentDate(search, tag, mealSet)

        val listOfRecipes = recipesRepository.getListOfRecipes(search, tag)
        return listOfRecipes.mapIndexed { idx, recipe ->
            val recipeBoxId = recipe.recipeBoxId.ifEmpty { recipe.recipeId }
            val isRecipeChecked = mealSet.any {
                it.recipeBoxId == recipeBoxId
            }
            // Both flags start equal; saveRecipes later reads them to tell which recipes the user
            // toggled on or off.
            RecipeState(
                recipeTitle = recipe.name,
                recipePhoto = recipe.getRecipePhoto(),
                recipeDescription = recipe.instructions,
                recipeCurrentlyAdded = isRecipeChecked,
                recipeOriginallyAdded = isRecipeChecked,
                listIdx = idx,
                recipeId = recipeBoxId,
            )
        }
    }

    override suspend fun saveRecipes(updatedRecipes: List<RecipeState>): BaseResponse<CalendarMonthEntity> {
        // Recipes whose family-box save returns an empty id are dropped here, so they neither add
        // nor remove meal items.
        val updatedRecipesWithRecipeBoxId = getUpdatedRecipesInFamilyRecipeBox(updatedRecipes)

        val updatedRecipesToAdd =
            updatedRecipesWithRecipeBoxId.filter { it.recipeCurrentlyAdded }
        val originalRecipesToAdd =
            updatedRecipesWithRecipeBoxId.filter { it.recipeOriginallyAdded }

        var updatedDinnerEvents = getDinnerEventsForDate(currentDate)
        val eventsToAdd = mutableListOf<CalendarEventEntity>()
        val eventsToUpdate = mutableListOf<CalendarEventEntity>()

        //NEW Event with Meals added
        val mealsEventCreated = updatedDinnerEvents.isEmpty() && updatedRecipesToAdd.isNotEmpty()
        // A new event is built only when the day has no dinner event and something is selected.
        // Its description is the first selected recipe's title.
        if (mealsEventCreated) {
            val calendarMonthDateString = DateFormats.yearMonthToString(currentDate)
            val mealItemsToAdd = updatedRecipesToAdd.map {
                CalendarMealItemEntity(it.recipeId, it.recipeTitle)
            }
            val dinnerDetails = CalendarMealDetailsEntity(mealItemsToAdd, DINNER_SLOT)
            val calendarEventEntity = CalendarEventEntity(
                itemType = "meal",
                day = calendarMonthDateString,
                endTime = DINNER_END,
                startTime = DINNER_START,
                description = updatedRecipesToAdd[0].recipeTitle,
                mealDetails = dinnerDetails
            )
            eventsToAdd.add(calendarEventEntity)
            // Returns early. When there is no dinner event and nothing is selected, control falls
            // through and posts three empty lists.
            return calendarRepository.postCalendarData(
                eventsToAdd,
                eventsToUpdate,
                listOf()
            )
        }

        // Existing Event with Meals added
        if (updatedDinnerEvents.isNotEmpty()) {
            // Only the first dinner event for the day is edited; any others are passed along
            // unchanged in the third list.
            val mealItemsToUpdate = getUnsavedAndSavedAddedMealItemsForEvent(
                event = updatedDinnerEvents[0],
                removedRecipes = originalRecipesToAdd,
                addedRecipes = updatedRecipesToAdd
            )
            if (mealItemsToUpdate.isNotEmpty()) {
                // The event's description follows the first meal item of the rebuilt list.
                val eventToUpdate = updatedDinnerEvents[0].copy(
                    mealDetails = updatedDinnerEvents[0].mealDetails?.copy(mealItems = mealItemsToUpdate),
                    description = mealItemsToUpdate[0].text
                )

                eventsToUpdate.add(eventToUpdate)
                // Dropping the edited event keeps it out of the third argument. If every item was
                // removed, the list is empty and the event stays in that argument.
                updatedDinnerEvents = updatedDinnerEvents.subList(1, updatedDinnerEvents.size)
            }
        }
        return calendarRepository.postCalendarData(
            eventsToAdd,
            eventsToUpdate,
            updatedDinnerEvents
        )
    }

    /**
     * Offset counts from startDate, so 2 selects the third day of the shown week.
     */
    override fun setSelectedDate(dayOffsetFromStartDate: Int) {
        calendar.time = startDate
        calendar.add(java.util.Calendar.DAY_OF_MONTH, dayOffsetFromStartDate)
        currentDate = calendar.time
    }

    override fun getSelectedDate(): Date {
        return currentDate
    }

    /**
     * Also resets currentDate, so a selection never survives a week change.
     */
    private fun rollStartDay(daysToRoll: Int) {
        calendar.time = startDate
        calendar.add(java.util.Calendar.DAY_OF_MONTH, daysToRoll)
        startDate = calendar.time
        currentDate = startDate
    }

    private fun isBackwardMonthTheSame(): Boolean {
        calendar.time = startDate
        calendar.add(java.util.Calendar.DAY_OF_MONTH, -ROLL_DAYS)
        val firstDayOfWeek = calendar.month
        calendar.time = startDate
        val lastDay = calendar.month
        return firstDayOfWeek == lastDay
    }

    private fun isForwardMonthTheSame(): Boolean {
        calendar.time = startDate
        calendar.add(java.util.Calendar.DAY_OF_MONTH, LAST_RIGHT_DAY)
        val firstDayOfWeek = calendar.month
        calendar.time = startDate
        calendar.add(java.util.Calendar.DAY_OF_MONTH, ROLL_DAYS)
        val lastDay = calendar.month
        return firstDayOfWeek == lastDay
    }

    /**
     * Calls run one per recipe in order. newList is a same-length copy, so idx addresses the
     * matching entry.
     */
    private suspend fun getUpdatedRecipesInFamilyRecipeBox(
        updatedRecipes: List<RecipeState>,
    ): List<RecipeState> {
        val newList = updatedRecipes.toMutableList()
        for ((idx, recipe) in updatedRecipes.withIndex()) {
            val uuid = recipesRepository.saveRecipeInFamilyBox(
                recipeName = recipe.recipeTitle,
                recipeId = recipe.recipeId
            )
            // An empty id marks a recipe whose save produced nothing; the filter below removes it.
            if (uuid == "") {
                newList[idx] = newList[idx].copy(recipeId = "")
            } else {
                newList[idx] = newList[idx].copy(recipeId = uuid)
            }
        }
        return newList.filter { it.recipeId != "" }
    }

    /**
     * Drops event items that match any originally added recipe, then appends all currently added
     * ones. For example, items [A,B,X] with original [A,B] and current [B,C] give [X,B,C]. Items
     * unknown to the recipe list stay in front.
     */
    private fun getUnsavedAndSavedAddedMealItemsForEvent(
        event: CalendarEventEntity,
        removedRecipes: List<RecipeState>,
        addedRecipes: List<RecipeState>,
    ): List<CalendarMealItemEntity> {
        val saveMealItemsMinusUnsavedRemovedMealItems = (event.mealDetails?.mealItems ?: listOf())
            .filter { calendarEventRecipe ->
                removedRecipes.none { removedRecipe ->
                    removedRecipe.recipeId == calendarEventRecipe.recipeBoxId
                }
            }

        val unsavedAndSavedAddedMealItems = saveMealItemsMinusUnsavedRemovedMealItems.toMutableList()
        unsavedAndSavedAddedMealItems.addAll(
            addedRecipes.map {
                CalendarMealItemEntity(it.recipeId, it.recipeTitle)
            }
        )
        return unsavedAndSavedAddedMealItems.toList()

    }

    /**
     * Both conditions must hold; an event whose mealDetails is null never counts as dinner.
     */
    private fun getDinnerEventsForDate(date: Date): List<CalendarEventEntity> {
        val eventsForDate = calendarRepository.getEventsForDate(date)
        return eventsForDate.filter {
            it.itemType == "meal" && it.mealDetails?.mealSlot == DINNER_SLOT
        }
    }

    private fun monthDayOnlyShortOutputFormatToString(date: Date): String {
        return DateFormats.monthDayOnlyShortOutputFormatToString(date).orEmpty()
    }

    /**
     * The family box is tried first and curated recipes second; the result is null if neither
     * holds the id.
     */
    private fun getRecipeBox(recipeBoxId: String): RecipeEntity? {
        var recipeBox = recipesRepository.getRecipeFromFamilyRecipeBox(
            recipeBoxId = recipeBoxId
        )
        if (recipeBox == null) {
            recipeBox = recipesRepository.getRecipeFromCuratedRecipes(recipeBoxId)
        }
        return recipeBox
    }

    private fun mapMealItemsForCurrentDate(
        search: String,
        tag: String,
        mealSet: MutableSet<CalendarMealItemEntity>,
    ) {
        // Skips marking only when a tag filter is active with an empty search.
        if ((tag == "" || search.length > 0)) {
            val eventsForDate = getDinnerEventsForDate(currentDate)
            for (dinnerEvent in eventsForDate) {
                val mealItems = dinnerEvent.mealDetails?.mealItems ?: emptyList()
                mealSet.addAll(mealItems)
            }
        }
    }

    companion object {
        private const val ROLL_DAYS = 7
        private const val ACTUAL_DAY = 1
        /**
         * 14 days ahead of startDate, used by the forward month check.
         */
        private const val LAST_RIGHT_DAY = ROLL_DAYS * 2
        private const val TITLE_DIV = " - "
        /**
         * Fixed dinner times given to newly created dinner events; the slot name also drives the
         * dinner filter.
         */
        private const val DINNER_START = "18:00:00"
        private const val DINNER_END = "20:00:00"
        private const val DINNER_SLOT = "dinner"
    }
}
