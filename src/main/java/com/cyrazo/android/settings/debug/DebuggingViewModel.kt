/*
 * Drives a debug screen that calls feature-flag, account and family-member services and shows
 * their results as pretty-printed JSON text. Each action runs through fetchData, which sets
 * showLoading to true on viewModelScope, runs the repository call and then sets it back to false.
 * Results and warnings are written into serviceLogFlow for the screen to collect, and each write
 * replaces the one before. The family-member edit and delete actions all act on
 * lastSavedFamilyMember, so createNewFamilyMember or getFamilyMembers must succeed first. Until
 * then, those actions only post a warning.
 */
package com.cyrazo.android.settings.debug

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.kotlin.AccountInfo
import com.cyrazo.data.model.AccountPerson
import com.cyrazo.data.model.account.NewAccountInfo
import com.cyrazo.data.model.family.AccountPersonEntity
import com.cyrazo.data.model.featureflags.FeatureFlag
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.account.AccountRepository
import com.cyrazo.data.repository.family.FamilyRepository
import com.cyrazo.data.repository.featureflags.FeatureFlagRepository
import com.google.gson.GsonBuilder
import java.io.File
import javax.inject.Inject
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DebuggingViewModel @Inject constructor(
    private val featureFlagRepository: FeatureFlagRepository,
    private val accountRepository: AccountRepository,
    private val familyRepository: FamilyRepository
) : ViewModel() {
    /**
     * Set by a successful create or fetch, and cleared only after a successful delete. Successful
     * updates do not replace it, so later edits still pass the entity that was stored earlier.
     */
    private var lastSavedFamilyMember: AccountPersonEntity? = null
    /**
     * Built on the first log call. Pretty printing turns each logged result into indented,
     * multi-line JSON.
     */
    private val gson by lazy { GsonBuilder().setPrettyPrinting().create() }
    /**
     * Holds only the latest text for the screen and starts empty. Every log, warning or clear
     * overwrites it.
     */
    private val _serviceLogFlow = MutableStateFlow("")
    val serviceLogFlow = _serviceLogFlow.asStateFlow()

    /**
     * Set by fetchData while a launched service call is running.
     */
    private val _showLoading = MutableStateFlow(false)
    val showLoading = _showLoading.asStateFlow()

    fun getFeatureNames(): List<FeatureFlag<*>> {
        return featureFlagRepository.getAllFeatureNames()
    }

    /**
     * Reads the flag as Boolean whatever its type argument is. Every value the repository hands to
     * its lambda is forwarded to updateState.
     */
    fun observeBooleanFeature(flag: FeatureFlag<*>, updateState: (Boolean) -> Unit) {
        featureFlagRepository.fetchFeatureFlagValue<Boolean>(flag) { isEnabled ->
            updateState(isEnabled)
        }
    }

    fun changeProfilePicture(
        filePath: String,
        onSuccess: (NewAccountInfo) -> Unit,
        onError: () -> Unit
    ) {
        // Reads the current account first because the upload call needs it. onError fires if
        // either the read or the upload does not return Success, and onSuccess gets the updated
        // account before it is logged.
        fetchData {
            when (val currentResult = accountRepository.getAccountInfo()) {
                is BaseResponse.Success -> {
                    val currentAccount = currentResult.data as NewAccountInfo
                    val file = File(filePath)
                    val result = accountRepository.changeProfilePicture(currentAccount, file)
                    if (result is BaseResponse.Success) {
                        onSuccess(result.data as NewAccountInfo)
                        logServiceResult(result.data, AccountInfo::class.java)
                    } else {
                        onError()
                    }
                }
                else -> {
                    onError()
                }
            }
        }
    }

    /**
     * A failed read or update gives no callback and leaves the log unchanged.
     */
    fun changeAccountName() {
        fetchData {
            when (val currentResult = accountRepository.getAccountInfo()) {
                is BaseResponse.Success -> {
                    val currentAccount = currentResult.data as NewAccountInfo
                    // getRandomName returns four uppercase letters, for example "QHZA".
                    val newName = getRandomName()
                    val result = accountRepository.setAccountName(currentAccount, newName)
                    if (result is BaseResponse.Success) {
                        logServiceResult(result.data, AccountInfo::class.java)
                    }
                }
                else -> {}
            }
        }
    }

    fun changeAccountColor() {
        fetchData {
            when (val currentResult = accountRepository.getAccountInfo()) {
                is BaseResponse.Success -> {
                    val currentAccount = currentResult.data as NewAccountInfo
                    // Random.nextInt(0, 10) returns a value from 0 to 9.
                    val newColor = getRandomColorIndex()
                    val result = accountRepository.setAccountColor(currentAccount, newColor)
                    if (result is BaseResponse.Success) {
                        logServiceResult(result.data, AccountInfo::class.java)
                    }
                }
                else -> {}
            }
        }
    }

    fun createNewFamilyMember() {
        fetchData {
            // nextInt(0, 100) gives 0 to 99, and doubling gives an even number from 0 to 198. For
            // example, 37 becomes 74, and the name and email share that number.
            val randomNumber = Random.nextInt(0, 100) * 2
            val name = "CoziTest $randomNumber"
            val email = "cozitest$randomNumber@yopmail.com"
            val result = familyRepository.createFamilyMember(name, email, 0)
            if (result is BaseResponse.Success) {
                // Stores the created entity so the update and delete actions can target it.
                lastSavedFamilyMember = result.data as AccountPersonEntity
                logServiceResult(result.data, AccountPerson::class.java)
            }
        }
    }

    fun getFamilyMembers() {
        fetchData {
            val result = familyRepository.getFamilyMembers()
            if (result is BaseResponse.Success) {
                // Picks the last entry of the fetched list as the member to act on. An empty list
                // leaves no member to act on.
                lastSavedFamilyMember = (result.data as List<*>).lastOrNull() as AccountPersonEntity?
                logServiceResult(result.data, List::class.java)
            }
        }
    }

    fun deleteFamilyMember() {
        fetchData {
            // Copied into a local so the null check and the delete see the same value.
            val member = lastSavedFamilyMember
            if (member != null) {
                val result = familyRepository.deleteFamilyMember(member)
                if (result is BaseResponse.Success) {
                    logServiceResult("Account ${member.name} deleted", String::class.java)
                    // Cleared only on success, so pressing delete again posts the warning instead
                    // of sending a second request.
                    lastSavedFamilyMember = null
                }
            } else {
                familyMemberWarning()
            }
        }
    }

    fun updateFamilyMemberName() {
        fetchData {
            // On success the returned person is logged, but lastSavedFamilyMember keeps the entity
            // it had before.
            if (lastSavedFamilyMember != null) {
                val newName = getRandomName()
                val result = familyRepository.updateFamilyMemberName(
                    lastSavedFamilyMember!!,
                    newName
                )
                if (result is BaseResponse.Success) {
                    logServiceResult(result.data, AccountPerson::class.java)
                }
            } else {
                familyMemberWarning()
            }
        }
    }

    fun updateFamilyMemberColor() {
        fetchData {
            if (lastSavedFamilyMember != null) {
                // Color index from 0 to 9, as in changeAccountColor.
                val newColor = getRandomColorIndex()
                val result = familyRepository.updateFamilyMemberColor(
                    lastSavedFamilyMember!!,
                    newColor
                )
                if (result is BaseResponse.Success) {
                    logServiceResult(result.data, AccountPerson::class.java)
                }
            } else {
                familyMemberWarning()
            }
        }
    }

    fun updateFamilyMemberEmail() {
        fetchData {
            if (lastSavedFamilyMember != null) {
                // The local part of the address is four random uppercase letters.
                val email = "${getRandomName()}@yopmail.com"
                val result = familyRepository.updateFamilyMemberEmail(
                    lastSavedFamilyMember!!,
                    email
                )
                if (result is BaseResponse.Success) {
                    logServiceResult(result.data, AccountPerson::class.java)
                }
            } else {
                familyMemberWarning()
            }
        }
    }

    /**
     * Replaces the current log text instead of adding to it.
     */
    private fun familyMemberWarning() {
        _serviceLogFlow.value = "Fetch family members or Create a family member first"
    }

    fun easterEgg() {
        // Replaces the log with fixed multi-line text. No service is called.
        _serviceLogFlow.value = "     .-.              .-.\n" +
            "    /   \\           /   \\\n" +
            "   |   _ \\         / _   |\n" +
            "   ;  | \\ \\      / / |  ;\n" +
            "    \\  \\ \\ \\_.._/ / /  /\n" +
            "     '. '.;'    ';,' .'\n" +
            "       './ _    _ \\.'\n" +
            "       .'  a __ a  '.\n" +
            "  '--./ _,   \\/   ,_ \\.--'\n" +
            " ----|   \\   /\\   /   |----\n" +
            "  .--'\\   '-'  '-'    /'--.\n" +
            "      _>.__  -- _.-  `;\n" +
            "    .' _     __/     _/\n" +
            "   /    '.,:\".-\\    /:,\n" +
            "   |      \\.'   `\"\"`'.\\\\\n" +
            "    '-,.__/  _   .-.  ;|_\n" +
            "     \\_ |_Happy Easter_| /\n" +
            "    `\"\"` Android Folks `\"\"`        Alex, Sam Android    "
    }

    // Shows the loading indicator while the given service call runs
    private fun fetchData(serviceCall: suspend () -> Unit) {
        // The work is tied to viewModelScope, so it is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            _showLoading.value = true
            serviceCall()
            _showLoading.value = false
        }
    }

    private fun getRandomColorIndex(): Int {
        // The upper bound is exclusive, so results run from 0 to 9.
        return Random.nextInt(0, 10)
    }

    private fun getRandomName(): String {
        val allowedChars = ('A'..'Z')
        // Each of the four positions is drawn independently, so letters may repeat, as in "AABA".
        return (1..4).map { allowedChars.random() }.joinToString("")
    }

    /**
     * Gson serializes response as the declared class clazz. If an exception is thrown, its message
     * is shown, or a fixed text when the message is null.
     */
    private fun <T : Any> logServiceResult(response: Any?, clazz: Class<T>) {
        try {
            _serviceLogFlow.value = gson.toJson(response, clazz)
        } catch (e: Exception) {
            _serviceLogFlow.value = e.message ?: "error at logServiceResult"
        }
    }

    fun clearServiceLog() {
        // Resets the log to the same empty value it starts with.
        _serviceLogFlow.value = ""
    }
}
