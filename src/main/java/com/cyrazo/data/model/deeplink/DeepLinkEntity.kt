/*
 * Sealed parent for parcelable deep-link payloads holding account, person and token strings.
 */
package com.cyrazo.data.model.deeplink

import android.os.Parcelable

sealed class DeepLinkEntity(
    open val accountId: String,
    open val personId: String,
    open val token: String,
) : Parcelable
