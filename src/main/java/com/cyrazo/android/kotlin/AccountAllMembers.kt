/*
 * An AccountPerson for all members at once. Name and color index come from the constructor, the id
 * is a fixed constant, and isAllMemberId matches exactly that constant.
 */
package com.cyrazo.android.kotlin

import com.cyrazo.data.model.AccountPerson

class AccountAllMembers(private val allName: String, private val allColorIndex: Int) : AccountPerson() {
    companion object {
        fun isAllMemberId(id: String): Boolean {
            return "00000000-0000-0000-0000-000000000000" == id
        }
    }

    override fun getName(): String = allName

    override fun getColorIndex(): Int = allColorIndex

    override fun getId(): String {
        return "00000000-0000-0000-0000-000000000000"
    }

    override fun isAllMember(): Boolean {
        return true
    }

}
