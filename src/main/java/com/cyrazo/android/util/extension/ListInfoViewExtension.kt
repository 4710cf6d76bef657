/*
 * Looks up a list's color index and color by its owner's member id.
 */
package com.cyrazo.android.util.extension

import android.content.Context
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.data.model.ListInfo

fun ListInfo.getColorIndex(context: Context?): Int =
    AccountPersonProvider.getInstance(context).getColorIndexForMember(this.ownerId)

fun ListInfo.getColor(context: Context?, getAlt: Boolean): Int =
    AccountPersonProvider.getInstance(context).getColorForMember(this.ownerId)
