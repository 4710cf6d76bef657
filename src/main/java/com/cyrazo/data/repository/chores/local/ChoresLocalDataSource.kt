/*
 * Declares the local chore store: a month-keyed cache read and written through Calendar values or
 * chores' start dates, plus persisted pinned account person ids.
 */
package com.cyrazo.data.repository.chores.local

import com.cyrazo.data.model.chores.ChoreEntity
import java.util.Calendar

interface ChoresLocalDataSource {
    fun containsKey(calendar: Calendar): Boolean
    fun getChoresForDay(calendar: Calendar): List<ChoreEntity>
    fun setChores(calendar: Calendar, chores: List<ChoreEntity>?)
    fun deleteChore(choreEntity: ChoreEntity)
    fun addChore(choreEntity: ChoreEntity)
    fun updateChore(choreEntity: ChoreEntity)
    fun savePin(accountPersonId: String)
    fun deletePin(accountPersonId: String)
    fun getPinnedAccountPersonsIds(): List<String>
}
