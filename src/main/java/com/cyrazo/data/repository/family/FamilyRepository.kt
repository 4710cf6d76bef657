/*
 * Declares the family-member operations a caller can run: loading the list, finding one member by
 * id, and creating, updating, editing or deleting a member, all as suspending calls.
 */
package com.cyrazo.data.repository.family

import com.cyrazo.data.model.family.AccountPersonEntity
import com.cyrazo.data.model.shared.BaseResponse

/**
 * The class provides family data access to rest service backend and local database
 */
interface FamilyRepository {

    /**
     * Overloaded: this form returns the plain list, and the other form hands it to onUpdate.
     */
    suspend fun fetchFamilyMembers(): List<AccountPersonEntity>

    /**
     * Returns the list wrapped in a BaseResponse rather than bare.
     */
    suspend fun getFamilyMembers(): BaseResponse<List<AccountPersonEntity>>

    suspend fun fetchFamilyMembers(onUpdate: (List<AccountPersonEntity>) -> Unit)

    /**
     * The result is nullable, so callers must handle an id with no match.
     */
    suspend fun findFamilyMember(accountPersonId: String): AccountPersonEntity?

    suspend fun createFamilyMember(
        name: String,
        email: String,
        colorIndex: Int
    ): BaseResponse<AccountPersonEntity?>

    suspend fun updateFamilyMemberColor(
        accountPerson: AccountPersonEntity,
        colorIndex: Int
    ): BaseResponse<AccountPersonEntity?>

    suspend fun updateFamilyMemberName(
        accountPerson: AccountPersonEntity,
        name: String
    ): BaseResponse<AccountPersonEntity?>

    suspend fun updateFamilyMemberEmail(
        accountPerson: AccountPersonEntity,
        email: String
    ): BaseResponse<AccountPersonEntity?>

    /**
     * Star-projected, so callers get no typed payload back.
     */
    suspend fun deleteFamilyMember(
        accountPerson: AccountPersonEntity
    ): BaseResponse<*>

    suspend fun editFamilyMember(
        accountPerson: AccountPersonEntity
    ): BaseResponse<AccountPersonEntity?>
}
