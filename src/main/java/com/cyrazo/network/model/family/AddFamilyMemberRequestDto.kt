/*
 * Holds the fields for adding a family member, all non-null. inviteLinkChannel defaults to the
 * AppsFlyer channel string when omitted.
 */
package com.cyrazo.network.model.family

data class AddFamilyMemberRequestDto(
        val name: String,
        val email: String,
        val colorIndex: Int,
        val inviteLinkChannel: String = InviteChannel.AppsFlyer.channel
)
