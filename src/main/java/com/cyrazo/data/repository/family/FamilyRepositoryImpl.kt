/*
 * Keeps the signed-in account's family members in step between the remote family API and a local
 * store. Each network call goes through the inherited execute helper, which passes the auth token
 * and account id into the lambda. On success, the returned DTO is mapped to a domain entity and
 * the local store is updated. Errors are returned as they are and leave the store untouched. The
 * three single-field updates copy the entity and route through editFamilyMember, while lookups and
 * the fetch methods read only the local store.
 */
package com.cyrazo.data.repository.family

import com.cyrazo.data.model.family.AccountPersonEntity
import com.cyrazo.data.model.family.mapToDomain
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.auth.AuthRepository
import com.cyrazo.data.repository.base.BaseRepository
import com.cyrazo.data.repository.family.local.FamilyLocalDataSource
import com.cyrazo.network.api.FamilyApi
import com.cyrazo.network.model.family.AccountPersonDto
import com.cyrazo.network.model.family.AddFamilyMemberRequestDto
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher

class FamilyRepositoryImpl @Inject constructor(
    authRepository: AuthRepository,
    private val familyApi: FamilyApi,
    private val familyLocalDataSource: FamilyLocalDataSource,
    coroutineDispatcher: CoroutineDispatcher,
) : BaseRepository(authRepository, coroutineDispatcher), FamilyRepository {

    companion object {
        const val MAXIMUM_MEMBERS_COUNT = 12
    }

    override suspend fun createFamilyMember(
        name: String,
        email: String,
        colorIndex: Int,
    ): BaseResponse<AccountPersonEntity> {
        val addFamilyMemberRequestDto = AddFamilyMemberRequestDto(
            name = name,
            email = email,
            colorIndex = colorIndex,
        )
        // The lambda's authToken and accountId are supplied by BaseRepository, so callers never
        // pass credentials themselves.
        val response = execute { authToken, accountId ->
            familyApi.createFamilyMember(
                accountId = accountId,
                authToken = authToken,
                addFamilyMemberRequestDto = addFamilyMemberRequestDto,
            )
        }
        // The mapped entity is saved as a one-item list, and the same object is returned, so the
        // caller and the store see identical data.
        return when (response) {
            is BaseResponse.Success -> BaseResponse.Success(data = response.data.mapToDomain()).also { success ->
                familyLocalDataSource.saveFamilyMembers(members = listOf(success.data))
            }
            is BaseResponse.Error -> response
        }
    }

    override suspend fun getFamilyMembers(): BaseResponse<List<AccountPersonEntity>> {
        val response = execute { authToken, accountId ->
            familyApi.getFamilyMembers(
                accountId = accountId,
                authToken = authToken,
            )
        }
        return when (response) {
            is BaseResponse.Success -> {
                // An empty server list still yields a Success with an empty list, which is handed
                // to the local store as is.
                val domainList = response.data.map { it.mapToDomain() }
                BaseResponse.Success(domainList).also {
                    familyLocalDataSource.saveFamilyMembers(members = domainList)
                }
            }
            is BaseResponse.Error -> response
        }
    }

    override suspend fun updateFamilyMemberName(
        accountPerson: AccountPersonEntity,
        name: String,
    ): BaseResponse<AccountPersonEntity> {
        // Only the name differs in the copy, but editFamilyMember sends the whole entity, so every
        // other field goes out exactly as this instance holds it.
        return editFamilyMember(accountPerson = accountPerson.copy(name = name))
    }

    override suspend fun updateFamilyMemberColor(
        accountPerson: AccountPersonEntity,
        colorIndex: Int,
    ): BaseResponse<AccountPersonEntity> {
        return editFamilyMember(accountPerson = accountPerson.copy(colorIndex = colorIndex))
    }

    override suspend fun updateFamilyMemberEmail(
        accountPerson: AccountPersonEntity,
        email: String,
    ): BaseResponse<AccountPersonEntity> {
        return editFamilyMember(accountPerson = accountPerson.copy(email = email))
    }

    override suspend fun deleteFamilyMember(accountPerson: AccountPersonEntity): BaseResponse<Any> {
        // The API returns no body on delete, so a placeholder object stands in for the success data.
        return execute(emptyBodyResponse = Any()) { authToken, accountId ->
            familyApi.deleteFamilyMember(
                accountId = accountId,
                authToken = authToken,
                familyMemberId = accountPerson.accountPersonId,
            )
        }.also { response ->
            when (response) {
                is BaseResponse.Success -> {
                    // The local copy is removed only after the server reports success, so a failed
                    // delete leaves the member visible locally.
                    familyLocalDataSource.deleteFamilyMembers(members = listOf(accountPerson))
                }
                is BaseResponse.Error -> {}
            }
        }
    }

    override suspend fun findFamilyMember(accountPersonId: String): AccountPersonEntity? {
        // Reads only the local store with no network call; returns null when the id was never
        // saved.
        return familyLocalDataSource.getFamilyMemberById(familyMemberId = accountPersonId)
    }

    override suspend fun editFamilyMember(accountPerson: AccountPersonEntity): BaseResponse<AccountPersonEntity> {
        val request: AccountPersonDto = accountPerson.mapToDto()
        // If the DTO carries no id, the request is still sent with a fallback id instead of
        // stopping here.
        val response = execute { authToken, accountId ->
            familyApi.updateFamilyMember(
                accountId = accountId,
                authToken = authToken,
                familyMemberId = request.accountPersonId ?: "",
                accountPersonDto = request,
            )
        }
        return when (response) {
            is BaseResponse.Success -> {
                // What gets saved is the server's response rather than the entity sent, so any
                // values the server changed replace the local ones.
                BaseResponse.Success(data = response.data.mapToDomain()).also { success ->
                    familyLocalDataSource.saveFamilyMembers(members = listOf(success.data))
                }
            }
            is BaseResponse.Error -> response
        }
    }

    /**
     * Delegates entirely to the local store, so when and how often onUpdate fires is decided
     * there.
     */
    override suspend fun fetchFamilyMembers(onUpdate: (List<AccountPersonEntity>) -> Unit) {
        return familyLocalDataSource.fetchFamilyMembers(onUpdate = onUpdate)
    }

    /**
     * Returns a one-time snapshot of the locally stored members, without contacting the API.
     */
    override suspend fun fetchFamilyMembers(): List<AccountPersonEntity> {
        return familyLocalDataSource.fetchFamilyMembers()
    }

}
