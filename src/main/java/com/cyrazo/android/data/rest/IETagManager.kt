/*
 * Contract for reading and writing calendar ETags by key.
 */
package com.cyrazo.android.data.rest

import android.content.Context

interface IETagManager {
    fun getCalendarETag(context: Context, eTagKey: String): String?
    fun saveCalendarETag(context: Context, eTagKey: String, eTag: String?)
}
