/*
 * Copies each field of the newer account models onto freshly built AccountInfo and Photo objects,
 * converting them to the older types.
 */
package com.cyrazo.data.repository.account

import com.cyrazo.android.kotlin.AccountInfo
import com.cyrazo.data.model.Photo
import com.cyrazo.data.model.account.NewAccountInfo
import com.cyrazo.data.model.account.NewAccountPhoto

fun NewAccountInfo.mapToOld() = AccountInfo().also {
    it.id = accountId
    it.cobrand = cobrand
    it.creationDate = creationDate
    it.name = name
    it.colorIndex = colorIndex
    it.setTimezone(timezone)
    it.regionDesignator = regionDesignator
    it.languageDesignator = languageDesignator
    it.isAnalyticsOn = analyticsOn
    it.signupSource = signupSource
    // The photo goes through the photo mapper below, so the returned AccountInfo holds a Photo
    // rather than a NewAccountPhoto.
    it.photo = photo.mapToOld()
}


fun NewAccountPhoto.mapToOld() = Photo().also {
    it.thumbUrl = thumbUrl
    it.id = id
    it.thumbHeight = thumbHeight
    it.url = url
    it.width = width
    it.isDefault = isDefault
    it.height = height
}
