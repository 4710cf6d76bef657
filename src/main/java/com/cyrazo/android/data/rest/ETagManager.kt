/*
 * Stores calendar ETags, one per caller-chosen key, in a dedicated shared-preferences file. A read
 * returns null when nothing is stored, and saving null deletes the key.
 */
package com.cyrazo.android.data.rest

import android.content.Context
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceFile
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils

object ETagManager: IETagManager {

    /**
     * The null default means "no ETag yet", so a caller can send the request without a conditional
     * header.
     */
    override fun getCalendarETag(context: Context, eTagKey: String): String? {
        return PreferencesUtils.getString(
            context,
            CoziPreferenceFile.CALENDAR_ETAGS,
            eTagKey,
            null
        )
    }

    /**
     * A null eTag removes the entry rather than storing it, so the next getCalendarETag for that
     * key returns null instead of an older value.
     */
    override fun saveCalendarETag(context: Context, eTagKey: String, eTag: String?) {
        if (eTag != null) {
            PreferencesUtils.putString(
                context,
                CoziPreferenceFile.CALENDAR_ETAGS,
                eTagKey,
                eTag
            )
        } else {
            PreferencesUtils.removePreference(
                context,
                CoziPreferenceFile.CALENDAR_ETAGS,
                eTagKey
            )
        }
    }
}
