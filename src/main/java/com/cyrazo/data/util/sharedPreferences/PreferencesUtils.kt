/*
 * Wraps Android SharedPreferences so callers read and write typed values either by a
 * CoziPreferenceKey, which carries both its file and its key, or by a CoziPreferenceFile plus a
 * raw key string. Every write goes through its own editor committed with apply(), so later reads
 * in the process see the change at once while the disk write happens in the background. Extra file
 * names registered at run time sit in an in-memory set that preferencesToString lists after the
 * enum files. clearOnSignOut empties the enum files flagged for sign-out and the config_services
 * file. The last helpers split strings joined by DELIMITER into sets or key/value maps.
 */
package com.cyrazo.data.util.sharedPreferences

import android.content.Context
import com.cyrazo.data.model.Model
import com.cyrazo.data.util.LogUtils
import java.util.Collections

object PreferencesUtils {
    private const val LOG_TAG = "PreferencesUtils"

    /**
     * Separator that delimitedStringToSet and delimitedStringToMap split on, so a stored item that
     * itself contains it comes back as two items.
     */
    const val DELIMITER = "%@"

    /**
     * A whole preferences file name, not a key inside one; clearOnSignOut empties this file by
     * name.
     */
    const val CONFIG_SERVICES : String = "config_services"

    const val UNAUTHORIZED_STATUS_CODE = "HTTP 401"
    const val IS_UNAUTHORIZED_STATUS_CODE = "isUnauthorizedCode"

    const val ACCOUNT_PERSON_ID = "accountPersonId"

    @JvmStatic
    fun getString(context: Context, key: CoziPreferenceKey, defaultValue: String?): String? {
        // The key picks its own file, so each key-based getter opens that file privately and
        // returns defaultValue only when the key is absent; a value stored under another type
        // makes SharedPreferences throw ClassCastException.
        return context.getSharedPreferences(key.preferenceFileName.fileName, Context.MODE_PRIVATE).getString(key.preferenceKey, defaultValue)
    }

    @JvmStatic
    fun getInt(context: Context, key: CoziPreferenceKey, defaultValue: Int): Int {
        return context.getSharedPreferences(key.preferenceFileName.fileName, Context.MODE_PRIVATE).getInt(key.preferenceKey, defaultValue)
    }

    @JvmStatic
    fun getBoolean(context: Context, key: CoziPreferenceKey, defaultValue: Boolean): Boolean {
        return context.getSharedPreferences(key.preferenceFileName.fileName, Context.MODE_PRIVATE).getBoolean(key.preferenceKey, defaultValue)
    }

    @JvmStatic
    fun getLong(context: Context, key: CoziPreferenceKey, defaultValue: Long): Long {
        return context.getSharedPreferences(key.preferenceFileName.fileName, Context.MODE_PRIVATE).getLong(key.preferenceKey, defaultValue)
    }

    @JvmStatic
    fun getLong(context: Context?, file: CoziPreferenceFile?, key: String?, defaultValue: Long): Long {
        // A null context, file, key or file name returns defaultValue without opening any
        // preferences file.
        return if (context == null || file == null || key == null || file.fileName == null)
            defaultValue
        else
            context.getSharedPreferences(file.fileName, Context.MODE_PRIVATE).getLong(key, defaultValue)
    }

    @JvmStatic
    fun putBoolean(context: Context, key: CoziPreferenceKey, value: Boolean) {
        val sharedPreferences = context.getSharedPreferences(key.preferenceFileName.fileName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        with(editor) {
            putBoolean(key.preferenceKey, value)
            apply()
        }
    }

    /**
     * Kept only in process memory, so registrations are lost on restart; being a set, a name
     * registered twice is stored once.
     */
    private val sDynamicCoziPreferenceFiles = HashSet<String>()

    /**
     * add a preference file you temporarily add to use in development to the dynamic list
     */
    @JvmStatic
    fun registerPreferenceFile(preferenceFileName: String) {
        // A repeated name leaves the set unchanged but is still logged.
        sDynamicCoziPreferenceFiles.add(preferenceFileName)
        LogUtils.d(LOG_TAG, "registerPreferenceFile: registering [$preferenceFileName] for debugging")
    }

    /**
     * Builds a text dump: a header line, then each enum file with its entries, then each
     * registered file. Values are joined by string concatenation, so a stored string set prints in
     * its toString form, and a registered name that matches an enum file is listed twice.
     */
    fun preferencesToString(context: Context): String {
        val builder = StringBuilder()
        builder.append("********************** WARNING - this is not ALL preferences... it is only those preferences that have been converted to use PreferencesUtils.  ****************************")
        builder.append("\n")
        CoziPreferenceFile.values().forEach { coziPreferenceFile ->
            val sharedPreferences = context.getSharedPreferences(coziPreferenceFile.fileName, Context.MODE_PRIVATE)
            builder.append( "FILE: " + coziPreferenceFile.fileName)
            builder.append("\n")
            sharedPreferences.all.entries.forEach { entry -> builder.append("  KEY: " + entry.key + ", VALUE: " + entry.value) ; builder.append("\n")}
        }
        builder.append(" -- some more preference files --")
        builder.append("\n")
        sDynamicCoziPreferenceFiles.forEach{
            val sharedPreferences = context.getSharedPreferences(it, Context.MODE_PRIVATE)
            builder.append( "FILE: " + it)
            builder.append("\n")
            sharedPreferences.all.entries.forEach { entry -> builder.append("  KEY: " + entry.key + ", VALUE: " + entry.value) ; builder.append("\n")}
        }
        builder.append("**************************************************")
        builder.append("\n")
        return builder.toString()
    }

    @JvmStatic
    fun putBooleanWithString(context: Context, booleanPreference: CoziPreferenceKey, booleanValue: Boolean,
                             stringPreference: CoziPreferenceKey, stringValue: String?) {
        // Both writes go into the boolean key's file, even if the string key names another file.
        // The string is removed first and written back only when the flag is true, in one editor,
        // so false always leaves no string; true with a null string also leaves none, since
        // putString with null acts as a remove.
        val sharedPreferences = context.getSharedPreferences(booleanPreference.preferenceFileName.fileName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean(booleanPreference.preferenceKey, booleanValue)
        editor.remove(stringPreference.preferenceKey)
        if (booleanValue)
            editor.putString(stringPreference.preferenceKey, stringValue)
        editor.apply()
    }

    @JvmStatic
    fun clearPreferenceFile(context: Context, coziPreferenceFile: CoziPreferenceFile) {
        val sharedPreferences = context.getSharedPreferences(coziPreferenceFile.fileName, Context.MODE_PRIVATE)
        with(sharedPreferences.edit()) {
            clear()
            apply()
        }
    }

    @JvmStatic
    fun clearOnSignOut(context: Context) {
        // Only files whose clearOnSignOut flag is set are cleared; map is used for its side effect
        // and its result is discarded.
        CoziPreferenceFile.values().filter { coziPreferenceFile -> coziPreferenceFile.clearOnSignOut }.map {
            coziPreferenceFile -> clearPreferenceFile(context, coziPreferenceFile)
        }

        //clear cozi wide preferences
        with(context.getSharedPreferences(CONFIG_SERVICES, Context.MODE_PRIVATE).edit()) {
            // config_services is not in the enum, so the loop above never reaches it and it is
            // cleared here by name.
            clear()
            apply()
        }
    }

    @JvmStatic
    fun putInt(context: Context, key: CoziPreferenceKey, value: Int) {
        val sharedPreferences = context.getSharedPreferences(key.preferenceFileName.fileName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        with(editor) {
            putInt(key.preferenceKey, value)
            apply()
        }
    }

    @JvmStatic
    fun putString(context: Context, file: CoziPreferenceFile, key: String?, value: String?) {
        val sharedPreferences = context.getSharedPreferences(file.fileName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        with(editor) {
            // A null value removes the key instead of storing null.
            putString(key, value)
            apply()
        }
    }

    fun removePreference(context: Context, file: CoziPreferenceFile, key: String?) {
        val sharedPreferences = context.getSharedPreferences(file.fileName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        with(editor) {
            remove(key)
            apply()
        }
    }

    @JvmStatic
    fun putString(context: Context, key: CoziPreferenceKey, value: String?) {
        val sharedPreferences = context.getSharedPreferences(key.preferenceFileName.fileName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        with(editor) {
            putString(key.preferenceKey, value)
            apply()
        }
    }

    @JvmStatic
    fun putLong(context: Context, file: CoziPreferenceFile, key: String?, value: Long) {
        val sharedPreferences = context.getSharedPreferences(file.fileName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        with(editor) {
            putLong(key, value)
            apply()
        }
    }

    @JvmStatic
    fun putLong(context: Context, key: CoziPreferenceKey, value: Long) {
        val sharedPreferences = context.getSharedPreferences(key.preferenceFileName.fileName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        with(editor) {
            putLong(key.preferenceKey, value)
            apply()
        }
    }

    @JvmStatic
    fun getBoolean(context: Context, file: CoziPreferenceFile, key: String?, defaultValue: Boolean): Boolean {
        return context.getSharedPreferences(file.fileName, Context.MODE_PRIVATE).getBoolean(key, defaultValue)
    }

    @JvmStatic
    fun getString(context: Context, file: CoziPreferenceFile, key: String?, defaultValue: String?): String? {
        return context.getSharedPreferences(file.fileName, Context.MODE_PRIVATE).getString(key, defaultValue)
    }

    @JvmStatic
    fun putBoolean(context: Context, file: CoziPreferenceFile, key: String?, value: Boolean) {
        val sharedPreferences = context.getSharedPreferences(file.fileName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        with(editor) {
            putBoolean(key, value)
            apply()
        }
    }

    @JvmStatic
    fun getOrCreateAndGetDeviceId(context: Context): String {
        // The first call finds no stored id, makes a UUID and saves it; because apply() updates
        // the in-memory copy at once, later calls in the process return that same id.
        var deviceId: String? = getString(context, CoziPreferenceKey.DEVICE_NOTIFICATIONS_DEVICE_ID, null)
        if (deviceId == null) {
            deviceId = Model.UUID_GENERATOR.uuid.toString()
            putString(context, CoziPreferenceKey.DEVICE_NOTIFICATIONS_DEVICE_ID, deviceId)
        }
        return deviceId
    }

    /**
     * Increments the stored int by one, starting from the default value when it is not set
     */
    @JvmStatic
    fun incrementInt(context: Context, key: CoziPreferenceKey, defaultValue: Int) {
        // Read then write of the incremented value: with the key absent and defaultValue 5 it
        // stores 6; with 3 stored it stores 4; Int.MAX_VALUE wraps to Int.MIN_VALUE.
        var value = getInt(context, key, defaultValue)
        putInt(context, key, ++value)
    }

    /**
     * A preferences utility to convert a string in storage to a set
     */
    @JvmStatic
    fun delimitedStringToSet(s: String): Set<String> {
        // Example: "a%@b%@a" splits to ["a","b","a"] and yields {"a","b"}. An empty input yields a
        // set holding one empty string, not an empty set.
        val parsedItems = s.split(DELIMITER).toTypedArray()
        val set = HashSet<String>()
        Collections.addAll(set, *parsedItems)

        return set
    }

    /**
     * A preferences utility to convert a string in storage (in k/v pairs) to a map
     */
    @JvmStatic
    fun delimitedStringToMap(s: String): Map<String, String> {
        val parsedItems = s.split(DELIMITER).toTypedArray()
        val map = HashMap<String, String>()
        var i = 0
        // Pairs even-index keys with the next item: "k1%@v1%@k2%@v2" gives {k1=v1, k2=v2}. With an
        // odd count such as "k1%@v1%@k2" (size 3) the loop runs only for i = 0, so the trailing
        // key is dropped. A repeated key keeps its last value.
        while (i < (parsedItems.size - 1)) {
            map[parsedItems[i]] = parsedItems[i + 1]
            i += 2
        }
        return map
    }

    private const val COUNT_SUFFIX : String = "_COUNT"

}
