/*
 * Declares suspend operations for reading, observing, saving and deleting locally stored family
 * member records.
 */
package com.cyrazo.data.repository.family.local

import com.cyrazo.data.model.family.AccountPersonEntity

interface FamilyLocalDataSource {
    suspend fun getFamilyMembers(): List<AccountPersonEntity>

    /**
     * Hands each new list to onUpdate instead of returning one.
     */
    suspend fun fetchFamilyMembers(onUpdate: (List<AccountPersonEntity>) -> Unit)

    suspend fun fetchFamilyMembers(): List<AccountPersonEntity>

    suspend fun getFamilyMemberById(familyMemberId: String): AccountPersonEntity?

    suspend fun saveFamilyMembers(members: List<AccountPersonEntity>)

    suspend fun deleteFamilyMembers(members: List<AccountPersonEntity>)
}
