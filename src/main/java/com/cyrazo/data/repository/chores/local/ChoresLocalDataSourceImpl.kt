/*
 * Holds chores in memory keyed by month and year, and stores pinned account person ids as JSON in
 * shared preferences. setChores replaces a month's list and discards every other month, so right
 * after it runs only that month remains; add, update and delete then change that month's list by
 * choreItemId. Chores flagged with createError or updateError survive a replacement, so failed
 * local writes are not lost when fresh data arrives.
 */
package com.cyrazo.data.repository.chores.local

import android.content.Context
import com.cyrazo.data.model.chores.ChoreEntity
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey.CHORES_PINNED_FAMILY_MEMBER
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import javax.inject.Inject

private const val MONTH_OFFSET = 1

class ChoresLocalDataSourceImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson,
) : ChoresLocalDataSource {

    /**
     * Values may be null: a month fetched with no chores list is stored as null, which still makes
     * containsKey true.
     */
    private val choresInMemory = HashMap<String, List<ChoreEntity>?>()

    override fun containsKey(calendar: Calendar): Boolean {
        return choresInMemory.containsKey(getKeyFromCalendar(calendar))
    }

    /**
     * Filters by exact Date equality with the calendar's time, milliseconds included, so only
     * chores whose startDate equals that instant come back; an absent or null month gives an empty
     * list.
     */
    override fun getChoresForDay(calendar: Calendar): List<ChoreEntity> {
        val date = calendar.time
        return choresInMemory[getKeyFromCalendar(calendar)]?.filter { it.startDate == date }?.toList()
            ?: emptyList()

    }

    /**
     * For each flagged local chore that the server also returned, takes recurrence and version
     * from the server copy and keeps the rest of the local chore; unmatched flagged chores stay as
     * they were.
     */
    private fun updateLocalErrorsWithRemote(localErrors: List<ChoreEntity>, remoteWithLocalError: List<ChoreEntity>): List<ChoreEntity> {
        return localErrors.map { localError ->
            val remoteItem = remoteWithLocalError.find { remoteItem -> remoteItem.choreItemId == localError.choreItemId }
            if (remoteItem != null) {
                return@map localError.copy(recurrence = remoteItem.recurrence, version = remoteItem.version)
            }
            return@map localError
        }
    }

    /**
     * Merges a fresh list with the flagged chores already cached for the key: server chores with a
     * flagged id are swapped for the local ones, and flagged chores the server didn't return are
     * appended. Example: cached A is flagged and the server returns A and B, so the result is B
     * then A, with A's recurrence and version from the server.
     */
    private fun keepChoresWithErrors(key: String, chores: List<ChoreEntity>?): MutableList<ChoreEntity>? {
        val chorsWithErrors = choresInMemory[key]?.filter { it.updateError || it.createError }?.toList() ?: emptyList()
        val choreWithErrorsId = chorsWithErrors.map { it.choreItemId }
        // A null input yields null, so no flagged chores are carried over in that case.
        val outputChores = chores?.toMutableList()
        val remoteWithErrors = mutableListOf<ChoreEntity>()
        outputChores?.removeAll {
            val isFlagged = choreWithErrorsId.contains(it.choreItemId)
            if(isFlagged) remoteWithErrors.add(it)
            return@removeAll isFlagged
        }
        var outputErrors = chorsWithErrors
        if(remoteWithErrors.isNotEmpty()) {
            outputErrors = updateLocalErrorsWithRemote(outputErrors, remoteWithErrors)
        }
        outputChores?.addAll(outputErrors)
        return outputChores
    }

    override fun setChores(calendar: Calendar, chores: List<ChoreEntity>?) {
        val key = getKeyFromCalendar(calendar)
        val choreList = keepChoresWithErrors(key, chores)
        choresInMemory[key] = choreList

        // Removing every other key means a refresh of one month forgets the rest, so moving to
        // another month makes getChores fetch again.
        deleteAllExcept(key)
    }

    private fun deleteAllExcept(key: String) {
        // filterNot builds a copy first, so removing from the map inside forEach doesn't change
        // the map being iterated.
        choresInMemory.filterNot { it.key == key }.forEach {
            choresInMemory.remove(it.key)
        }
    }

    /**
     * Removes the cached chore with the same choreItemId from its start month; a chore that isn't
     * found leaves the list as it was.
     */
    override fun deleteChore(choreEntity: ChoreEntity) {
        val key = getKeyFromChore(choreEntity)
        val choreList = choresInMemory[key]?.toMutableList()
        choresInMemory[key]?.let { chores ->
            chores.find { it.choreItemId == choreEntity.choreItemId }?.let { chore ->
                choreList?.remove(chore)
            }
        }
        choresInMemory[key] = choreList?.toList()
    }

    /**
     * A chore whose id is already in its month is handed to updateChore; otherwise it is appended,
     * but only when that month's list exists.
     */
    override fun addChore(choreEntity: ChoreEntity) {
        val key = getKeyFromChore(choreEntity)
        val choreList = choresInMemory[key]
        //this chore already exists, so we're updating it
        if(choreList?.toMutableList()?.find { it.choreItemId == choreEntity.choreItemId } != null) {
            updateChore(choreEntity)
            return
        }

        val items = choresInMemory[key]?.toMutableList()
        items?.add(choreEntity)
        choresInMemory[key] = items?.toList()
    }

    /**
     * Replaces the chore with the same id in place, keeping its position in the list.
     */
    override fun updateChore(choreEntity: ChoreEntity) {
        val key = getKeyFromChore(choreEntity)
        val index = choresInMemory[key]?.indexOfFirst { it.choreItemId == choreEntity.choreItemId }
        val choreList = choresInMemory[key]?.toMutableList()
        // A chore that the cached month doesn't hold yet (indexOfFirst gives -1) is added to it.
        if (index != null && index >= 0) choreList?.set(index, choreEntity) else choreList?.add(choreEntity)
        choresInMemory[key] = choreList
    }

    /**
     * A chore without a start date maps to the empty string, which no key built by
     * getKeyFromCalendar equals.
     */
    private fun getKeyFromChore(choreEntity: ChoreEntity): String {
        choreEntity.startDate?.let { startDate ->
            val calendar = Calendar.getInstance().also { it.time = startDate }
            return getKeyFromCalendar(calendar)
        }
        return ""
    }

    private fun getKeyFromCalendar(calendar: Calendar): String {
        val year = calendar[YEAR].toString()
        //Month is zero index base, so jan is 0 not 1
        val month = ((calendar[MONTH]) + MONTH_OFFSET).toString()
        // Example: MONTH 0 with YEAR y gives "1_y", the month unpadded.
        return month + "_" + year
    }

    override fun savePin(accountPersonId: String) {
        // Appends without a check, so pinning an id twice stores it twice.
        val pinnedAccountPersonsIds = getPinnedAccountPersonsIds() + accountPersonId
        PreferencesUtils.putString(
            context,
            CHORES_PINNED_FAMILY_MEMBER,
            gson.toJson(pinnedAccountPersonsIds)
        )
    }

    override fun deletePin(accountPersonId: String) {
        val pinnedAccountPersonsIds = getPinnedAccountPersonsIds().toMutableList()
        // remove drops only the first occurrence of the id.
        pinnedAccountPersonsIds.remove(accountPersonId)
        PreferencesUtils.putString(
            context,
            CHORES_PINNED_FAMILY_MEMBER,
            gson.toJson(pinnedAccountPersonsIds)
        )
    }

    override fun getPinnedAccountPersonsIds(): List<String> {
        // A missing or empty stored value reads as an empty list; otherwise Gson parses the JSON
        // array written by savePin and deletePin.
        return PreferencesUtils.getString(context, CHORES_PINNED_FAMILY_MEMBER, "")?.let { rawIds ->
            if(rawIds.isNotEmpty()) {
                gson.fromJson<List<String>>(
                    rawIds,
                    List::class.java
                )
            } else listOf()
        } ?: listOf()
    }
}
