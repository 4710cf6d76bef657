/*
 * Deep-link subtype whose Parcelable code is generated by @Parcelize; it passes its three values
 * to the base.
 */
package com.cyrazo.android.deeplink.model

import kotlinx.parcelize.Parcelize

@Parcelize
data class MagicLinkEntity(
    override val accountId: String,
    override val personId: String,
    override val token: String
) : DeepLinkEntity(accountId, personId, token)
