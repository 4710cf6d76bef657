/*
 * Sealed Parcelable base giving each deep link an account, person and token.
 */
package com.cyrazo.android.deeplink.model

import android.os.Parcelable

sealed class DeepLinkEntity(open val accountId: String, open val personId: String, open val token: String) :
    Parcelable
