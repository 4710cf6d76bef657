/*
 * Magic-link deep-link payload that writes its three strings to a Parcel and rebuilds itself
 * through the CREATOR field in the same order.
 */
package com.cyrazo.data.model.deeplink

import android.os.Parcel
import android.os.Parcelable

data class MagicLinkEntity(
    override val accountId: String,
    override val personId: String,
    override val token: String,
) : DeepLinkEntity(accountId, personId, token) {
    override fun describeContents() = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        // The write order must match the reads in createFromParcel: account, person, then token.
        dest.writeString(accountId)
        dest.writeString(personId)
        dest.writeString(token)
    }

    class Creator : Parcelable.Creator<MagicLinkEntity> {
        /**
         * Reads the strings back in write order; a null read throws NullPointerException through
         * the non-null assertion.
         */
        override fun createFromParcel(parcel: Parcel) =
            MagicLinkEntity(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )

        override fun newArray(size: Int) = arrayOfNulls<MagicLinkEntity>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MagicLinkEntity> = Creator()
    }
}
