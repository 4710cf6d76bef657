/*
 * Backs the chores screen: it keeps one ChoresUIState in a StateFlow, turns UI events into
 * repository calls, and rebuilds the state from each result. Chores are loaded for
 * userSelectedDate, grouped per family member, given an empty input row at the end of each group,
 * and ordered with pinned members first. setup must run before any week navigation, because it
 * fills daysOfWeek, the week strip and the family member list. Create and edit requests disable
 * the row at once and show an inline spinner only if the request is still running after a delay,
 * then reload the chores without forcing an update.
 */
package com.cyrazo.android.home.lists.chore

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.base.CoziErrorState
import com.cyrazo.android.compose.components.base.CoziMessage
import com.cyrazo.android.home.lists.chore.list.event.ChoreUIEvent
import com.cyrazo.android.home.lists.chore.list.state.ChoresUIState
import com.cyrazo.android.home.lists.chore.list.state.FamilyMemberChores
import com.cyrazo.android.home.lists.chore.list.state.WeekDay
import com.cyrazo.android.home.lists.chore.utils.geDayOfWeekOffset
import com.cyrazo.android.home.lists.chore.utils.getWeekDays
import com.cyrazo.android.home.lists.chore.utils.weekTitle
import com.cyrazo.data.analytics.ChoresAnalytics
import com.cyrazo.data.model.AccountPerson
import com.cyrazo.data.model.chores.ChoreEntity
import com.cyrazo.data.model.chores.ChoreEntity.Companion.isNewChore
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.chores.ChoresRepository
import com.cyrazo.data.util.getCalendarDayOnlyInstance
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Initial state shows the intro screen, and stays that way until showIntroScreen reads the stored
 * flag or the user taps the intro's call to action.
 */
class ChoresViewModel @Inject constructor(
    internal val choresRepository: ChoresRepository,
    private val choresAnalytics: ChoresAnalytics,
    private val coroutineDispatcher: CoroutineDispatcher,
) : BaseChoreViewModel(choresRepository, coroutineDispatcher) {

    private lateinit var daysOfWeek: Array<String>
    /**
     * Anchor of the week strip and the week title; rollWeek moves it by whole weeks.
     */
    private val currentDate: Calendar = getCalendarDayOnlyInstance()
    /**
     * The day whose chores are loaded; it moves together with currentDate on week rolls and alone
     * on day taps.
     */
    internal val userSelectedDate: Calendar = getCalendarDayOnlyInstance()
    /**
     * Rebuilt on setup, on week rolls and on day taps; indexes sent with DayClickEvent refer to
     * this list.
     */
    private var currentWeekDay: List<WeekDay> = emptyList()
    /**
     * Filled by setup; updateFamilyChoresUIState emits one group per member in this order, so an
     * empty list yields no groups.
     */
    private var familyMembers: List<AccountPerson> = emptyList()

    private val _choresUIStateFlow = MutableStateFlow(ChoresUIState(showIntroScreen = true))
    val choresUIStateFlow: StateFlow<ChoresUIState> = _choresUIStateFlow.asStateFlow()

    init {
        choresAnalytics.trackChoresActionedViewed()
    }

    /**
     * Single entry point for screen events; pull-to-refresh is the only event that forces a
     * repository update and uses the pull indicator.
     */
    fun eventsHandler(event: ChoreUIEvent) {
        when (event) {
            is ChoreUIEvent.IntroGetStartedCtaEvent -> hideIntroScreen()
            is ChoreUIEvent.HideMessageEvent -> hideMessage()
            is ChoreUIEvent.ChoreCheckedEvent -> switchCompleted(event.choreEntity)
            is ChoreUIEvent.ChoreDescriptionEditedEvent -> onChoreDescriptionEdited(event.choreEntity)
            is ChoreUIEvent.InputChangedEvent -> onInputChanged(event.input, event.choreEntity)
            is ChoreUIEvent.PullToRefreshEvent -> getChoresFromSelectedDate(forceUpdate = true, fromPullToRefresh = true)
            is ChoreUIEvent.RightArrowClickEvent -> rollWeek(roll = ROLL_RIGHT)
            is ChoreUIEvent.LeftArrowClickEvent -> rollWeek(roll = ROLL_LEFT)
            is ChoreUIEvent.DayClickEvent -> setWeekDaySelection(event.position)
            is ChoreUIEvent.PinClickEvent -> onPin(event.position)
            is ChoreUIEvent.RetryUpdateEvent -> retry(event.choreEntity)
        }
    }

    /**
     * A chore that failed to be created is sent again as a create; any other failed chore is sent
     * again as an edit.
     */
    private fun retry(chore: ChoreEntity) {
        if (chore.createError) {
            createOperation(chore)
        } else {
            editChore(chore)
        }
    }

    internal fun hideMessage() {
        _choresUIStateFlow.value = _choresUIStateFlow.value.copy(
            message = null
        )
    }

    /**
     * The action supplied in the message is always replaced with one that hides it, so tapping any
     * message just dismisses it.
     */
    fun showMessage(message: CoziMessage) {
        _choresUIStateFlow.value = _choresUIStateFlow.value.copy(
            message = message.copy(action = { hideMessage() })
        )
    }

    fun refreshData(forceRefresh: Boolean = true) {
        getChoresFromSelectedDate(forceRefresh)
    }

    /**
     * Exactly one indicator is raised: the pull-to-refresh one for a pull, the full-screen one
     * otherwise.
     */
    internal fun showLoading(isPullToRefresh: Boolean) {
        _choresUIStateFlow.value = _choresUIStateFlow.value.copy(
            showLoading = !isPullToRefresh,
            pullToRefreshLoading = isPullToRefresh
        )
    }

    internal fun hideLoading() {
        _choresUIStateFlow.value = _choresUIStateFlow.value.copy(
            showLoading = false,
            pullToRefreshLoading = false
        )
    }

    fun setup(
        daysOfWeek: Array<String>,
        accountPersons: List<AccountPerson>,
    ) {
        // Must be called before the first rollWeek, which reads this lateinit array.
        this.daysOfWeek = daysOfWeek
        // On setup the selected day is currentDate itself.
        currentWeekDay = currentDate.getWeekDays(currentDate, daysOfWeek)
        updateNavigationUIState()
        viewModelScope.launch(coroutineDispatcher) {
            // Members are assigned before the fetch in the same coroutine, so the result is
            // grouped against this list.
            familyMembers = accountPersons
            getChoresFromSelectedDate(forceUpdate = true)
        }
    }

    /**
     * A loading indicator appears only for forced or pull-to-refresh loads; reloads after create
     * or edit pass neither flag, so they refresh silently.
     */
    private fun getChoresFromSelectedDate(forceUpdate: Boolean = false, fromPullToRefresh: Boolean = false) {
        viewModelScope.launch(coroutineDispatcher) {
            if (forceUpdate || fromPullToRefresh) {
                showLoading(fromPullToRefresh)
            }
            val result = choresRepository.getChores(userSelectedDate, forceUpdate)
            hideLoading()
            when (result) {
                is BaseResponse.Success -> updateFamilyChoresUIState(result.data)
                is BaseResponse.Error -> {
                    // The retry action calls with default arguments, so a retry shows no loading
                    // indicator and does not force an update.
                    _choresUIStateFlow.value = _choresUIStateFlow.value.copy(
                        error = CoziErrorState(
                            errorMessageRes = R.string.error_failed_to_load_content,
                            retryAction = { getChoresFromSelectedDate() }
                        )
                    )
                }
            }
        }
    }

    /**
     * Positions are renumbered per member so that each chore's position equals its index in that
     * member's list, which updateFamilyMemberChoreUIState relies on. Example: a member with three
     * chores gets positions 0, 1 and 2, and the input row gets position 3. With null items every
     * member gets only the input row at position 0. Chores whose accountPersonId matches no member
     * are dropped.
     */
    internal fun updateFamilyChoresUIState(items: List<ChoreEntity>?) {
        val familyMemberChores = familyMembers.mapIndexed { index, familyMember ->
            val chores = items?.filter {
                it.accountPersonId == familyMember.mPersonId
            }?.mapIndexed { index, choreEntity ->
                choreEntity.copy(position = index)
            }?.toList()

            FamilyMemberChores(
                userName = familyMember.name,
                chores = chores.addEditField(accountPersonId = familyMember.mPersonId),
                accountPersonId = familyMember.mPersonId,
                initialPosition = index,
                color = familyMember.mColorIndex
            )
        }

        _choresUIStateFlow.value = _choresUIStateFlow.value.copy(
            error = null,
            familyMembersChores = familyMemberChores.setupCheckedPins()
        )
    }

    // Appends an empty trailing entry that serves as the input row for a new chore.
    private fun List<ChoreEntity>?.addEditField(accountPersonId: String): List<ChoreEntity> {
        // The input row is dated to the selected day and takes the next position after the
        // member's chores.
        return this.orEmpty() + ChoreEntity(
            startDate = userSelectedDate.time.clone() as Date,
            accountPersonId = accountPersonId,
            position = this?.size ?: 0
        )
    }

    fun showIntroScreen(sharedPreferences: SharedPreferences) {
        // The flag is read before it is set to true, so the intro is shown only on the first call
        // ever made with these preferences.
        val seenIntro = sharedPreferences.getBoolean(CoziPreferenceKey.CHORES_INTRO_SEEN.preferenceKey, false)
        sharedPreferences.edit {
            putBoolean(CoziPreferenceKey.CHORES_INTRO_SEEN.preferenceKey, true)
        }
        _choresUIStateFlow.value = _choresUIStateFlow.value.copy(
            showIntroScreen = !seenIntro
        )
    }

    private fun hideIntroScreen() {
        _choresUIStateFlow.value = _choresUIStateFlow.value.copy(showIntroScreen = false)
    }

    private fun updateNavigationUIState() {
        val navTitle = currentDate.weekTitle
        _choresUIStateFlow.value = _choresUIStateFlow.value.copy(
            weekTitle = navTitle,
            weekDays = currentWeekDay
        )
    }

    /**
     * Works on a clone, so currentDate itself is not shifted by the offset added for analytics.
     */
    private fun trackChoresWeekNavigated(calendar: Calendar) {
        val offset = currentDate.geDayOfWeekOffset()
        choresAnalytics.trackChoresWeekNavigated((calendar.clone() as Calendar).apply {
            add(Calendar.DAY_OF_MONTH, offset)
        }.time)
    }

    /**
     * Both dates move by seven days per step, so the selected weekday stays the same in the new
     * week; ROLL_LEFT gives -7 days and ROLL_RIGHT gives +7. The reload is not forced.
     */
    private fun rollWeek(roll: Int) {
        val daysRoll = roll * 7
        currentDate.add(Calendar.DAY_OF_MONTH, daysRoll)
        userSelectedDate.add(Calendar.DAY_OF_MONTH, daysRoll)
        currentWeekDay = currentDate.getWeekDays(userSelectedDate, daysOfWeek)
        trackChoresWeekNavigated(currentDate)
        updateNavigationUIState()
        getChoresFromSelectedDate()
    }

    /**
     * position must be a valid index into currentWeekDay; tapping the day that is already selected
     * changes nothing and triggers no reload.
     */
    private fun setWeekDaySelection(position: Int) {
        if (currentWeekDay[position].isSelected) return
        updateUserSelectedDate(selectedPosition = position)
        currentWeekDay = currentWeekDay.mapIndexed { index, day -> day.copy(isSelected = index == position) }
        updateNavigationUIState()
        getChoresFromSelectedDate()
    }

    /**
     * The date moves by the tapped index plus the offset computed from the current date; for
     * example, an offset of -3 and a tap at index 5 moves it forward 2 days.
     */
    private fun updateUserSelectedDate(selectedPosition: Int) {
        val calendarDayOfWeekOffset = userSelectedDate.geDayOfWeekOffset()
        userSelectedDate.add(Calendar.DAY_OF_MONTH, selectedPosition + calendarDayOfWeekOffset)
        choresAnalytics.trackChoresWeekDayNavigated(userSelectedDate.time)
    }

    /**
     * position indexes the list as displayed, already sorted by pins, not the member's
     * initialPosition; the pin is toggled in the repository and the list is re-sorted.
     */
    private fun onPin(position: Int) {
        val familyMemberChores = _choresUIStateFlow.value.familyMembersChores[position]
        if (choresRepository.getPinnedAccountPersonsIds().contains(familyMemberChores.accountPersonId)) {
            choresRepository.deletePin(familyMemberChores.accountPersonId)
        } else {
            choresRepository.savePin(familyMemberChores.accountPersonId)
        }

        _choresUIStateFlow.value = _choresUIStateFlow.value.copy(
            familyMembersChores = _choresUIStateFlow.value.familyMembersChores.setupCheckedPins()
        )
    }

    /**
     * Pinned ids are reversed and sorted by descending index, so the id listed first by the
     * repository ends up first on screen. Unpinned members get index -1, which puts them last in
     * their initialPosition order. Example: pinned ids [A, B] become [B, A], where A has index 1
     * and B has index 0, so the order is A, B, then the unpinned members.
     */
    private fun List<FamilyMemberChores>.setupCheckedPins(): List<FamilyMemberChores> {
        val pinnedItems = choresRepository.getPinnedAccountPersonsIds().reversed()
        return this.map {
            it.copy(pinChecked = pinnedItems.contains(it.accountPersonId))
        }.sortedWith(
            compareByDescending<FamilyMemberChores> { path ->
                pinnedItems.indexOf(path.accountPersonId)
            }.thenBy {
                it.initialPosition
            }
        )
    }

    /**
     * Returns -1 when no group has this accountPersonId; callers index the list with the result
     * directly.
     */
    private fun getPositionInList(accountPersonId: String): Int {
        _choresUIStateFlow.value.familyMembersChores.forEachIndexed { index, familyMemberChores ->
            if (familyMemberChores.accountPersonId == accountPersonId) {
                return index
            }
        }
        return -1
    }

    /**
     * The empty input row cannot be toggled; toggles are saved without an edit event or a success
     * message, and analytics records the new completion state.
     */
    private fun switchCompleted(chore: ChoreEntity) {
        if (chore.isNewChore()) return
        editChore(chore = chore.copy(isComplete = !chore.isComplete), trackEdit = false, showSuccessMessage = false)
        choresAnalytics.trackChoreToggled(!chore.isComplete)
    }

    private fun onChoreDescriptionEdited(chore: ChoreEntity) {
        // A blank description saves nothing and reloads the day without forcing an update, which
        // rebuilds the list from the repository.
        if (chore.description.trim().isBlank()) {
            getChoresFromSelectedDate(forceUpdate = false, fromPullToRefresh = false)
            return
        }
        if (chore.isNewChore()) {
            createOperation(chore = chore)
        } else {
            editChore(chore = chore)
        }
    }

    /**
     * The row is disabled at once; the spinner appears only if neither callback has cancelled its
     * job within TIME_BEFORE_SHOWING_LOADING. Both outcomes reload without forcing an update.
     */
    private fun createOperation(chore: ChoreEntity) {
        disableChore(chore = chore)
        val inlineLoadingJob = viewModelScope.launch(coroutineDispatcher) {
            delay(TIME_BEFORE_SHOWING_LOADING)
            showInlineLoading(chore = chore)
        }
        createChore(
            chore = chore,
            saveForRetryOnError = true,
            onSuccess = {
                inlineLoadingJob.cancel()
                showMessage(CoziMessage(messageRes = R.string.chore_toast_new_chore_created, action = ::hideMessage))
                choresAnalytics.trackChoreCreated(chore.recurrence?.rules?.firstOrNull()?.frequency)
                refreshData(forceRefresh = false)
            },
            onError = {
                inlineLoadingJob.cancel()
                refreshData(forceRefresh = false)
            }
        )
    }

    /**
     * Keystrokes only update the row in the UI state; nothing is sent to the repository until the
     * description is submitted.
     */
    private fun onInputChanged(input: String, chore: ChoreEntity) {
        updateFamilyMemberChoreUIState(chore = chore.copy(description = input))
    }

    /**
     * The chore's person must be present in the displayed groups, and chore.position must index
     * that person's list. New lists are built instead of mutating the old ones, so the StateFlow
     * receives a value that is not equal to the previous one and emits it.
     */
    private fun updateFamilyMemberChoreUIState(chore: ChoreEntity) {
        val positionInList = getPositionInList(accountPersonId = chore.accountPersonId)

        val currentChores = _choresUIStateFlow.value.familyMembersChores[positionInList].chores.toMutableList()
        currentChores[chore.position] = chore

        val oldFamilyMemberList = _choresUIStateFlow.value.familyMembersChores.toMutableList()
        oldFamilyMemberList[positionInList] = oldFamilyMemberList[positionInList].copy(chores = currentChores)
        _choresUIStateFlow.value = _choresUIStateFlow.value.copy(
            familyMembersChores = oldFamilyMemberList.toList()
        )
    }

    private fun editChore(chore: ChoreEntity, trackEdit: Boolean = true, showSuccessMessage: Boolean = true) {
        // Unchanged chores are skipped unless the last update failed, so a retry always resends.
        // The UI is updated before the request is sent.
        if (!chore.updateError && !choresRepository.hasChoreChanged(chore)) return
        updateFamilyMemberChoreUIState(chore = chore)
        updateChore(chore = chore, trackEdit = trackEdit, showSuccessMessage = showSuccessMessage)
    }

    /**
     * Clears both error flags so that a resent chore no longer shows its retry state while it is
     * in flight.
     */
    private fun disableChore(chore: ChoreEntity) {
        updateFamilyMemberChoreUIState(
            chore = chore.copy(
                createError = false,
                updateError = false,
                enabled = false,
            )
        )
    }

    internal fun showInlineLoading(chore: ChoreEntity) {
        updateFamilyMemberChoreUIState(
            chore = chore.copy(
                createError = false,
                updateError = false,
                enabled = false,
                showLoading = true,
            )
        )
    }

    /**
     * The spinner job is a child of this coroutine and is cancelled as soon as the response
     * arrives. On an error the chore list is only reloaded without forcing an update, with no
     * message.
     */
    private fun updateChore(chore: ChoreEntity, trackEdit: Boolean = true, showSuccessMessage: Boolean) {
        viewModelScope.launch(coroutineDispatcher) {
            disableChore(chore = chore)
            val inlineLoadingJob = launch {
                delay(TIME_BEFORE_SHOWING_LOADING)
                showInlineLoading(chore = chore)
            }
            val editResponse = choresRepository.updateSingleChoreInstance(chore)
            inlineLoadingJob.cancel()
            when (editResponse) {
                is BaseResponse.Success -> {
                    if (trackEdit) {
                        choresAnalytics.trackChoreEdited(chore.recurrence?.rules?.firstOrNull()?.frequency)
                    }
                    refreshData(forceRefresh = false)
                    if (showSuccessMessage) {
                        showMessage(CoziMessage(messageRes = R.string.chore_toast_edit_chore_saved, action = ::hideMessage))
                    }
                }
                is BaseResponse.Error -> {
                    refreshData(forceRefresh = false)
                }
            }
        }
    }

    companion object {
        private const val ROLL_LEFT = -1
        private const val ROLL_RIGHT = 1
        /**
         * Milliseconds a create or update may run before its row shows an inline spinner.
         */
        private const val TIME_BEFORE_SHOWING_LOADING = 3000L
    }
}
