package com.cyrazo.android.kotlin

import com.cyrazo.data.model.AccountPerson

/**
 * Pseudo-person that stands for every member at once. It always reports the all-zero id.
 */
class AccountAllMembers(override val name: String, override val colorIndex: Int) : AccountPerson() {
    companion object {
        /**
         * Lets callers recognise the all-members entry by id alone.
         */
        fun isAllMemberId(id: String): Boolean {
            return "00000000-0000-0000-0000-000000000000" == id
        }
    }

    override val id: String
        get() {
            return "00000000-0000-0000-0000-000000000000"
        }

    override val isAllMember: Boolean
        get() {
            return true
        }

}
