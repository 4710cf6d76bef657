/*
 * Drives a screen that creates a new birthday calendar event or edits an existing one, keeping all
 * form data in one EditBirthdayUIState inside a state flow. setupView must run first: it loads
 * family members and attendee colours, keeps the original event in calendarEvent and builds the
 * initial state. Every UI action then goes through eventsHandler, which derives a changed copy of
 * the state and writes it back through updateContent. On save, the state is turned into a new
 * CalendarEventEntity and sent to the repository as a create or an edit, and the result is
 * reported through changesSaved and updateLegacyData. changesMade compares the live state with
 * values rebuilt from calendarEvent, so that baseline is never changed after setup.
 */
package com.cyrazo.android.home.home.birthday.edit

import android.graphics.Color
import androidx.lifecycle.viewModelScope
import com.android.contacts.datepicker.DatePicker
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.base.CoziBaseState
import com.cyrazo.android.compose.components.base.CoziBaseViewModel
import com.cyrazo.android.onboarding.accountholder.events.enums.ReminderType
import com.cyrazo.android.onboarding.accountholder.events.enums.toReminderType
import com.cyrazo.android.service.network.NetworkManager
import com.cyrazo.android.util.extension.getAgeString
import com.cyrazo.android.util.extension.getBirthdayText
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.Model
import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.calendar.CalendarEventRecurrenceEntity
import com.cyrazo.data.model.calendar.item.CalendarBirthdayDetailsEntity
import com.cyrazo.data.model.calendar.item.CalendarRecurrenceRuleEntity
import com.cyrazo.data.model.calendar.item.CalendarReminderEntity
import com.cyrazo.data.model.config.ConfigAttendeeColorEntity
import com.cyrazo.data.model.family.AccountPersonEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.calendar.CalendarRepository
import com.cyrazo.data.repository.config.ClientConfigRepository
import com.cyrazo.data.repository.family.FamilyRepository
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.getCalendarDayOnlyInstance
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * All coroutines here launch on the injected mainDispatcher, so state reads and writes in them run
 * on that dispatcher, while the event handlers that do not launch write the state on the caller's
 * thread.
 */
class EditBirthdayViewModel @Inject constructor(
    private val calendarRepository: CalendarRepository,
    private val familyRepository: FamilyRepository,
    private val clientConfigRepository: ClientConfigRepository,
    private val networkManager: NetworkManager,
    private val uuidGenerator: Model.UUIDGenerator,
    private val mainDispatcher: CoroutineDispatcher
) : CoziBaseViewModel() {

    /**
     * The event as it was when setupView ran, either the passed entity or a fresh default. It is
     * lateinit, so reading it before setupView's coroutine assigns it throws. It supplies the id
     * and version for edits and the baseline for changesMade.
     */
    private lateinit var calendarEvent: CalendarEventEntity
    /**
     * Stays empty until setupView has fetched members, so the helpers that map members to
     * attendees return only the "All" entry before then.
     */
    private var familyMembers: List<AccountPersonEntity> = emptyList()
    /**
     * Stays null when the client configuration request fails, in which case every member colorId
     * derived from it is null.
     */
    private var listAttendeeColors: List<ConfigAttendeeColorEntity>? = null
    private var birthdayPersonTemp: AttendeeUIState? = null

    /**
     * Content is null until setupView finishes; every handler reads content through a null check
     * and does nothing while it is null.
     */
    private val _state = MutableStateFlow(CoziBaseState<EditBirthdayUIState>())
    val state = _state.asStateFlow()

    /**
     * Becomes true only once setupView's launched coroutine has written content, so a second
     * setupView after that point keeps the user's edits.
     */
    private val alreadySetup: Boolean
        get() = state.value.content != null

    /**
     * Set to true only after a create or an edit succeeds on the server.
     */
    private val _changesSaved: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val changesSaved = _changesSaved.asStateFlow()

    /**
     * Chooses between createCalendarItem and editCalendarItem on save, and between a new UUID with
     * version 0 and the original id and version.
     */
    var isNewBirthday: Boolean = false

    /**
     * Holds the entity last built for saving, then the server's copy once a save succeeds.
     */
    lateinit var editedEventEntity: CalendarEventEntity

    fun setupView(calendarEventEntity: CalendarEventEntity?) {
        if (alreadySetup) return
        viewModelScope.launch(mainDispatcher) {
            familyMembers = familyRepository.fetchFamilyMembers()
            // Colours must be loaded before the state is built, because getWho, getHouseHolders
            // and getAvailableReminders read listAttendeeColors while mapping members.
            fetchAttendeeList()

            val headerText = if (calendarEventEntity == null) {
                isNewBirthday = true
                R.string.label_new_birthday
            } else {
                R.string.header_edit_birthday
            }

            // A null argument means a new birthday, which starts from the default event built
            // below.
            calendarEvent = calendarEventEntity ?: createCalendarEventEntityForNewEvent()

            birthdayPersonTemp = calendarEvent.birthdayDetails?.getWho(familyMembers)

            // The reminder slots come from the reminder list by index, 0 to 2, so an event with
            // fewer reminders leaves the later slots null. With no reminder list, every
            // ReminderType is offered. A missing birth year is shown as DatePicker.NO_YEAR.
            _state.value = _state.value.copy(
                content = EditBirthdayUIState(
                    title = headerText,
                    who = birthdayPersonTemp,
                    isHouseHolder = calendarEvent.isHouseHolder(familyMembers),
                    houseHolders = calendarEvent.getHouseHolders(familyMembers),
                    birthdayText = getBirthdayText(calendarEvent.startDate, calendarEvent.birthdayDetails?.birthYear),
                    year = calendarEvent.birthdayDetails?.birthYear ?: DatePicker.NO_YEAR,
                    month = calendarEvent.startDate?.get(Calendar.MONTH),
                    monthDay = calendarEvent.startDate?.get(Calendar.DAY_OF_MONTH),
                    age = getAgeString(calendarEvent.startDate, calendarEvent.birthdayDetails?.birthYear),
                    attendees = calendarEvent.attendees?.filterNotNull().getAvailableReminders(
                        familyMembers
                    ),
                    availableReminds = calendarEvent.reminders?.getAvailableSelectableReminds()
                        ?: ReminderType.entries,
                    firstRemind = calendarEvent.reminders?.getOrNull(FIRST_REMIND)
                        ?.minutesBefore?.toReminderType(),
                    secondRemind = calendarEvent.reminders?.getOrNull(SECOND_REMIND)
                        ?.minutesBefore?.toReminderType(),
                    thirdRemind = calendarEvent.reminders?.getOrNull(THIRD_REMIND)
                        ?.minutesBefore?.toReminderType(),
                    notes = calendarEvent.notes ?: "",
                )
            )
        }
    }

    /**
     * The start date and the birth year both come from getCalendarDayOnlyInstance, so a new
     * birthday begins on that day with that day's year as its birth year.
     */
    private fun createCalendarEventEntityForNewEvent(): CalendarEventEntity {
        return CalendarEventEntity(
            startDate = getCalendarDayOnlyInstance(),
            birthdayDetails = CalendarBirthdayDetailsEntity(birthYear = getCalendarDayOnlyInstance().get(Calendar.YEAR))
        )
    }

    /**
     * A failed request leaves listAttendeeColors as it was, so the screen still builds, just
     * without member colours.
     */
    private suspend fun fetchAttendeeList() {
        when (val clientConfigEntity = clientConfigRepository.getClientConfiguration()) {
            is BaseResponse.Success -> {
                listAttendeeColors =
                    clientConfigEntity.data.app?.colors?.attendeeList
            }

            is BaseResponse.Error -> {
                // Attendee colors stay unset on error
            }
        }
    }

    /**
     * Created with no replay and no buffer, so an event emitted while nothing collects is dropped,
     * and emit suspends until every active collector has taken it.
     */
    private val _navigateUIState: MutableSharedFlow<EditNavigatorEvent> =
        MutableSharedFlow()
    val navigateUIState: SharedFlow<EditNavigatorEvent> = _navigateUIState.asSharedFlow()

    fun navEventsHandler(event: EditNavigatorEvent) {
        viewModelScope.launch(mainDispatcher) {
            _navigateUIState.emit(event)
        }
    }

    /**
     * Carries the saved start date after a successful create or edit.
     */
    private val _updateLegacyData = MutableSharedFlow<Date>()
    val updateLegacyData = _updateLegacyData.asSharedFlow()

    /**
     * The three when blocks run in order, and each branch that handles an event returns. An event
     * skipped by an earlier block, because content was null or its reminder type was null, falls
     * through to the later blocks, where it only meets an else branch.
     */
    fun eventsHandler(event: EditBirthdayEvent) {

        when (event) {
            is EditBirthdayEvent.ReminderSelected -> {
                _state.value.content?.let {
                    val updatedContent = updateSelectedAttendees(it, event.attendeeUIState)
                    if (updatedContent != null) updateContent(updatedContent)

                    return
                }
            }

            is EditBirthdayEvent.RemindSelected -> {
                // A null reminder type is ignored and the state stays as it is.
                if (event.reminderType != null) {
                    val updatedContent = setSelection(event.reminderType, event.position)

                    // After one slot changes, the offered types are rebuilt from all three slots,
                    // so a type chosen in one slot disappears from the choices of the others.
                    val updateAvailableReminds = updateAvailableReminds(updatedContent ?: return)
                    if (updateAvailableReminds != null) updateContent(updateAvailableReminds)

                    return
                }
            }

            else -> {}
        }

        when (event) {
            is EditBirthdayEvent.NotesChanged -> {
                // Unlike the other handlers, this update is launched as a coroutine, so the new
                // notes reach the state only when it runs on mainDispatcher.
                viewModelScope.launch(mainDispatcher) {
                    _state.value.content?.let {

                        // Text over MAX_NOTES_LENGTH is still stored; only the error flag is
                        // raised. For example, 8001 characters gives showNotesOverTheLimitError =
                        // true, and 8000 characters gives false.
                        val updatedContent = it.copy(
                            notes = event.text, showNotesOverTheLimitError =
                            event.text.length > MAX_NOTES_LENGTH
                        )
                        if (updatedContent != null) {
                            updateContent(updatedContent)
                        }
                    }
                }
                return
            }

            is EditBirthdayEvent.HouseHolderChecked -> {
                // Only the flag changes; who and houseHolders keep their values.
                _state.value.content?.let {
                    val updatedContent = it.copy(
                        isHouseHolder = event.checked
                    )

                    if (updatedContent != null) {
                        updateContent(updatedContent)
                    }

                    return
                }
            }

            else -> {}
        }

        when (event) {
            is EditBirthdayEvent.HouseHolderSelected -> onHouseHolderSelected(event)
            is EditBirthdayEvent.BirthdaySelected -> {
                // month is zero-based as in Calendar, and year can be DatePicker.NO_YEAR. The raw
                // values go into the state, and the computed date is used only for the display
                // texts.
                val newDate = getCalendarDayOnlyInstance()
                newDate.set(Calendar.MONTH, event.monthOfYear)
                newDate.set(Calendar.DAY_OF_MONTH, event.dayOfMonth)
                newDate.set(Calendar.YEAR, event.year)

                _state.value.content?.let {
                    val updatedContent = it.copy(
                        year = event.year,
                        month = event.monthOfYear,
                        monthDay = event.dayOfMonth,
                        birthdayText = getBirthdayText(newDate, event.year),
                        age = getAgeString(newDate, event.year)
                    )
                    if (updatedContent != null) {
                        updateContent(updatedContent)
                    }
                }
            }

            is EditBirthdayEvent.SaveBirthday -> {
                saveChanges()
            }

            is EditBirthdayEvent.CloseEdit -> {
                handleClose()
            }

            is EditBirthdayEvent.HideCancelDialog -> {
                hideCancelDialog()
            }

            is EditBirthdayEvent.HouseHolderInputChanged -> onHouseHolderInputChanged(event.inputText)
            else -> {}
        }
    }

    /**
     * Matching uses data class equality on every field, selected flag included, so the tapped item
     * must equal an entry exactly. If no entry matches, who becomes null and every householder is
     * deselected.
     */
    private fun onHouseHolderSelected(event: EditBirthdayEvent.HouseHolderSelected) {
        viewModelScope.launch(mainDispatcher) {
            _state.value.content?.let {
                // who is taken from the list before the flags are rewritten, so it keeps the
                // selected value the entry had when it was tapped.
                val who = _state.value.content?.houseHolders?.firstOrNull { houseHolder ->
                    houseHolder == event.attendeeUIState
                }
                val updatedHouseHolders = _state.value.content?.houseHolders?.map { houseHolder ->
                    houseHolder.copy(selected = houseHolder == event.attendeeUIState)
                } ?: emptyList()
                val updatedContent = it.copy(
                    who = who,
                    houseHolders = updatedHouseHolders
                )

                if (updatedContent != null) {
                    updateContent(updatedContent)
                }
            }
        }
    }

    /**
     * Runs synchronously and leaves the houseHolders flags as they are; only who is rebuilt from
     * the typed text.
     */
    private fun onHouseHolderInputChanged(inputText: String) {
        _state.value.content?.let {
            val who = _state.value.content?.who
            // A typed name is no longer tied to a family member
            val updatedWho = who?.copy(name = inputText, colorId = null, selected = false, accountPersonId = null)
                ?: AttendeeUIState(name = inputText)
            val updatedContent = it.copy(
                who = updatedWho
            )

            if (updatedContent != null) {
                updateContent(updatedEditHouseHolders = updatedContent)
            }
        }
    }

    /**
     * Closing with unsaved differences opens the cancel dialog instead of leaving; otherwise
     * NavigateBack is emitted straight away.
     */
    private fun handleClose() {
        viewModelScope.launch(mainDispatcher) {
            if (changesMade()) {
                showCancelDialog()
            } else {
                _navigateUIState.emit(
                    EditNavigatorEvent.NavigateBack
                )
            }
        }
    }

    private fun showCancelDialog() {
        _state.value.content?.let {

            val updatedContent = it.copy(showCancelDialog = true)
            if (updatedContent != null) {
                updateContent(updatedContent)
            }
        }
    }

    private fun hideCancelDialog() {
        _state.value.content?.let {

            val updatedContent = it.copy(showCancelDialog = false)
            if (updatedContent != null) {
                updateContent(updatedContent)
            }
        }
    }

    /**
     * Rebuilds each original value the same way setupView did, so an untouched form compares
     * equal. Only who, the date, attendees, notes and the three reminder slots are compared. With
     * no content, it reports no change before calendarEvent is read.
     */
    private fun changesMade(): Boolean {
        val content = _state.value.content ?: return false
        // getWho always sets selected = false, so a who taken from houseHolders with selected =
        // true counts as a change even for the same person.
        if (content.who != calendarEvent.birthdayDetails?.getWho(familyMembers)) { return true }

        // Compares millisecond instants, so a different time of day also counts as a change. A
        // state year of NO_YEAR is compared as the year 1904.
        if (getBirthdayFromState().time.time != calendarEvent.startDate?.timeInMillis) return true
        // The original list is rebuilt with the same "All" rule, so an event without attendees
        // compares equal to the all-selected list made at setup.
        if (content.attendees != calendarEvent.attendees?.filterNotNull().getAvailableReminders(
                familyMembers
            )
        ) { return true }

        if (content.notes != (calendarEvent.notes ?: "")) return true

        if (content.firstRemind != (calendarEvent.reminders?.getOrNull(FIRST_REMIND)
                ?.minutesBefore?.toReminderType())
        ) return true
        if (content.secondRemind != (calendarEvent.reminders?.getOrNull(SECOND_REMIND)
                ?.minutesBefore?.toReminderType())
        ) return true
        if (content.thirdRemind != (calendarEvent.reminders?.getOrNull(THIRD_REMIND)
                ?.minutesBefore?.toReminderType())
        ) return true

        return false
    }

    /**
     * Positions 0, 1 and 2 map to the three slots; any other position, such as 5, overwrites the
     * first slot.
     */
    private fun setSelection(reminderType: ReminderType, position: Int): EditBirthdayUIState? {
        val content = _state.value.content ?: return null
        return when (position) {
            FIRST_REMIND -> {
                content.copy(
                    firstRemind = reminderType
                )
            }

            SECOND_REMIND -> {
                content.copy(
                    secondRemind = reminderType
                )
            }

            THIRD_REMIND -> {
                content.copy(
                    thirdRemind = reminderType
                )
            }

            else -> {
                content.copy(
                    firstRemind = reminderType
                )
            }
        }
    }

    /**
     * NONE is always kept, and any other type chosen in any slot is removed. For example, with the
     * first slot set to one type and the others NONE or null, every type except that one is
     * offered.
     */
    private fun updateAvailableReminds(content: EditBirthdayUIState): EditBirthdayUIState {
        val updatedAvailableReminds = ReminderType.entries.filter {
            !(it != ReminderType.NONE && (it == content.firstRemind || it == content.secondRemind || it == content.thirdRemind))
        }
        return content.copy(
            availableReminds = updatedAvailableReminds
        )
    }

    /**
     * The list always begins with the "All" entry, so its flag stands for "everyone selected".
     * Tapping "All" selects everyone. While "All" is set, tapping a member selects just that
     * member. Otherwise the tapped member is toggled, unless it is the only one left selected.
     */
    private fun updateSelectedAttendees(
        content: EditBirthdayUIState,
        attendeeUIState: AttendeeUIState
    ): EditBirthdayUIState? {
        return if (attendeeUIState.name == ALL_USERS) {
            selectAllAttendees(content)
        } else {
            if (allAttendeesSelected(content.attendees)) {
                //All other users are deselected
                selectJustOneAttendee(content, attendeeUIState)
            } else {
                val selectedAttendees = content.attendees.filter { it.selected }

                // Keeps at least one attendee selected: with [All=false, A=true, B=false], tapping
                // A returns the state unchanged, and tapping B gives A and B both selected, while
                // All stays false.
                if (selectedAttendees.size == 1 && content.attendees.firstOrNull {
                        it == attendeeUIState
                    }?.selected == true
                ) {
                    content
                } else {
                    val setAttendeesActive = content.attendees.map {
                        if (it == attendeeUIState) {
                            it.copy(
                                selected = !it.selected
                            )
                        } else {
                            it
                        }
                    }

                    content.copy(
                        attendees = setAttendeesActive
                    )
                }
            }
        }
    }

    /**
     * Clears "All" too, since that entry never equals a member entry.
     */
    private fun selectJustOneAttendee(
        content: EditBirthdayUIState,
        attendeeUIState: AttendeeUIState
    ): EditBirthdayUIState {
        val updatedAttendeeList = content.attendees.map {
            it.copy(
                selected = it == attendeeUIState
            )
        }
        return content.copy(
            attendees = updatedAttendeeList
        )
    }

    private fun selectAllAttendees(content: EditBirthdayUIState): EditBirthdayUIState {
        return content.copy(
            attendees = selectAllMembers(content.attendees)
        )
    }

    /**
     * Reads only index 0, the "All" entry, and first() throws NoSuchElementException on an empty
     * list. getAvailableReminders always puts that entry first.
     */
    private fun allAttendeesSelected(attendees: List<AttendeeUIState>) = attendees.first().selected

    /**
     * Replaces only content and keeps the other base state fields, such as loading and messages,
     * as they are.
     */
    private fun updateContent(updatedEditHouseHolders: EditBirthdayUIState) {
        _state.value =
            _state.value.copy(
                content = updatedEditHouseHolders
            )
    }

    /**
     * True when the birthday's accountPersonId equals the id of some family member.
     */
    private fun CalendarEventEntity.isHouseHolder(familyMembers: List<AccountPersonEntity>) =
        familyMembers.firstOrNull {
            birthdayDetails?.accountPersonId == it.accountPersonId
        } != null

    /**
     * Builds one entry per family member. Color.parseColor throws IllegalArgumentException for a
     * colour string it cannot parse, and an index outside the colour list gives a null colorId.
     */
    private fun CalendarEventEntity.getHouseHolders(familyMembers: List<AccountPersonEntity>) =
        familyMembers.map {
            AttendeeUIState(
                name = it.name,
                colorId = listAttendeeColors?.getOrNull(it.colorIndex)?.color?.let { color -> Color.parseColor(color) },
                selected = birthdayDetails?.accountPersonId == it.accountPersonId,
                accountPersonId = it.accountPersonId
            )
        }

    /**
     * name and accountPersonId come from the details as they are, and selected is always false. A
     * colour is looked up only when the id matches a family member.
     */
    private fun CalendarBirthdayDetailsEntity.getWho(familyMembers: List<AccountPersonEntity>): AttendeeUIState {

        val whoFamilyMember =
            familyMembers.firstOrNull { familyMember ->
                familyMember.accountPersonId == accountPersonId
            }
        val personColor =
            whoFamilyMember?.let {
                listAttendeeColors
                    ?.getOrNull(it.colorIndex)
                    ?.color?.let { color -> Color.parseColor(color) }
            }

        return AttendeeUIState(
            name = name,
            colorId = personColor,
            selected = false,
            accountPersonId = accountPersonId
        )
    }

    /**
     * Offers each ReminderType whose minutesBefore equals no existing reminder's minutesBefore.
     */
    private fun List<CalendarReminderEntity>.getAvailableSelectableReminds(): List<ReminderType> {
        val availableReminders = this
        return ReminderType.entries.filter { reminderEntry ->
            availableReminders.none { it.minutesBefore == reminderEntry.minutesBefore }
        }
    }

    /**
     * Despite its name, builds the attendee list: a leading "All" entry with a fixed colorId, then
     * one entry per member, selected when its id is in this list. If nothing ends up selected,
     * because the list is null, empty or matches no member, every entry, "All" included, is
     * selected.
     */
    private fun List<String>?.getAvailableReminders(familyMembers: List<AccountPersonEntity>): List<AttendeeUIState> {
        val attendeesList = listOf(
            AttendeeUIState(
                name = ALL_USERS,
                colorId = ALL_USERS_COLOR_INDEX,
                selected = false,
                accountPersonId = null
            )
        ) + familyMembers.map { family ->
            AttendeeUIState(
                name = family.name,
                colorId = listAttendeeColors?.getOrNull(family.colorIndex)?.color?.let { color -> Color.parseColor(color) },
                selected = this?.contains(family.accountPersonId) ?: false,
                accountPersonId = family.accountPersonId
            )
        }

        return if (attendeesList.any { it.selected }) {
            attendeesList
        } else {
            selectAllMembers(attendeesList)
        }
    }

    /**
     * Used for the "All" tap and for the fallback when no attendee is selected.
     */
    private fun selectAllMembers(attendeesUIState: List<AttendeeUIState>): List<AttendeeUIState> =
        attendeesUIState.map {
            it.copy(
                selected = true
            )
        }

    companion object {
        const val ALL_USERS = "All"
        /**
         * Stored as the year when no year is picked, and read back on save as "no birth year", so
         * any start date in 1904 is saved with birthYear = null.
         */
        const val DEFAULT_YEAR_WHEN_NO_YEAR_SELECTED = 1904
        const val MAX_NOTES_LENGTH = 8000
        private const val FIRST_REMIND = 0
        private const val SECOND_REMIND = 1
        private const val THIRD_REMIND = 2
        /**
         * Used as the colorId of the "All" entry as it is, without a lookup in the attendee colour
         * list.
         */
        private const val ALL_USERS_COLOR_INDEX = -4073777
    }

    /**
     * Only a name is checked before saving. An existing event with no changes just navigates back
     * without a request.
     */
    private fun saveChanges() {
        val content = state.value.content
        val name = content?.who?.name

        // A null content also gives a null name, so saving before setup only shows the name error.
        if (name.isNullOrBlank()) {
            _state.showMessage(R.string.birthday_add_name_error)
        } else {
            viewModelScope.launch(mainDispatcher) {
                if (isNewBirthday) {
                    createBirthday(getEditedCalendarEventEntity())
                } else {
                    if (changesMade()) {
                        if (_state.value.content != null) {
                            editBirthday(getEditedCalendarEventEntity())
                        }
                    } else {
                        _navigateUIState.emit(EditNavigatorEvent.NavigateBack)
                    }
                }
            }
        }
    }

    /**
     * content!! throws if setupView has not finished. If month, day or year is null, the day-only
     * instance is returned with no fields changed. Example: month 4, day 12 and NO_YEAR give 12
     * May 1904, because Calendar months start at 0.
     */
    private fun getBirthdayFromState(): Calendar {
        val birthday = getCalendarDayOnlyInstance()
        val content = _state.value.content!!
        if (content.month != null && content.monthDay != null && content.year != null) {
            birthday.set(Calendar.MONTH, content.month!!)
            birthday.set(Calendar.DAY_OF_MONTH, content.monthDay!!)

            if (content.year == DatePicker.NO_YEAR) {
                birthday.set(Calendar.YEAR, DEFAULT_YEAR_WHEN_NO_YEAR_SELECTED)
            } else {
                birthday.set(Calendar.YEAR, content.year!!)
            }
        }
        return birthday
    }

    /**
     * Reminders are added in slot order, and null slots are skipped, so first = null and second =
     * X saves a single reminder X. A NONE slot is saved with NONE's minutesBefore.
     */
    private fun getEditedCalendarEventEntity(): CalendarEventEntity {
        val content = _state.value.content!!

        val startDate = getBirthdayFromState()

        val reminders = mutableListOf<CalendarReminderEntity>()
        if (content.firstRemind != null) reminders.add(
            CalendarReminderEntity(
                minutesBefore = content.firstRemind!!.minutesBefore
            )
        )
        if (content.secondRemind != null) reminders.add(
            CalendarReminderEntity(
                minutesBefore = content.secondRemind!!.minutesBefore
            )
        )
        if (content.thirdRemind != null) reminders.add(
            CalendarReminderEntity(
                minutesBefore = content.thirdRemind!!.minutesBefore
            )
        )

        val endDate = startDate.clone() as Calendar
        // add carries over into the next month and year, so the end date is always the day after
        // the start date.
        endDate.add(Calendar.DAY_OF_MONTH, 1)

        // The "All" entry has no accountPersonId, so mapNotNull leaves only member ids.
        val attendeesList = content.attendees.filter { it.selected }.mapNotNull {
            it.accountPersonId
        }

        // Example: a start date of 12 May 1904 saves birthYear null, day 12, month 5 and a yearly
        // rule with byMonth [5] and byMonthDay [12], because Calendar months are zero-based and
        // these fields add 1. The name is written to both description and location.
        editedEventEntity = CalendarEventEntity(
            id = if(isNewBirthday) uuidGenerator.getUUID().toString() else calendarEvent.id,
            itemType = CalendarItem.CalendarItemType.CALENDAR_TYPE_BIRTHDAY.toString(),
            day = DateFormats.yearMonthToString(startDate.time),
            description = content.who?.name ?: "",
            location = content.who?.name ?: "",
            startDate = startDate,
            endDate = endDate,
            version = if (!isNewBirthday) calendarEvent.version else 0,
            notes = content.notes,
            reminders = reminders,
            birthdayDetails = CalendarBirthdayDetailsEntity(
                accountPersonId = content.who?.accountPersonId,
                birthYear = if (startDate.get(Calendar.YEAR) == DEFAULT_YEAR_WHEN_NO_YEAR_SELECTED) null else startDate.get(
                    Calendar.YEAR
                ),
                day = startDate.get(Calendar.DAY_OF_MONTH),
                month = startDate.get(Calendar.MONTH) + 1,
                name = content.who?.name ?: ""
            ),
            attendees = attendeesList,
            recurrence = CalendarEventRecurrenceEntity(
                rules = listOf(
                    CalendarRecurrenceRuleEntity(
                        byMonth = listOf(startDate.get(Calendar.MONTH) + 1),
                        byMonthDay = listOf(startDate.get(Calendar.DAY_OF_MONTH)),
                        frequency = "Yearly",
                        interval = 1
                    )
                )
            )
        )
        return editedEventEntity
    }

    /**
     * When offline, the request is never sent and the retry action calls this method again with
     * the same entity, checking the network again.
     */
    private fun createBirthday(event: CalendarEventEntity) {
        if (!networkManager.isConnected()) {
            _state.showRetryError(R.string.message_network_error) {
                createBirthday(event)
            }
            return
        }
        viewModelScope.launch(mainDispatcher) {
            _state.showLoading()
            when (val result = calendarRepository.createCalendarItem(event)) {
                is BaseResponse.Success -> {
                    // As in editBirthday: the server's copy (with the id it gave) is returned.
                    editedEventEntity = result.data
                    _state.hideLoading()
                    _changesSaved.value = true
                    // Emits the start date of the entity that was sent, not of the server's copy.
                    refreshLegacyLocalContent(
                        event
                    )
                }

                is BaseResponse.Error -> {
                    _state.hideLoading()
                    _state.showRetryError(R.string.birthday_create_birthday_error) {
                        createBirthday(event)
                    }
                }
            }
        }
    }

    /**
     * Mirrors createBirthday, but calls editCalendarItem and uses its own error message.
     */
    private fun editBirthday(item: CalendarEventEntity) {
        if (!networkManager.isConnected()) {
            _state.showRetryError(R.string.message_network_error) {
                editBirthday(item)
            }
            return
        }
        viewModelScope.launch(mainDispatcher) {
            _state.showLoading()

            when (val result = calendarRepository.editCalendarItem(item)) {
                is BaseResponse.Success -> {
                    editedEventEntity = result.data
                    _state.hideLoading()
                    _changesSaved.value = true
                    refreshLegacyLocalContent(
                        item
                    )
                }

                is BaseResponse.Error -> {
                    _state.hideLoading()
                    _state.showRetryError(R.string.birthday_edit_birthday_error) {
                        editBirthday(item)
                    }
                }
            }
        }
    }

    /**
     * Nothing is emitted when the start date is null, and the emit waits until every collector of
     * updateLegacyData has taken the date.
     */
    private suspend fun refreshLegacyLocalContent(event: CalendarEventEntity) {
        event.startDate?.time?.let {
            _updateLegacyData.emit(it)
        }
    }
}
