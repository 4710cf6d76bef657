/*
 * Stores family members as JSON rows in a generic row table, tagged with the account-person data
 * type and keyed by account person id. Reads decode each row's data with Gson. Saves encode each
 * member and write it with change type NONE. Deletes build rows that carry only the id and data
 * type. The lookup by id loads the NONE rows and searches them in memory.
 */
package com.cyrazo.data.repository.family.local

import com.cyrazo.data.model.family.AccountPersonEntity
import com.cyrazo.data.repository.cache.ResourceState.ChangeType
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType
import com.cyrazo.database.dao.RestRowDao
import com.cyrazo.database.model.RestRow
import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest

internal class FamilyLocalDataSourceImpl @Inject constructor(
    private val gson: Gson,
    private val restRowDao: RestRowDao,
) : FamilyLocalDataSource {

    /**
     * Only rows whose change type is NONE are returned, unlike the fetch methods, which pass only
     * the data type.
     */
    override suspend fun getFamilyMembers(): List<AccountPersonEntity> =
        restRowDao.getRows(
            changeType = ChangeType.NONE.toString(),
            dataType = CoziDataType.ACCOUNT_PERSON.toString(),
        ).map {
            gson.fromJson(it.data, AccountPersonEntity::class.java)
        }

    override suspend fun fetchFamilyMembers(onUpdate: (List<AccountPersonEntity>) -> Unit) =
        restRowDao.collectDataWithDataType(CoziDataType.ACCOUNT_PERSON.toString())
            .collectLatest {
                onUpdate(
                    it.map { row -> gson.fromJson(row.data, AccountPersonEntity::class.java) },
                )
            }

    override suspend fun fetchFamilyMembers(): List<AccountPersonEntity> =
        restRowDao
            .fetchDataWithDataType(CoziDataType.ACCOUNT_PERSON.toString())
            .map { gson.fromJson(it.data, AccountPersonEntity::class.java) }

    /**
     * Returns null when no NONE row has this id, so a member stored under another change type is
     * not found.
     */
    override suspend fun getFamilyMemberById(familyMemberId: String): AccountPersonEntity? =
        getFamilyMembers().firstOrNull { it.accountPersonId == familyMemberId }

    override suspend fun saveFamilyMembers(members: List<AccountPersonEntity>) =
        restRowDao.insertRows(
            members.map {
                RestRow(
                    id = it.accountPersonId,
                    changeType = ChangeType.NONE.toString(),
                    lastLocalUpdate = System.currentTimeMillis().toInt(),
                    dataType = CoziDataType.ACCOUNT_PERSON.toString(),
                    data = gson.toJson(it),
                )
            },
        )

    override suspend fun deleteFamilyMembers(members: List<AccountPersonEntity>) =
        restRowDao.deleteRows(
            members.map {
                RestRow(
                    id = it.accountPersonId,
                    dataType = CoziDataType.ACCOUNT_PERSON.toString(),
                )
            },
        )
}
