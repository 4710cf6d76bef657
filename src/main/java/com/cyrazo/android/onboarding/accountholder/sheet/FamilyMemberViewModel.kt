/*
 * Holds the state of a modal for adding, editing and removing one family member during onboarding,
 * exposed as a single ModalState through a StateFlow. A subscription started in init caches the
 * repository's member list and, on each delivery, compares it with the previous list to publish
 * what kind of save happened. setMember has to run first to load a member into the state. The
 * update methods then edit that copy, and saveMember or removeMember send it to the repository.
 * Analytics events are tracked alongside each user step.
 */
package com.cyrazo.android.onboarding.accountholder.sheet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.android.onboarding.accountholder.shared.state.SaveType
import com.cyrazo.android.onboarding.accountholder.shared.state.mapToUIState
import com.cyrazo.android.onboarding.accountholder.sheet.shared.enums.EmailWarningType
import com.cyrazo.data.analytics.OnboardingAnalytics
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.model.shared.ErrorType
import com.cyrazo.data.repository.family.FamilyRepository
import com.cyrazo.data.util.LogUtils
import com.cyrazo.data.util.isValidEmailOrEmpty
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * State changes run on ioDispatcher. Only the onSuccess callback of navigateToInvite is switched
 * to mainDispatcher.
 */
class FamilyMemberViewModel @Inject constructor(
    private val onboardingAnalytics: OnboardingAnalytics,
    private val familyRepository: FamilyRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
) : ViewModel() {

    /**
     * This is the last list delivered by the repository. It is empty until the first delivery, and
     * it serves both as the previous snapshot for findUpdatedMember and as the source for index
     * lookups in setMember.
     */
    private var familyMembers = emptyList<FamilyMemberUIState>()
    private val _modalStateFlow = MutableStateFlow(ModalState())
    val modalStateFlow: StateFlow<ModalState> = _modalStateFlow.asStateFlow()

    init {
        viewModelScope.launch(ioDispatcher) {
            // Each time this callback delivers a list, a brand-new ModalState is published, so
            // every other field (loaded member, spinner, dialogs, warnings) returns to its default
            // and only the save result is kept.
            familyRepository.fetchFamilyMembers { accountPersonEntityList ->
                val newMemberList = accountPersonEntityList.map { it.mapToUIState() }
                val saveType = findUpdatedMember(newMemberList)
                _modalStateFlow.value = ModalState(saveType = saveType)
            }
        }
    }

    /**
     * This drops the loaded member and all flags by restoring a default ModalState, and records
     * the cancellation.
     */
    fun reset() {
        viewModelScope.launch(ioDispatcher) {
            onboardingAnalytics.trackAddMemberCancelled()
            _modalStateFlow.value = ModalState()
        }
    }

    fun setMember(
        familyMemberIdx: Int,
        colorsCount: Int,
        fromEventScreen: Boolean = false,
    ) {
        // An index outside the cached list means a new member. For example, with three cached
        // members, index 3 loads a blank member with an unused color.
        viewModelScope.launch(ioDispatcher) {
            if (fromEventScreen) {
                onboardingAnalytics.trackAddEventOpenAddMember()
            }
            onboardingAnalytics.trackAddMemberViewed()
            // includeRemoveButton is true only for a member that is already added and is not the
            // sole member, so the last member can never be removed from this sheet.
            _modalStateFlow.update { it.copy(
                familyMember = getFamilyMemberUIState(familyMemberIdx, colorsCount),
                includeRemoveButton = getFamilyMemberUIState(familyMemberIdx, colorsCount).added && familyMembers.size > 1,
            ) }
        }
    }

    /**
     * An empty name shows the name warning right away, and typing a character clears it again.
     */
    fun updateName(name: String) {
        viewModelScope.launch(ioDispatcher) {
            _modalStateFlow.update { it.copy(
                familyMember = it.familyMember?.copy(name = name),
                showNameWarning = name.isEmpty(),
            ) }
        }
    }

    fun updateColor(colorIdx: Int) {
        viewModelScope.launch(ioDispatcher) {
            _modalStateFlow.update { it.copy(
                familyMember = it.familyMember?.copy(colorIdx = colorIdx),
            ) }
        }
    }

    /**
     * isValidEmailOrEmpty accepts an empty string, so clearing the email removes any INVALID
     * warning.
     */
    fun updateEmail(email: String) {
        viewModelScope.launch(ioDispatcher) {
            _modalStateFlow.update { it.copy(
                familyMember = it.familyMember?.copy(email = email),
                emailWarningType = if (email.isValidEmailOrEmpty()) EmailWarningType.NONE else EmailWarningType.INVALID,
            ) }
        }
    }

    fun showRemoveMemberDialog() {
        viewModelScope.launch(ioDispatcher) {
            _modalStateFlow.update { it.copy(
                showRemoveDialog = true,
            ) }
        }
    }

    fun dismissRemoveMemberDialog() {
        viewModelScope.launch(ioDispatcher) {
            _modalStateFlow.update { it.copy(
                showRemoveDialog = false,
            ) }
        }
    }

    fun dismissDuplicateEmailDialog() {
        viewModelScope.launch(ioDispatcher) {
            _modalStateFlow.update { it.copy(
                showDuplicateEmailDialog = false,
            ) }
        }
    }

    fun dismissSaveError() {
        viewModelScope.launch(ioDispatcher) {
            _modalStateFlow.update { it.copy(
                showSaveError = false,
            ) }
        }
    }

    fun dismissSaveSuccess() {
        viewModelScope.launch(ioDispatcher) {
            _modalStateFlow.update { it.copy(
                saveType = null,
            ) }
        }
    }

    /**
     * The loaded member is read synchronously before launching. With no member loaded, nothing
     * happens and onSuccess is never called.
     */
    fun navigateToInvite(onSuccess: () -> Unit) {
        _modalStateFlow.value.familyMember?.let { familyMember ->
            viewModelScope.launch(ioDispatcher) {
                if (familyMember.name.isNotEmpty()) {
                    withContext(mainDispatcher) {
                        // onSuccess runs on mainDispatcher, while the name check and warning
                        // update stay on ioDispatcher.
                        onSuccess.invoke()
                    }
                } else {
                    _modalStateFlow.update { it.copy(
                        showNameWarning = true,
                    ) }
                }
            }
        }
    }

    /**
     * Nothing happens if no member is loaded or if hasWarnings blocks the save. On success this
     * method leaves the spinner showing; the state is replaced only when the init subscription
     * delivers a new list.
     */
    fun saveMember() {
        _modalStateFlow.value.familyMember?.let { familyMember ->
            viewModelScope.launch(ioDispatcher) {
                if (!hasWarnings(familyMember)) {
                    showSpinner()
                    // The added flag decides the path: an added member is edited through its
                    // stored entity, and any other member is created from scratch.
                    if (familyMember.added) {
                        saveExistingMember(familyMember)
                    } else {
                        saveNewMember(familyMember)
                    }
                }
            }
        }
    }

    fun removeMember() {
        _modalStateFlow.value.familyMember?.let { familyMember ->
            viewModelScope.launch(ioDispatcher) {
                showSpinner()
                // The member is looked up by id in the repository. If no entity is found, the
                // spinner stops and the save error is shown instead of calling delete.
                val accountPersonEntity = familyRepository.findFamilyMember(familyMember.id)
                if (accountPersonEntity == null) {
                    LogUtils.d(
                        TAG,
                        "removeFamilyMemberInModal - no account person matching $familyMember",
                    )
                    showSaveError()
                } else {
                    // As with saving, success only logs. The spinner is cleared by the next list
                    // delivery, so only the error path updates state here.
                    when (val response = familyRepository.deleteFamilyMember(accountPersonEntity)) {
                        is BaseResponse.Success -> LogUtils.d(
                            TAG,
                            "removeFamilyMemberInModal - removed ${accountPersonEntity.name}",
                        )

                        is BaseResponse.Error -> {
                            LogUtils.d(
                                TAG,
                                "removeFamilyMemberInModal - failed to remove ${accountPersonEntity.name}",
                            )
                            showSaveError()
                        }
                    }
                }
            }
        }
    }

    /**
     * update applies the copy atomically, so it does not overwrite concurrent field edits made by
     * other launched coroutines.
     */
    private fun showSpinner() {
        _modalStateFlow.update { it.copy(showSpinner = true) }
    }

    private suspend fun saveExistingMember(memberToSave: FamilyMemberUIState) {
        // Only email, color and name are taken from the UI state, and the remaining stored fields
        // are kept. If the lookup returns null, showSaveError runs and the method returns.
        val existingEntity =
            familyRepository.findFamilyMember(memberToSave.id)?.copy(
                email = memberToSave.email,
                colorIndex = memberToSave.colorIdx,
                name = memberToSave.name,
            ) ?: return showSaveError()

        when (val response = familyRepository.editFamilyMember(existingEntity)) {
            is BaseResponse.Success -> {
                LogUtils.d(TAG, "save existing member $memberToSave is successful")
                onboardingAnalytics.trackAddMemberSubmitted()
            }

            is BaseResponse.Error -> handleSaveMemberError(response)
        }
    }

    /**
     * Only name, email and color index are passed when creating a member.
     */
    private suspend fun saveNewMember(memberToSave: FamilyMemberUIState) {
        when (
            val response = familyRepository.createFamilyMember(
                name = memberToSave.name,
                email = memberToSave.email,
                colorIndex = memberToSave.colorIdx,
            )
        ) {
            is BaseResponse.Success -> {
                LogUtils.d(TAG, "saveNewMember $memberToSave is successful")
                onboardingAnalytics.trackAddMemberSubmitted()
            }

            is BaseResponse.Error -> handleSaveMemberError(response)
        }
    }

    /**
     * This clears the spinner in the same update that raises the error, so the two never show
     * together.
     */
    private fun showSaveError() {
        _modalStateFlow.update { it.copy(
            showSpinner = false,
            showSaveError = true,
        ) }
    }

    /**
     * A CONFLICT response is treated as a duplicate email: the email field is marked DUPLICATE and
     * the dialog opens. Every other error code falls back to the generic save error.
     */
    private fun handleSaveMemberError(response: BaseResponse.Error) {
        when (response.code) {
            ErrorType.CONFLICT -> {
                onboardingAnalytics.trackAddMemberDuplicateEmail()
                _modalStateFlow.update {
                    it.copy(
                        emailWarningType = EmailWarningType.DUPLICATE,
                        showSpinner = false,
                        showDuplicateEmailDialog = true,
                    )
                }
            }
            else -> {
                showSaveError()
            }
        }
    }

    /**
     * This returns true when the save must be blocked, and it updates the warnings at the same
     * time. For example, an added member with an empty name and a valid email gets showNameWarning
     * true and emailWarningType NONE.
     */
    private fun hasWarnings(memberToSave: FamilyMemberUIState): Boolean {
        val hasNameError = memberToSave.name.isEmpty()
        // Email is checked for members already added and for a new member given one; a new
        // member without an email is validated on name alone.
        if (memberToSave.added || memberToSave.email.isNotEmpty()) {
            val emailValid = memberToSave.email.isValidEmailOrEmpty()
            if (!emailValid || hasNameError) {
                _modalStateFlow.update {
                    it.copy(
                        emailWarningType = if (emailValid) EmailWarningType.NONE else EmailWarningType.INVALID,
                        showNameWarning = hasNameError,
                    )
                }
                return true
            }
        } else if (hasNameError) {
            // For a new member without an email, only the name warning is touched, and
            // emailWarningType keeps its current value.
            _modalStateFlow.update { it.copy(showNameWarning = hasNameError) }
            return true
        }

        return false
    }

    // Compares the freshly fetched members with the previous list to tell which change was saved.
    private fun findUpdatedMember(newMemberList: List<FamilyMemberUIState>): SaveType? {
        // The first delivery finds an empty cache and reports null, so loading the list is never
        // shown as a save. A later delivery while the cache is empty (for example, after the last
        // member is removed) is also reported as null.
        val saveType = if (familyMembers.isEmpty()) null else {
            when {
                familyMembers.size > newMemberList.size -> {
                    // Old [A, B, C] and new [A, C] gives Remove(B): the first old member whose id
                    // is missing from the new list.
                    val removed = familyMembers.firstOrNull { removed ->
                        newMemberList.none {
                            it.id == removed.id
                        }
                    }
                    removed?.let { SaveType.Remove(name = it.name) }
                }
                familyMembers.size < newMemberList.size -> {
                    // Old [A] and new [A, D] gives Create(D): the first new member whose id was
                    // not in the old list.
                    val added = newMemberList.firstOrNull { added ->
                        familyMembers.none {
                            it.id == added.id
                        }
                    }
                    added?.let { SaveType.Create(name = it.name) }
                }
                else -> {
                    // With equal sizes, members are compared by position with data equality, so
                    // this relies on the list order staying stable. Any difference at all, such as
                    // a changed color, yields Edit.
                    val edited =
                        newMemberList.filterIndexed { index, familyMemberUIState ->
                            familyMemberUIState != familyMembers[index]
                        }
                    edited.firstOrNull()?.let { SaveType.Edit }
                }
            }
        }

        // The snapshot is replaced only after the comparison, so the next delivery is diffed
        // against this list.
        familyMembers = newMemberList
        return saveType
    }

    private fun getFamilyMemberUIState(familyMemberIdx: Int, colorsCount: Int): FamilyMemberUIState {
        return if (familyMemberIdx in familyMembers.indices) {
            familyMembers[familyMemberIdx]
        } else {
            // A blank member gets only a color index, and every other field keeps its
            // FamilyMemberUIState default.
            FamilyMemberUIState(colorIdx = findLeastRecentlyUsedColorIdx(colorsCount))
        }
    }

    // Picks the first color no member uses yet, falling back to the first member's color.
    private fun findLeastRecentlyUsedColorIdx(colorsCount: Int): Int {
        (PRIMARY_INDEX until colorsCount).forEach { colorIdx ->
            val none = familyMembers.none {
                // For example, with colorsCount 4 and members using colors 1 and 2, index 3 is
                // returned. Index 0 is never chosen because the range starts at PRIMARY_INDEX.
                it.colorIdx == colorIdx
            }
            if (none) {
                return colorIdx
            }
        }

        // When every index from 1 to colorsCount - 1 is taken, the first member's color is reused.
        // With no members and colorsCount of 1 or less, the result is 1.
        return familyMembers.firstOrNull()?.colorIdx ?: PRIMARY_INDEX
    }

    companion object {
        const val TAG = "OnboardingFamilyViewModel"
        /**
         * This is the lowest color index that findLeastRecentlyUsedColorIdx hands out, and also
         * its fallback when the member list is empty.
         */
        const val PRIMARY_INDEX = 1
    }
}
