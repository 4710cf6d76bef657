/*
 * Loads the seasonal campaign list templates named in client configuration and marks the ones the
 * user already has as lists. It exposes them, along with card and link visibility flags, as
 * Compose state. fetchSeasonalCampaign fetches on the injected dispatcher, replaces
 * listOfSeasonCampaign on the main thread, then recomputes visibility. addItem and addAllItems
 * mark entries selected and create matching to-do or shopping lists in the background. The
 * dismissed flag lives in the marketing repository under the back-to-school preference file, and
 * analytics records views, adds and dismissals.
 */
package com.cyrazo.android.backtoschool

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.backtoschool.analytics.BackToSchoolAnalytics
import com.cyrazo.android.backtoschool.analytics.LOCATION
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.ListProvider
import com.cyrazo.data.model.shopping.ShoppingList
import com.cyrazo.data.model.shopping.ShoppingListItem
import com.cyrazo.data.model.todo.ToDoList
import com.cyrazo.data.model.todo.ToDoListItem
import com.cyrazo.android.util.PreferencesUtils
import com.cyrazo.data.model.auth.marketing.SeasonListEntity
import com.cyrazo.data.repository.MarketingRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackToSchoolViewModel @Inject constructor(
    private val marketingRepository: MarketingRepository,
    private val dispatcher: CoroutineDispatcher,
    internal val shoppingListProvider: ListProvider<ShoppingList, ShoppingListItem>,
    internal val todoListProvider: ListProvider<ToDoList, ToDoListItem>,
    private val clientConfigurationProvider: ClientConfigurationProvider,
    private val analytics: BackToSchoolAnalytics,
) : ViewModel() {

    val listOfSeasonCampaign: SnapshotStateList<SeasonListEntity> = mutableStateListOf()
    var isCardVisible: MutableState<Boolean> = mutableStateOf(false)
    var isLinkVisible: MutableState<Boolean> = mutableStateOf(false)

    fun fetchSeasonalCampaign() {
        // With no seasonal campaign configured nothing is fetched, so the list and both flags keep
        // their current values.
        clientConfigurationProvider.marketingSeasonalCampaign?.let { campaignsConfig ->
            fetchSeasonData(campaignsConfig.urls)
        }
    }

    private fun fetchSeasonData(lists: List<String>) {
        viewModelScope.launch(dispatcher) {
            // Selection is computed off the main thread; only the finished list is handed to the
            // main thread.
            updateUIList(marketingRepository.fetchMarketingSeasonCampaign(lists).setSelectedItems())
            // Runs after updateUIList returns, so visibility is based on the newly stored entries.
            isSeasonCampaignAvailable()
        }
    }

    private suspend fun updateUIList(selectedData: List<SeasonListEntity>) =
        withContext(Dispatchers.Main) {
            // Clearing first makes each fetch replace the entries rather than append duplicates.
            listOfSeasonCampaign.clear()
            listOfSeasonCampaign.addAll(selectedData)
        }

    // Marks each campaign entry as selected when a list with the same title already exists.
    private fun List<SeasonListEntity>.setSelectedItems() = run {
        // Works on a copy with the same indices as the receiver, so updatedList[index] always
        // lines up with the entry being checked.
        val updatedList = mutableListOf<SeasonListEntity>().apply { addAll(this@setSelectedItems) }

        forEachIndexed { index, seasonListEntity ->
            if ((seasonListEntity.type == LIST_TYPE_TODO)) {
                todoListProvider.lists?.let {
                    updatedList[index] = updatedList[index].copy(
                        isSelected = it.firstOrNull { listInfo ->
                            listInfo.title == seasonListEntity.title
                        } != null
                    )
                }
            } else {
                shoppingListProvider.lists?.let {
                    updatedList[index] = updatedList[index].copy(
                        isSelected = it.firstOrNull { listInfo ->
                            listInfo.title == seasonListEntity.title
                        } != null
                    )
                }
            }
        }
        updatedList
    }

    private fun isSeasonCampaignAvailable() {
        // An empty list counts as unavailable, as does one where every entry is selected. For
        // example, two entries both selected give isAvailable false, and if not yet dismissed the
        // campaign is dismissed through the repository.
        val isAvailable = listOfSeasonCampaign.isNotEmpty() && !allItemsAdded()
        if (!isBackToSchoolDismissed() && !isAvailable) {
            dismissBackToSchool()
        } else {
            // Reached when already dismissed or when something is still available; the card shows
            // only in the second case.
            isCardVisible.value = !isBackToSchoolDismissed()
        }
        // The link depends only on unselected entries existing, not on whether the card was
        // dismissed.
        isLinkVisible.value = isAvailable
    }

    fun addItem(
        location: LOCATION,
        index: Int,
        item: SeasonListEntity,
        navigateToLists: () -> Unit
    ) {
        analytics.trackModalAddedList(location)
        // An already selected entry is not saved again, but the analytics event and the navigation
        // check still happen.
        if (!item.isSelected) {
            // Writing the copy back into the state list is what lets Compose see the change; index
            // must point at the same entry as item.
            listOfSeasonCampaign[index] = listOfSeasonCampaign[index].copy(isSelected = true)
            saveItem(item)
        }
        // Navigates once the last unselected entry is added; an empty list also passes all().
        if (allItemsAdded()) {
            navigateToLists.invoke()
        }
    }

    private fun allItemsAdded() = listOfSeasonCampaign.all { it.isSelected }

    fun addAllItems(location: LOCATION, navigateToLists: () -> Unit) {
        analytics.trackModalAddedAll(location)
        // Iterates the indices of a copy while replacing elements in the state list; navigation
        // follows unconditionally.
        listOfSeasonCampaign.toList().indices.forEach {
            if (!listOfSeasonCampaign[it].isSelected) {
                listOfSeasonCampaign[it] = listOfSeasonCampaign[it].copy(isSelected = true)
                saveItem(listOfSeasonCampaign[it])
            }
        }
        navigateToLists.invoke()
    }

    /**
     * Fire-and-forget: isSelected is already set before this runs, and nothing here changes it
     * afterwards.
     */
    private fun saveItem(item: SeasonListEntity) {
        viewModelScope.launch(dispatcher) {
            if (item.type == LIST_TYPE_TODO) {
                todoListProvider.createNewListWithItems(item.title, item.items.map {
                    ToDoListItem(
                        it.description
                    )
                })
            } else {
                shoppingListProvider.createNewListWithItems(item.title, item.items.map {
                    ShoppingListItem(
                        null,
                        it.description
                    )
                })
            }
        }
    }

    private fun isBackToSchoolDismissed(): Boolean {
        return marketingRepository.isBackToSchoolDismissed(
            PreferencesUtils.CoziPreferenceFile.BACK_TO_SCHOOL.fileName
        )
    }

    /**
     * Internal calls pass no location, so only user-initiated dismissals are tracked.
     */
    fun dismissBackToSchool(location: LOCATION? = null) {
        isCardVisible.value = false
        marketingRepository.dismissBackToSchool(
            PreferencesUtils.CoziPreferenceFile.BACK_TO_SCHOOL.fileName
        )
        location?.let {
            analytics.trackModalDismissed(location)
        }
    }

    fun onShowBackToSchool(location: LOCATION) {
        // Every show triggers a fresh fetch and visibility recalculation.
        fetchSeasonalCampaign()
        analytics.trackModalViewed(location)
    }

    companion object {
        private const val LIST_TYPE_TODO = "todo"
    }
}
