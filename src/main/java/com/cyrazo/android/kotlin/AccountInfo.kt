/*
 * Jackson model of the account's settings, mostly plain properties mapped one-to-one to JSON
 * fields. Timezone and account id sit in private backing fields behind explicit getter and setter
 * pairs. The @JsonIgnore members are derived values that are not serialized: photo shape, the
 * parsed creation date and the days since creation.
 */
package com.cyrazo.android.kotlin

import com.cyrazo.data.model.Model
import com.cyrazo.data.model.Photo
import com.cyrazo.android.util.DateFormats
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class AccountInfo : Model() {
    @get:JsonProperty("regionDesignator")
    @set:JsonProperty("regionDesignator")
    var regionDesignator =  ""

    @get:JsonProperty("colorIndex")
    @set:JsonProperty("colorIndex")
    var colorIndex = 0

    @get:JsonProperty("signupSource")
    @set:JsonProperty("signupSource")
    var signupSource: String  = ""

    @get:JsonProperty("photo")
    @set:JsonProperty("photo")
    var photo = Photo()

    @get:JsonProperty("cobrand")
    @set:JsonProperty("cobrand")
    var cobrand: String = ""

    @get:JsonProperty("languageDesignator")
    @set:JsonProperty("languageDesignator")
    var languageDesignator: String = ""

    private var mTimezone: String = ""

    @get:JsonProperty("timezone")
    val timezone: String
        get() = mTimezone

    // A missing timezone falls back to the device's default
    @JsonProperty("timezone")
    fun setTimezone(timezone: String?) {
        // TimeZone's display name is a long readable name, so a null input stores that name rather
        // than a zone id.
        mTimezone = timezone ?: TimeZone.getDefault().displayName
    }

    @get:JsonProperty("creationDate")
    @set:JsonProperty("creationDate")
    var creationDate: String = ""

    private var mAccountId: String = ""

    /**
     * The getter and setId share the accountId JSON name, so the id is read from and written to
     * that field.
     */
    @JsonProperty("accountId")
    override fun getId(): String {
        return mAccountId
    }

    @JsonProperty("accountId")
    fun setId(id: String) {
        mAccountId = id
    }

    @get:JsonProperty("name")
    @set:JsonProperty("name")
    var name: String = ""

    /**
     * Java callers set this through setAnalytics rather than the default setter name.
     */
    @get:JsonProperty("analyticsOn")
    @set:JsonProperty("analyticsOn")
    @set:JvmName("setAnalytics")
    var isAnalyticsOn = false

    @get:JsonIgnore
    val isDefaultHouseholdPhoto: Boolean
        get() = photo.isDefault

    /**
     * A width or height of -1 rules out portrait, and square photos are not portrait either.
     */
    @get:JsonIgnore
    val isPortraitHouseholdPhoto: Boolean
        get() = photo.width != -1 && photo.height != -1 && photo.height > photo.width

    /**
     * An unparseable creation date falls back to the current time, which makes
     * daysFromAccountCreation 0.
     */
    @get:JsonIgnore
    val creationDateAsDate: Date
        get() = DateFormats.yearMonthTimeWithTFromString(creationDate) ?: Date()

    @get:JsonIgnore
    val daysFromAccountCreation: Int
        get() {
            val today = Calendar.getInstance()
            today.time = Date()

            val creation = Calendar.getInstance()
            creation.time = creationDateAsDate

            if (today[Calendar.YEAR] == creation[Calendar.YEAR]) {
                // Within one year this is a plain day-of-year difference, so a creation date later
                // in the same year gives a negative count.
                return today[Calendar.DAY_OF_YEAR] - creation[Calendar.DAY_OF_YEAR]
            }

            // Across year boundaries, the result is the day-of-year difference plus the actual length
            // of each year from the creation year up to, but not including, the current year.
            var days = today[Calendar.DAY_OF_YEAR] - creation[Calendar.DAY_OF_YEAR]
            // Adds each year's real length, leap years included. For creation on day 364 of a
            // 365-day year and today on day 2 of the next year: 2 - 364 + 365 = 3.
            while (creation[Calendar.YEAR] < today[Calendar.YEAR]) {
                days += creation.getActualMaximum(Calendar.DAY_OF_YEAR)
                creation.add(Calendar.YEAR, 1)
            }
            return days
        }

    @JsonIgnore
    fun isValid(): Boolean {
        return mAccountId.isNotEmpty()
    }
}
