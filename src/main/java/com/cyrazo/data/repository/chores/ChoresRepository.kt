/*
 * Declares the chore operations the rest of the app uses: server-backed reads and writes that
 * report through BaseResponse, plus synchronous pin bookkeeping by account person id and a check
 * of a chore against its locally held copy.
 */
package com.cyrazo.data.repository.chores

import com.cyrazo.data.model.chores.ChoreEntity
import com.cyrazo.data.model.shared.BaseResponse
import java.util.Calendar

interface ChoresRepository {

    /**
     * The defaults declared here, forceUpdate and saveOnError both false, apply to every call made
     * through this interface.
     */
    suspend fun getChores(selectedDate: Calendar, forceUpdate : Boolean = false): BaseResponse<List<ChoreEntity>>
    suspend fun createChore(choreEntity: ChoreEntity, saveOnError: Boolean = false): BaseResponse<ChoreEntity>
    suspend fun editChore(choreEntity: ChoreEntity): BaseResponse<Boolean>
    suspend fun replaceChore(choreEntity: ChoreEntity): BaseResponse<Boolean>
    suspend fun deleteChore(choreEntity: ChoreEntity): BaseResponse<Boolean>
    fun savePin(accountPersonId: String)
    fun deletePin(accountPersonId: String)
    fun getPinnedAccountPersonsIds(): List<String>
    fun hasChoreChanged(choreEntity: ChoreEntity): Boolean
    suspend fun truncateChore(choreEntity: ChoreEntity): BaseResponse<Boolean>
    suspend fun splitChore(choreEntity: ChoreEntity): BaseResponse<Boolean>
    suspend fun updateSingleChoreInstance(choreEntity: ChoreEntity): BaseResponse<Boolean>
}
