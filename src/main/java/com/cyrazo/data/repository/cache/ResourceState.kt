/*
 * Holds one cached resource record: its ids, the pending local change type, the data type, the raw
 * JSON and a separate change JSON, a sort key, the last local change time, and an error status,
 * code and message. Typed models are parsed from json on first request and then reused from
 * mOldModel or mNewModel, while calendarBatchUpdateDetails parses mChangeJson again on every read.
 * CoziDataType gives each kind of data a fixed pair of action strings, one for broadcasting and
 * one, possibly null, for requesting an update.
 */
package com.cyrazo.data.repository.cache

import com.cyrazo.data.model.CalendarBatchUpdateDetails
import com.cyrazo.data.model.Model
import com.cyrazo.data.model.old.OldModel
import com.cyrazo.data.util.JsonUtils
import com.cyrazo.android.util.StringUtils

/**
 * The id is mutable and is the only value required at construction; every other field starts as
 * null, zero or unset.
 */
class ResourceState(var id: String) {
    var parentId: String? = null
    var secondaryId: String? = null
    var changeType: ChangeType? = null
    var dataType: CoziDataType? = null
    var json: String? = null
    @JvmField
    var mChangeJson: String? = null
    /**
     * Starts at 0 until something assigns a change time; no unit is enforced here.
     */
    var timeLastLocalChange: Long = 0
    var sort: Long = 0
    var errorStatus: ErrorStatus? = null
    var errorMsg: String? = null
    var statusCode: Int = 0
    /**
     * These two caches are filled only by getOldModel and getModel, and nothing in this class
     * clears them when json is reassigned, so later calls keep returning the model parsed first.
     */
    var mOldModel: OldModel? = null
    var mNewModel: Model? = null

    enum class ChangeType {
        NONE, CREATE, UPDATE, DELETE
    }

    /**
     * Several constants share the same pair, for example CALENDAR_ITEM, CALENDAR_DAY,
     * BIRTHDAY_ITEM and BIRTHDAYS_DAY all use the appointment-updated and update-calendar actions,
     * so these strings alone cannot tell those types apart.
     */
    enum class CoziDataType(
        @JvmField val broadcastAction: String,
        @JvmField val updateAction: String?,
    ) {
        CALENDAR_ITEM("com.cyrazo.android.actions.APPOINTMENT_UPDATED", "com.cyrazo.android.actions.UPDATE_CALENDAR"),
        CALENDAR_DAY("com.cyrazo.android.actions.APPOINTMENT_UPDATED", "com.cyrazo.android.actions.UPDATE_CALENDAR"),
        BIRTHDAY_ITEM("com.cyrazo.android.actions.APPOINTMENT_UPDATED", "com.cyrazo.android.actions.UPDATE_CALENDAR"),
        BIRTHDAYS_DAY("com.cyrazo.android.actions.APPOINTMENT_UPDATED", "com.cyrazo.android.actions.UPDATE_CALENDAR"),
        SHOPPING_LIST("com.cyrazo.android.actions.SHOPPING_LISTS_UPDATED", "com.cyrazo.android.actions.UPDATE_SHOPPING_LISTS"),
        SHOPPING_LIST_ITEM("com.cyrazo.android.actions.SHOPPING_LIST_ITEM_UPDATED", "com.cyrazo.android.actions.UPDATE_SHOPPING_LISTS"),
        SHOPPING_LISTS_ORDER("com.cyrazo.android.actions.SHOPPING_LISTS_UPDATED", "com.cyrazo.android.actions.UPDATE_SHOPPING_LISTS"),
        TODO_LIST("com.cyrazo.android.actions.TODO_LISTS_UPDATED", "com.cyrazo.android.actions.UPDATE_TODO_LISTS"),
        CHORE_LIST("com.cyrazo.android.actions.TODO_LISTS_UPDATED", "com.cyrazo.android.actions.UPDATE_TODO_LISTS"),
        TODO_LIST_ITEM("com.cyrazo.android.actions.TODO_LIST_ITEM_UPDATED", "com.cyrazo.android.actions.UPDATE_TODO_LISTS"),
        TODO_LISTS_ORDER("com.cyrazo.android.actions.TODO_LISTS_UPDATED", "com.cyrazo.android.actions.UPDATE_TODO_LISTS"),
        /**
         * PHOTO, UPLOADED_RECIPE_PHOTO and EU_LOCATION_CHECK carry a null updateAction, so any
         * code reading updateAction must handle null.
         */
        PHOTO("com.cyrazo.android.actions.PHOTO_UPLOADED", null),
        UPLOADED_RECIPE_PHOTO("com.cyrazo.android.actions.RECIPE_PHOTO_UPLOADED", null),
        PHONE_SETTINGS("com.cyrazo.android.actions.PHONE_SETTINGS_UPDATED", "com.cyrazo.android.actions.UPDATE_PHONE_SETTINGS"),
        CARRIER_INFORMATION(
            "com.cyrazo.android.actions.CARRIER_INFORMATION_UPDATED",
            "com.cyrazo.android.actions.UPDATE_CARRIER_INFORMATION",
        ),
        CLIENT_STATUS("com.cyrazo.android.actions.CLIENT_STATUS_UPDATED", "com.cyrazo.android.actions.UPDATE_CLIENT_STATUS"),
        SUBSCRIPTION("com.cyrazo.android.actions.SUBSCRIPTION_UPDATED", "com.cyrazo.android.actions.UPDATE_SUBSCRIPTION"),
        SUBSCRIPTION_EVENT("com.cyrazo.android.actions.SUBSCRIPTION_UPDATED", "com.cyrazo.android.actions.UPDATE_SUBSCRIPTION_EVENT"),
        SUBSCRIPTION_OFFERING(
            "com.cyrazo.android.actions.SUBSCRIPTION_OFFERING_UPDATED",
            "com.cyrazo.android.actions.UPDATE_SUBSCRIPTION_OFFERING",
        ),
        SIGN_UP("com.cyrazo.android.actions.SIGNUP_COMPLETED", "com.cyrazo.android.actions.DO_SIGNUP"),
        FAMILY_MESSAGE("com.cyrazo.android.actions.MESSAGES_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_MESSAGES"),
        DEVICE_NOTIFICATION_SETTINGS(
            "com.cyrazo.android.actions.DEVICE_NOTIFICATION_SETTINGS_UPDATED",
            "com.cyrazo.android.actions.UPDATE_DEVICE_NOTIFICATION_SETTINGS",
        ),
        PENDING_REMINDERS("com.cyrazo.android.actions.PENDING_REMINDERS_UPDATED", "com.cyrazo.android.actions.UPDATE_PENDING_REMINDERS"),
        EXTERNAL_CALENDAR("com.cyrazo.android.actions.EXTERNAL_CALENDARS_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_EXTERNAL_CALENDARS"),
        EXTERNAL_AUTH("com.cyrazo.android.actions.EXTERNAL_AUTHS_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_EXTERNAL_AUTHS"),
        RECIPE_URL("com.cyrazo.android.actions.RECIPE_URL_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_RECIPE_URL"),
        RECIPE("com.cyrazo.android.actions.RECIPES_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_RECIPES"),
        MENU("com.cyrazo.android.actions.RECIPES_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_RECIPES"),
        CURATED_RECIPE("com.cyrazo.android.actions.RECIPES_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_RECIPES"),
        CURATED_MENU("com.cyrazo.android.actions.RECIPES_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_RECIPES"),
        CLIENT_CONFIGURATION("com.cyrazo.android.actions.CLIENT_CONFIGURATION_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_CLIENT_CONFIGURATION"),
        THEMES("com.cyrazo.android.actions.THEMES_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_THEMES"),
        DINNER_TONIGHT("com.cyrazo.android.actions.DINNER_TONIGHT_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_DINNER_TONIGHT"),

        AGENDA_EMAIL_SETTINGS("com.cyrazo.android.actions.ACTION_AGENDA_EMAIL_SETTINGS_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_AGENDA_EMAIL_SETTINGS"),
        ACCOUNT_INFO("com.cyrazo.android.actions.ACCOUNT_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_ACCOUNT"),
        ETAG("", null),

        ACCOUNT_PERSON("com.cyrazo.android.actions.c_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_ACCOUNT_PERSONS"),
        SUBSCRIBE_ICAL(
            "com.cyrazo.android.actions.ACTION_SUBSCRIBE_ICAL_GET_UPDATED",
            "com.cyrazo.android.action.ACTION_UPDATE_SUBSCRIBE_ICAL_GET",
        ),
        SMART_ADD("com.cyrazo.android.actions.ACTION_CALENDAR_PARSER_SUBMITTED", "com.cyrazo.android.actions.ACTION_SUBMIT_CALENDAR_PARSER"),
        HOUSEHOLD("com.cyrazo.android.actions.HOUSEHOLD_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_HOUSEHOLD"),
        JOURNAL_POST("com.cyrazo.android.actions.JOURNAL_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_JOURNAL"),
        EU_LOCATION_CHECK("com.cyrazo.android.actions.EU_LOCATION_UPDATED", null),
        GDPR_CONSENT_CHECK("com.cyrazo.android.actions.GDPR_CONSENT_UPDATED", "com.cyrazo.android.actions.ACTION_UPDATE_GDPR_CONSENT"),
    }

    enum class ErrorStatus {
        SUCCESS, USER_NOTIFIED, RETRY, FAILED
    }

    /**
     * trimIndent drops the common indentation along with the opening and closing blank lines, so
     * the text starts at the Begin marker and ends with one newline after the End marker; the
     * cached models are not included.
     */
    override fun toString(): String {
        return """
            ----- Begin ResourceState -----
            ID: $id
            ChangeType: $changeType
            DataType: $dataType
            Json: $json
            Change Json: $mChangeJson
            ParentId: $parentId
            Sort: $sort
            StatusCode: $statusCode
            TimeLastLocalChange: $timeLastLocalChange
            ErrorStatus: $errorStatus
            ErrorMsg: $errorMsg
            SecondaryId: $secondaryId
            ----- End ResourceState -----
            
            """.trimIndent()
    }

    // The parsed model is cached on first access.
    fun <T : OldModel> getOldModel(model: Class<T>): T {
        // Parsing runs only while the cache is null, so after a parse yields null each later call
        // parses json again.
        if (mOldModel == null) {
            mOldModel = JsonUtils.jsonStringToModel(json, model)
        }
        // The cast is unchecked because of type erasure: if an earlier call cached a model of
        // another class, the failure shows up where the caller uses the result, not here.
        return mOldModel as T
    }

    /**
     * Works like getOldModel but parses through Model.parseObject into its own cache, so the two
     * getters never share a parsed object.
     */
    fun <T : Model> getModel(model: Class<T>): T {
        if (mNewModel == null) {
            mNewModel = Model.parseObject(json, model)
        }
        return mNewModel as T
    }

    /**
     * Not cached: each read parses mChangeJson again and builds a new object.
     */
    val calendarBatchUpdateDetails: CalendarBatchUpdateDetails?
        get() {
            // A null or empty change JSON gives null without attempting a parse.
            if (!StringUtils.isNullOrEmpty(mChangeJson)) {
                return Model.parseObject(mChangeJson, CalendarBatchUpdateDetails::class.java)
            }
            return null
        }

    /**
     * Only stores the string; no parsing is done until calendarBatchUpdateDetails is read.
     */
    fun setChangeJson(changeJson: String?) {
        mChangeJson = changeJson
    }
}
