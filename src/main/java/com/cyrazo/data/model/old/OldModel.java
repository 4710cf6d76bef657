/*
 * Wraps a single JSONObject and gives subclasses typed getters and setters for top-level fields,
 * fields inside named groups, and fields inside objects held in arrays. When a path is absent,
 * reads fall back to null, -1, false or a supplied default, and JSONExceptions are logged rather
 * than thrown. Writes create any missing groups, arrays and array slots along the way, and most of
 * them raise the changed flag read through fieldChanged. Child models are built by reflection
 * around the nested objects themselves, so a child's setters edit this model's JSON. The id,
 * stored under the subclass's getIdFieldName, is what getChild, removeChild and
 * belongsInParentArray use to match models.
 */
package com.cyrazo.data.model.old;

import com.cyrazo.data.util.DateFormats;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.data.util.Time;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract model object that contains and manipulates a JSONObject.
 * 
 * The convention is that the subclass written for each model
 * exposes the methods it needs.
 *  e.g. if OldModel has a set(String fieldName, String value),
 *  and our FooModel subclass has a field called "blah" of type String
 *  then we'd write setBlah(String blah) { set("blah",blah); }
 */
public abstract class OldModel {

    public static final String NULL_UUID = "00000000-0000-0000-0000-000000000000";

    private static final String LOG_TAG = "OldModel";
    /**
     * The backing JSON that every accessor reads and writes; it is null only after a failed parse
     * in the String constructor.
     */
    private JSONObject mObj;
    /**
     * Key under which getChildMap wraps a group entry whose value is not a JSON object, so that
     * value can still be handed to a model constructor.
     */
    protected static final String ARRAY = "array";

    /**
     * Set by markChanged from most mutators and reset only by clearChanged; a model built with the
     * no-argument constructor starts out true, because setRandomId goes through set.
     */
    private boolean mFieldChanged;

    protected OldModel(JSONObject obj) {
        // The given object is kept as is, so changes made through this model appear in anything
        // else that holds the same JSONObject.
        mObj = obj;
    }

    protected OldModel(String json) {
        try {
            // If the text does not parse, the error is logged and mObj stays null for the life of
            // this instance.
            mObj = new JSONObject(json);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected OldModel() {
        mObj = new JSONObject();
        // This calls the abstract getIdFieldName during construction, before subclass field
        // initializers have run, so an implementation must return its name without relying on
        // subclass instance fields.
        setRandomId();
    }

    /**
     * A model nested inside another model's JSON, keeping a reference to the model that contains
     * it. getChildren, getChildMap and getModel create instances through a public (OldModel,
     * JSONObject) constructor, so a concrete subclass must declare one; the protected constructors
     * here are not found by Class.getConstructor.
     */
    abstract static class Child extends OldModel {
        private OldModel mParent;
        protected Child(OldModel parent, JSONObject obj) {
            super(obj);
            setParent(parent);
        }

        protected Child(JSONObject obj) {
            super(obj);
        }

        protected Child(OldModel parent) {
            // The superclass call is implicit, so this variant starts from a fresh JSON object
            // with a random id rather than from existing data.
            setParent(parent);
        }

        protected Child(String json) {
            super(json);
        }

        protected Child() {

        }

        /**
         * @return the id of the parent model
         */
        public String getParentId() {
            // Needs a parent set first, either through the two-argument constructors or setParent;
            // the parent-less constructors leave mParent null.
            return mParent.getId();
        }

        public OldModel getParent() {
            return mParent;
        }

        public void setParent(OldModel parent) {
            mParent = parent;
        }
    }

    /**
     * @return the value of this model's id field
     */
    public String getId() {
        // Returns null when the id field is absent, which toString passes on as its result.
        return getString(getIdFieldName());
    }

    /**
     * Random id for creating new models
     */
    public void setRandomId() {
        set(getIdFieldName(), UUID_GENERATOR.getUUID().toString());
    }

    /**
     * Overwrites any id, including one made by setRandomId, and marks the model changed.
     */
    protected void setId(String id) {
        set(getIdFieldName(), id);
    }

    /**
     * Determine if this model has a value already set
     * 
     * @return true when the models object already contains an existing value
     */
    public boolean hasValue(String fieldName) {
        // True for any key that exists, including one holding an explicit JSON null.
        return mObj.has(fieldName);
    }

    public boolean hasValue(String group, String fieldName) {
        try {
            // Checked with has first, so a missing group returns false silently; a group that
            // exists but is not an object throws inside the try and also returns false, without
            // logging.
            if (mObj.has(group)) {
                JSONObject groupJSONObject = mObj.getJSONObject(group);
                return groupJSONObject.has(fieldName);
            }
        } catch (JSONException je) {
        }
        return false;
    }

    @Override
    public String toString() {
        // The string form is the bare id, or null when no id is set.
        return getId();
    }

    public String getJSONString() {
		// For any non-null mObj the first branch runs and serialises through the instrumentation
		// helper.
		if ((mObj instanceof JSONObject)) {
			return JSONObjectInstrumentation.toString(mObj);
		} else
			return mObj.toString();
	}

    /**
     * Returns the live backing object, not a copy; addChild and addModel store it in another
     * model's JSON this way.
     */
    public JSONObject getJSONObject() {
        return mObj;
    }

    public JSONObject getIdJSONObject() {
        // Builds a separate one-field object such as {idField: id}. When the id is missing, the
        // null value leaves the result empty.
        JSONObject result = new JSONObject();
        try {
            result.put(getIdFieldName(), getId());
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return result;
    }

    protected String getString(String fieldName) {
        // The has check returns null silently for a missing field, so only a value that getString
        // cannot read gets logged.
        if (mObj.has(fieldName)) {
            try {
                return mObj.getString(fieldName);
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }
        return null;
    }

    protected String getString(String groupName, String fieldName) {
        String s = null;
        try {
            // Both levels are guarded by has, so a missing group or field gives null without
            // logging.
            if (mObj.has(groupName)) {
                JSONObject obj = mObj.getJSONObject(groupName);

                if (obj.has(fieldName)) {
                    s = obj.getString(fieldName);
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return s;
    }

    protected String getString(String groupName, String subGroupName, String fieldName) {
        String s = null;
        try {
            // Unlike the two-level overload, the outer group is read without a has check: a
            // missing group throws, is logged, and null is returned.
            JSONObject obj = mObj.getJSONObject(groupName);

            if (obj.has(subGroupName)) {
                obj = obj.getJSONObject(subGroupName);

                if (obj.has(fieldName)) {
                    s = obj.getString(fieldName);
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return s;
    }

    protected String getString(String[] groups) {
        try {
            // An empty path has no field name, so it yields null.
            if (groups.length == 0) {
                return null;
            }

            // Every element except the last names a nested object. For {"a":{"b":"x"}} and groups
            // ["a","b"], the loop moves curObj to "a" and stops with i = 1, so "x" is read from
            // that object.
            JSONObject curObj = mObj;
            int i = 0;
            for (; i < groups.length - 1; ++i) {
                if (curObj.has(groups[i])) {
                    curObj = curObj.getJSONObject(groups[i]);
                } else {
                    // A missing intermediate group ends the walk quietly, without logging.
                    return null;
                }
            }
            if (curObj.has(groups[i])) {
                return curObj.getString(groups[i]);
            }

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return null;
    }

    protected String getString(String groupName, String subGroupName, String subSubGroupName,
            String fieldName) {
        String s = null;
        try {
            // As with the three-level getter, only the outer group lacks a has check; its absence
            // is logged and null is returned.
            JSONObject obj = mObj.getJSONObject(groupName);

            if (obj.has(subGroupName)) {
                obj = obj.getJSONObject(subGroupName);

                if (obj.has(subSubGroupName)) {
                    obj = obj.getJSONObject(subSubGroupName);

                    if (obj.has(fieldName)) {
                        s = obj.getString(fieldName);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return s;
    }

    protected void set(String groupName, String fieldName, String fieldValue) {
        // The flag is raised before the write, so it stays set even when the put fails, for
        // example when the group exists but is not an object.
        markChanged();
        try {
            // getOrCreateGroup adds an empty object under groupName when none exists, so a first
            // write creates the group.
            getOrCreateGroup(groupName).put(fieldName, fieldValue);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected Time getTime(String fieldName) {
        try {
            // A missing field gives null without logging; parsing the string is left entirely to
            // Time.
            if (mObj.has(fieldName)) {
                String timeStr = mObj.getString(fieldName);
                return new Time(timeStr);
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return null;
    }

    /**
     * Get a nested Time
     */
    protected Time getTime(String groupName, String fieldName) {
        Time time = null;
        try {
            // The group is read without a has check, so a missing group is logged and null is
            // returned.
            JSONObject groupJSONObject = mObj.getJSONObject(groupName);
            if (groupJSONObject.has(fieldName)) {
                String timeStr = groupJSONObject.getString(fieldName);
                time = new Time(timeStr);
            }

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return time;
    }

    protected void set(String groupName, String fieldName, Time fieldValue) {
        markChanged();
        try {
            // Stores the Time as the string from getStorableString, the form getTime reads back. A
            // null Time throws NullPointerException here, because only JSONException is caught.
            getOrCreateGroup(groupName).put(fieldName, fieldValue.getStorableString());
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void set(String fieldName, Time fieldValue) {
        markChanged();
        try {
            // The top-level counterpart of the grouped Time setter, with the same string form and
            // the same null behaviour.
            mObj.put(fieldName, fieldValue.getStorableString());
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void set(String groupName, String fieldName, int fieldValue) {
        markChanged();
        try {
            // Stored as a JSON number, which the int getters read back with getInt.
            getOrCreateGroup(groupName).put(fieldName, fieldValue);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * Note - currently only supports year-month
     */
    protected void set(String groupName, String fieldName, Date date) {
        markChanged();
        // The Date is turned into a string by DateFormats.yearMonthToString and written through
        // the grouped String setter, which marks the model changed again and creates the group if
        // needed.
        this.set(groupName, fieldName, DateFormats.yearMonthToString(date));
    }

    private JSONObject getOrCreateGroup(String groupName) throws JSONException {
        // Returns the existing group object so writes land inside it; a missing group is created
        // and attached first. A key that already holds something other than an object makes
        // getJSONObject throw, and callers log that.
        if (mObj.has(groupName)) {
            return mObj.getJSONObject(groupName);
        } else {
            JSONObject jsonObject = new JSONObject();
            mObj.put(groupName, jsonObject);
            return jsonObject;
        }
    }

    protected Date getDate(String fieldName) {
        // Unlike the grouped overload, a missing field's null is passed straight to the parser.
        String fieldValue = getString(fieldName);
        return DateFormats.yearMonthFromString(fieldValue);
    }

    /**
     * Note - currently only supports year-month
     * 
     * @return date that matches
     */
    protected Date getDate(String groupName, String fieldName) {
        String fieldValue = getString(groupName, fieldName);
        // A missing group or field gives null without calling the parser.
        if (fieldValue != null) {
            return DateFormats.yearMonthFromString(fieldValue);
        }
        return null;
    }

    protected Date getDate(String outerObjKey, String midObjKey, int pos, String middleObjField,
            String dateKey) {

        JSONObject obj;
        try {
            // Follows outer object, then array, then the element at pos, then a nested object,
            // then the date string. Each step is checked with has or the array length, so a
            // missing part gives null; a part of the wrong type throws and is logged.
            if (mObj.has(outerObjKey)) {
                obj = mObj.getJSONObject(outerObjKey);
                if (obj.has(midObjKey)) {
                    JSONArray array = obj.getJSONArray(midObjKey);
                    // The length check handles positions past the end: with three elements, pos 3
                    // returns null without reading the array.
                    if (array.length() > pos) {
                        JSONObject middleObj = array.getJSONObject(pos);
                        if (middleObj.has(middleObjField)) {
                            JSONObject date = middleObj.getJSONObject(middleObjField);
                            if (date.has(dateKey)) {
                                return DateFormats.yearMonthFromString(date
                                        .getString(dateKey));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return null;
    }

    // Use when you don't want to set the 'group'.
    protected void set(String fieldName, Date date) {
        markChanged();
        // The top-level counterpart of the grouped Date setter, using the same year-month string
        // conversion.
        this.set(fieldName, DateFormats.yearMonthToString(date));
    }

    protected void setDate(String fieldName, String value) {
        // Stores the string as given through the plain String setter, with no conversion.
        this.set(fieldName, value);
    }

    /**
     * Save a Date with time using standard Date/Time formatting
     */
    protected void setDateTime(String fieldName, Date date) {
        // Uses the date-time format that getDateTime parses, so a value written here can be read
        // back through it.
        this.set(fieldName, DateFormats.yearMonthTimeWithTToString(date));
    }

    /**
     * Retrieve a Date with time using standard Date/Time formatting
     * 
     * @return Date | null
     */
    protected Date getDateTime(String fieldName) {
        // A missing value makes the parse throw a NullPointerException,
        // which is treated as no date.
        String dateTimeString = getString(fieldName);
        try {
            // Only NullPointerException is caught; any other exception from the parser reaches the
            // caller.
            return DateFormats.yearMonthTimeWithTFromString(dateTimeString);

        } catch (NullPointerException e) {
            LogUtils.log(LOG_TAG, "null date", e);
        }
        return null;
    }

    protected Date getDateTime(String dateString, String timeString) {
        // The parts are joined with a literal T between them. A null part becomes the text "null"
        // under string concatenation, so this overload has no null handling of its own.
        return DateFormats.yearMonthTimeWithTFromString(dateString + "T" + timeString);
    }

    protected int getInt(String fieldName) {
        // -1 is the result for a missing field or an unreadable value, so a stored -1 cannot be
        // told apart from absence.
        int i = -1;
        if (mObj.has(fieldName)) {
            try {
                i = mObj.getInt(fieldName);
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }
        return i;
    }

    protected int getInt(String groupName, String fieldName) {
        int i = -1;
        try {
            // Both levels are checked with has, so absence gives -1 quietly; a wrong type is
            // logged and also gives -1.
            if (mObj.has(groupName)) {
                JSONObject obj = mObj.getJSONObject(groupName);

                if (obj.has(fieldName)) {
                    i = obj.getInt(fieldName);
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return i;
    }

    protected int getInt(String groupName, String subGroupName, String fieldName) {
        int i = -1;
        try {
            // The outer group has no has check, so a missing group is logged before -1 is
            // returned.
            JSONObject obj = mObj.getJSONObject(groupName);

            if (obj.has(subGroupName)) {
                obj = obj.getJSONObject(subGroupName);

                if (obj.has(fieldName)) {
                    i = obj.getInt(fieldName);
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return i;
    }

    protected int getInt(String groupName, String groupObjectName, int index, String fieldName) {
        int i = -1;
        // Reads groupName, then the array groupObjectName, then the object at index, then the int
        // field. A short array returns -1 through the length check.
        if (mObj.has(groupName)) {
            try {
                JSONObject obj = mObj.getJSONObject(groupName);
                if (obj.has(groupObjectName)) {
                    JSONArray arr = obj.getJSONArray(groupObjectName);
                    if (arr.length() > index) {
                        JSONObject child = arr.getJSONObject(index);
                        if (child.has(fieldName)) {
                            i = child.getInt(fieldName);
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }
        return i;
    }

    /**
     * Shared lookup of the object at index inside the array groupObjectName of group groupName; it
     * returns null when any step is missing, and getString and getJSONArray build on it.
     */
    private JSONObject getJSONObject(String groupName, String groupObjectName, int index) {
        JSONObject obj = null;

        if (mObj.has(groupName)) {
            try {
                JSONObject group = mObj.getJSONObject(groupName);
                if (group.has(groupObjectName)) {
                    JSONArray arr = group.getJSONArray(groupObjectName);
                    if (arr.length() > index) {
                        obj = arr.getJSONObject(index);
                    }
                }
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }
        return obj;
    }

    protected String getString(String groupName, String groupObjectName, int index,
            String fieldName) {
        String s = null;
        // A null result from the lookup covers a missing group, a missing array and an index past
        // the end.
        JSONObject obj = getJSONObject(groupName, groupObjectName, index);

        if (obj != null) {
            if (obj.has(fieldName)) {
                try {
                    s = obj.getString(fieldName);
                } catch (JSONException e) {
                    LogUtils.log(LOG_TAG, "problem with JSON", e);
                }
            }
        }

        return s;
    }

    private JSONArray getJSONArray(String groupName, String groupObjectName, int index,
            String fieldName) {
        JSONArray arr = null;

        JSONObject obj;
        // A null groupName reads the array straight from the top-level object, and groupObjectName
        // and index are then ignored.
        if (groupName == null) {
            obj = mObj;
        } else {
            obj = getJSONObject(groupName, groupObjectName, index);
        }

        if (obj != null) {
            if (obj.has(fieldName)) {
                try {
                    arr = obj.getJSONArray(fieldName);
                } catch (JSONException e) {
                    LogUtils.log(LOG_TAG, "problem with JSON", e);
                }
            }
        }

        return arr;
    }

    protected JSONObject[] getObjectArray(String groupName, String groupObjectName, int index,
            String fieldName) {
        JSONArray jsonArr = getJSONArray(groupName, groupObjectName, index, fieldName);
        JSONObject[] objects = null;

        if (jsonArr != null) {
            try {
                // The result has one slot per element. A single element that is not an object
                // throws, and the whole result becomes null instead of a partial array.
                objects = new JSONObject[jsonArr.length()];

                for (int i = 0; i < jsonArr.length(); ++i) {
                    objects[i] = jsonArr.getJSONObject(i);
                }
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
                objects = null;
            }
        }

        return objects;
    }

    protected String[] getStringArray(String groupName, String groupObjectName, int index,
            String fieldName) {
        JSONArray jsonArr = getJSONArray(groupName, groupObjectName, index, fieldName);
        String[] strings = null;

        if (jsonArr != null) {
            try {
                // As in getObjectArray, one unreadable element discards the whole result and null
                // is returned.
                strings = new String[jsonArr.length()];

                for (int i = 0; i < jsonArr.length(); ++i) {
                    strings[i] = jsonArr.getString(i);
                }
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
                strings = null;
            }
        }

        return strings;
    }

    protected String[] getStringArray(String arrayName) {
        try {
            // A missing key gives null; a key holding a non-array is logged and also gives null.
            if (mObj.has(arrayName)) {
                JSONArray jsonArr = mObj.getJSONArray(arrayName);

                if (jsonArr != null) {
                    String[] return_value = new String[jsonArr.length()];

                    for (int i = 0; i < jsonArr.length(); ++i) {
                        return_value[i] = jsonArr.getString(i);
                    }

                    return return_value;
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return null;
    }

    protected void setStringArray(String arrayName, String[] array) {
        markChanged();
        // Removing the key first forces getOrCreateChildArray to attach a fresh empty array, so
        // earlier contents are replaced rather than appended to. A null input leaves an empty
        // array stored.
        mObj.remove(arrayName);
        JSONArray jsonArray = getOrCreateChildArray(arrayName);

        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                jsonArray.put(array[i]);
            }
        }
    }

    protected void setObjectArray(String arrayName, Object[] array) {
        markChanged();
        mObj.remove(arrayName);
        // Replaces the array the same way as setStringArray, with each element put as given.
        JSONArray jsonArray = getOrCreateChildArray(arrayName);

        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                jsonArray.put(array[i]);
            }
        }
    }

    protected int[] getIntArray(String groupName, String groupObjectName, int index,
            String fieldName) {
        JSONArray jsonArr = getJSONArray(groupName, groupObjectName, index, fieldName);
        int[] ints = null;

        if (jsonArr != null) {
            try {
                // A non-integer element makes the whole result null.
                ints = new int[jsonArr.length()];

                for (int i = 0; i < jsonArr.length(); ++i) {
                    ints[i] = jsonArr.getInt(i);
                }
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
                ints = null;
            }
        }

        return ints;
    }

    protected void clearField(String group, String fieldName) {
        markChanged();
        try {
            // The group must already exist; if it does not, the exception is logged, nothing is
            // removed, and the model is still marked changed.
            JSONObject groupObj = mObj.getJSONObject(group);
            groupObj.remove(fieldName);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void clearField(String fieldName) {
        markChanged();
        // Removing a key that is not present changes nothing in the JSON, yet the model is marked
        // changed.
        mObj.remove(fieldName);
    }

    protected void set(String groupName, String subGroupName, String fieldName, int fieldValue) {
        markChanged();
        try {
            // Both the group and the subgroup are created when missing, so the value lands at
            // groupName.subGroupName.fieldName.
            JSONObject obj = getOrCreateGroup(groupName);

            if (!obj.has(subGroupName)) {
                obj.put(subGroupName, new JSONObject());
            }

            obj = obj.getJSONObject(subGroupName);
            obj.put(fieldName, fieldValue);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void set(String groupName, String groupObjectName, int index, String objName,
            String fieldName, String fieldValue) {
        markChanged();
        try {
            JSONArray jsonArray;
            JSONObject obj = getOrCreateGroup(groupName);

            if (!obj.has(groupObjectName)) {
                obj.put(groupObjectName, new JSONArray());
            }

            jsonArray = obj.getJSONArray(groupObjectName);

            // Pads the array with empty objects until index exists. With a length of 1 and an
            // index of 3, three objects are appended, giving a length of 4, and slot 3 is then
            // written.
            while (jsonArray.length() <= index) {
                jsonArray.put(new JSONObject());
            }

            obj = jsonArray.getJSONObject(index);
            JSONObject child;
            // The named object inside the array element is reused if present, so other fields
            // already in it are kept.
            if (obj.has(objName)) {
                // modify it
                child = obj.getJSONObject(objName);
            } else {
                // create it
                child = new JSONObject();
                obj.put(objName, child);
            }

            // set the value
            child.put(fieldName, fieldValue);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    private void set(String groupName, String groupObjectName, int index, String fieldName,
            Object fieldValue) {
        markChanged();
        try {
            JSONArray jsonArray;
            JSONObject obj;
            // A null groupName puts the array at the top level, mirroring how getJSONArray reads
            // it.
            if (groupName == null)
                obj = mObj;
            else
                obj = getOrCreateGroup(groupName);

            if (!obj.has(groupObjectName)) {
                obj.put(groupObjectName, new JSONArray());
            }

            jsonArray = obj.getJSONArray(groupObjectName);

            // Uses the same padding as the six-argument setter, so writing a high index leaves
            // empty objects in the slots before it.
            while (jsonArray.length() <= index) {
                jsonArray.put(new JSONObject());
            }

            obj = jsonArray.getJSONObject(index);
            obj.put(fieldName, fieldValue);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void set(String groupName, String groupObjectName, int index, String fieldName,
            int fieldValue) {
        set(groupName, groupObjectName, index, fieldName, Integer.valueOf(fieldValue));
    }

    protected void set(String groupName, String groupObjectName, int index, String fieldName,
            String[] fieldValue) {
        markChanged();
        JSONArray array = new JSONArray();
        // A null input stores an empty JSON array under fieldName rather than removing the field.
        if (fieldValue != null) {
            for (String value : fieldValue) {
                array.put(value);
            }
        }
        set(groupName, groupObjectName, index, fieldName, array);
    }

    protected void set(String groupName, String groupObjectName, int index, String fieldName,
            int[] fieldValue) {
        markChanged();
        JSONArray array = new JSONArray();
        // As with the String[] overload, null becomes an empty array; the values are stored as
        // JSON numbers.
        if (fieldValue != null) {
            for (int value : fieldValue) {
                array.put(value);
            }
        }
        set(groupName, groupObjectName, index, fieldName, array);
    }

    protected void set(String groupName, String groupObjectName, int index, String fieldName,
            String fieldValue) {
        set(groupName, groupObjectName, index, fieldName, (Object) fieldValue);
    }

    protected boolean getBoolean(String fieldName) {
        // A missing field, or one holding JSON null, reads as false.
        return getBoolean(fieldName, false);
    }

    protected boolean getBoolean(String fieldName, boolean defaultValue) {
        boolean value = defaultValue;
        boolean hasValue = mObj.has(fieldName);
        try {

            // An explicit JSON null is treated like absence and keeps the default; a value that
            // getBoolean cannot read is logged and also keeps the default.
            if (hasValue && !JSONObject.NULL.equals(mObj.get(fieldName))) {
                value = mObj.getBoolean(fieldName);
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return value;
    }

    protected boolean getBoolean(String groupName, String fieldName) {
        Boolean b = false;
        try {
            // The group has no has check, so a missing group is logged and false is returned.
            JSONObject obj = mObj.getJSONObject(groupName);

            if (obj.has(fieldName)) {
                b = obj.getBoolean(fieldName);
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return b;
    }

    protected boolean getBoolean(String groupName, String subGroupName, String fieldName) {
        Boolean b = false;
        try {
            // Only the outer group is unchecked; a missing subgroup or field returns false without
            // logging.
            JSONObject obj = mObj.getJSONObject(groupName);

            if (obj.has(subGroupName)) {
                obj = obj.getJSONObject(subGroupName);

                if (obj.has(fieldName)) {
                    b = obj.getBoolean(fieldName);
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return b;
    }

    protected boolean hasValue(String groupName, String subGroupName, String fieldName) {
        try {
            // A missing outer group throws, is logged, and gives false, whereas missing inner
            // levels give false quietly.
            JSONObject obj = mObj.getJSONObject(groupName);

            if (obj.has(subGroupName)) {
                obj = obj.getJSONObject(subGroupName);

                if (obj.has(fieldName)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return false;
    }

    protected JSONArray getOrCreateChildArray(String arrayName) {
        JSONArray jsonArray = null;

        try {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // is replaced by a new empty array. A key holding a non-array is logged and null is
            // returned.
            if (mObj.isNull(arrayName)) {
                jsonArray = new JSONArray();
                mObj.put(arrayName, jsonArray);
            } else {
                jsonArray = mObj.getJSONArray(arrayName);
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return jsonArray;
    }

    /**
     * A missing group is created. A group or array of another type makes the JSONException be
     * logged and null be returned.
     */
    protected JSONArray getOrCreateChildArray(String groupName, String arrayName) {
        JSONArray jsonArray = null;

        try {
            JSONObject obj = getOrCreateGroup(groupName);

            // Unlike the single-argument overload this checks has, so a key holding JSON null is
            // sent to getJSONArray, which throws, and null is returned.
            if (obj.has(arrayName)) {
                jsonArray = obj.getJSONArray(arrayName);
            } else {
                jsonArray = new JSONArray();
                obj.put(arrayName, jsonArray);
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return jsonArray;
    }

    protected void addChildToArray(String rootObject, String arrayName, OldModel child) {
        markChanged();
        // Only the child's id string is appended, not its JSON; belongsInParentArray checks arrays
        // of this kind.
        JSONArray childIds = getOrCreateChildArray(rootObject, arrayName);
        childIds.put(child.getId());
    }

    protected void clearChildArray(String rootObject, String arrayName) {
        markChanged();
        try {
            // The root object must already exist; if it does not, the exception is logged and no
            // array is created.
            JSONObject root = mObj.getJSONObject(rootObject);
            root.put(arrayName, new JSONArray());
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void clearChildArray(String arrayName) {
        markChanged();
        try {
            JSONArray child = new JSONArray();
            // Any existing value under arrayName is replaced by an empty array.
            mObj.put(arrayName, child);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    @SuppressWarnings("unchecked")
    protected List<OldModel> getChildren(String arrayName, Class<? extends OldModel> type) {
        // A new list of wrappers is built on each call. Each wrapper holds the element object from
        // the array itself, so setters on a child change this model's JSON.
        List<OldModel> children = new ArrayList<OldModel>();

        JSONObject child;
        JSONArray jsonArray;
        // Reading creates an empty array under arrayName when it is missing, and this does not
        // mark the model changed.
        jsonArray = getOrCreateChildArray(arrayName);
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                // Each element is handled on its own, and one that fails is logged and skipped.
                // List positions can then differ from array positions: if element 1 of 3 fails,
                // element 2 ends up at list index 1.
                child = (JSONObject) jsonArray.get(i);
                children
                        .add(type.getConstructor(OldModel.class, JSONObject.class).newInstance(this,
                                child));
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem retrieving children", e);
            } catch (SecurityException e) {
                LogUtils.log(LOG_TAG, "problem retrieving children", e);
            } catch (NoSuchMethodException e) {
                LogUtils.log(LOG_TAG, "problem retrieving children", e);
            } catch (InstantiationException e) {
                LogUtils.log(LOG_TAG, "problem retrieving children", e);
            } catch (IllegalAccessException e) {
                LogUtils.log(LOG_TAG, "problem retrieving children", e);
            } catch (InvocationTargetException e) {
                LogUtils.log(LOG_TAG, "problem retrieving children", e);
            }
        }

        return children;
    }

    @SuppressWarnings("unchecked")
    protected Map<String, OldModel> getChildMap(String groupName,
            Class<? extends OldModel> childClass, String keyName) {
        Map<String, OldModel> children = new HashMap<String, OldModel>();

        JSONObject child;
        JSONObject group;

        try {
            // A missing group is created empty, so reading an absent map adds that group to the
            // JSON.
            group = getOrCreateGroup(groupName);
            Iterator<String> keys = group.keys();

            String currentKey;

            while (keys.hasNext()) {
                currentKey = keys.next();

                Object o = group.get(currentKey);

                // Only values of exactly JSONObject class are used directly. Any other value, such
                // as [1,2], is wrapped as {"array":[1,2]}.
                if (o.getClass().equals(JSONObject.class)) {
                    child = (JSONObject) o;
                } else {
                    child = new JSONObject();
                    child.put(ARRAY, o);
                }

                // The entry's key is written into the child object under keyName. For an object
                // value this changes the stored JSON itself, without marking the model changed.
                child.put(keyName, currentKey);
                children.put(currentKey,
                        childClass.getConstructor(OldModel.class, JSONObject.class).newInstance(
                                this, child));
            }
        } catch (JSONException e) {
            // One failure anywhere stops the loop, so the map keeps only the entries built before
            // it.
            LogUtils.log(LOG_TAG, "problem retrieving children", e);
        } catch (SecurityException e) {
            LogUtils.log(LOG_TAG, "problem retrieving children", e);
        } catch (NoSuchMethodException e) {
            LogUtils.log(LOG_TAG, "problem retrieving children", e);
        } catch (InstantiationException e) {
            LogUtils.log(LOG_TAG, "problem retrieving children", e);
        } catch (IllegalAccessException e) {
            LogUtils.log(LOG_TAG, "problem retrieving children", e);
        } catch (InvocationTargetException e) {
            LogUtils.log(LOG_TAG, "problem retrieving children", e);
        }

        return children;
    }

    /**
     * Retrieves the child at index location pos
     * 
     * @return child at given position
     */
    protected OldModel getChild(String arr_name, Class<? extends OldModel> type, int pos) {
        // Positions count successfully built children, and a position outside that list throws
        // IndexOutOfBoundsException.
        return getChildren(arr_name, type).get(pos);
    }

    @SuppressWarnings("unchecked")
    protected OldModel getChild(String arr_name, Class<? extends OldModel> type, String id) {
        // Rebuilds every child, then returns the first whose id equals the given id, or null. Each
        // child needs an id, because getId is called on it before the comparison.
        List<OldModel> children = getChildren(arr_name, type);

        for (OldModel m : children) {
            if (m.getId().equals(id)) {
                return m;
            }
        }
        return null;
    }

    protected OldModel getModel(String fieldName, Class<? extends OldModel> type) {
        try {
            // The field must hold an object; if it is missing or of another type, the error is
            // logged and null is returned. The new model wraps the stored object itself.
            JSONObject object = mObj.getJSONObject(fieldName);
            return type.getConstructor(OldModel.class, JSONObject.class).newInstance(this, object);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        } catch (SecurityException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        } catch (NoSuchMethodException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        } catch (IllegalArgumentException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        } catch (InstantiationException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        } catch (IllegalAccessException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        } catch (InvocationTargetException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return null;
    }

    protected void addModel(String fieldName, OldModel model) {
        markChanged();
        try {
            if (model != null) {
                // Stores the model's live JSON object. Passing null to put removes the field from
                // the JSON.
                mObj.put(fieldName, model.getJSONObject());
            } else {
                mObj.put(fieldName, null);
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem creating JSON", e);
        }
    }

    protected void set(String fieldName, int fieldValue) {
        markChanged();
        try {
            mObj.put(fieldName, fieldValue);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void set(String fieldName, String fieldValue) {
        markChanged();
        try {
            // With org.json, a null value removes the key rather than storing JSON null.
            mObj.put(fieldName, fieldValue);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void set(String fieldName, boolean fieldValue) {
        markChanged();
        try {
            mObj.put(fieldName, fieldValue);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void addChild(String arr_name, OldModel child) {
        // Appends the child's whole JSON object, unlike addChildToArray, which appends only the
        // id.
        addChild(arr_name, child.getJSONObject());
    }

    protected void addChild(String arr_name, JSONObject obj) {
        markChanged();
        // Creates the array when it is missing, then appends to its end.
        JSONArray childIds = getOrCreateChildArray(arr_name);
        childIds.put(obj);
    }

    protected void addChild(String arr_name, OldModel child, int pos) {
        markChanged();
        JSONArray childIds = getOrCreateChildArray(arr_name);
        int currentLength = childIds.length();
        // A position at or past the end appends. This includes position 0 on an empty array, which
        // is how addChildAtStart handles an empty list.
        if (pos >= currentLength) {
            addChild(arr_name, child);
            return;
        }
        // copy this into a new array and make sure the position is right
        try {
            // JSONArray has no insert, so the array is rebuilt. For [A,B,C] and pos 1 this gives
            // [A,X,B,C], and the new array replaces the old one under arr_name.
            JSONArray newChildIds = new JSONArray();

            // add before insert point
            for (int i = 0; i < pos; i++) {
                newChildIds.put(childIds.opt(i));
            }

            // add new child
            newChildIds.put(child.getJSONObject());

            // add after insert point
            for (int i = pos; i < currentLength; i++) {
                newChildIds.put(childIds.opt(i));
            }

            // Now store the new array.
            mObj.put(arr_name, newChildIds);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void addChildAtStart(String arr_name, OldModel child) {
        // Inserts before all existing children, or appends when the array is empty.
        addChild(arr_name, child, 0);
    }

    protected void addChild(String group, String key, OldModel child) {
        markChanged();
        try {
            JSONObject groupObj = getOrCreateGroup(group);
            // Stores the child under key inside the group, the keyed form that getChildMap reads
            // back.
            groupObj.put(key, child.getJSONObject());
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void removeChild(String arr_name, String key) {
        try {
            // Treats arr_name as an object keyed by child, matching addChild(group, key, child).
            // This overload does not mark the model changed.
            JSONObject group = mObj.getJSONObject(arr_name);
            group.remove(key);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void removeChild(String arr_name, OldModel child) {
        markChanged();
        try {
            JSONObject obj;
            JSONArray oldJson = getOrCreateChildArray(arr_name);
            JSONArray jsonArray = new JSONArray();

            // Keeps every element whose id field differs from the child's id, so duplicate entries
            // are all removed. Each element must be an object that has the id field.
            for (int i = 0; i < oldJson.length(); ++i) {
                obj = oldJson.getJSONObject(i);
                if (!(obj.get(child.getIdFieldName()).equals(child.getId()))) {
                    jsonArray.put(oldJson.get(i));
                }
            }
            // The new array is stored only after the loop completes; if any element throws, the
            // original array is kept unchanged.
            mObj.put(arr_name, jsonArray);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void removeChild(String arr_name, int pos) {
        markChanged();
        try {
            Object obj;
            JSONArray oldJson = getOrCreateChildArray(arr_name);
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < oldJson.length(); ++i) {
                // A position outside the array removes nothing, although the array is still
                // rebuilt and stored.
                if (i != pos) {
                    obj = oldJson.get(i);
                    jsonArray.put(obj);
                }
            }
            mObj.put(arr_name, jsonArray);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void clearChildren(String arr_name) {
        try {
            // Has the same effect on the JSON as clearChildArray(arrayName), but does not mark the
            // model changed.
            mObj.put(arr_name, new JSONArray());
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * Names the JSON field that holds this model's id; getId, setId, setRandomId, getIdJSONObject
     * and removeChild all read it.
     */
    protected abstract String getIdFieldName();

    public static interface UUIDGenerator {
        UUID getUUID();
    }

    /**
     * A shared, replaceable source of ids; assigning a new generator changes the ids that
     * setRandomId produces for every model.
     */
    public static UUIDGenerator UUID_GENERATOR = new UUIDGenerator() {
        public UUID getUUID() {
            return UUID.randomUUID();
        }
    };

    public boolean belongsInParentArray(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                // Compares each element's string value with this model's id. An element that
                // cannot be read is logged and skipped, and the search goes on.
                if (array.getString(i).equals(getId())) {
                    return true;
                }
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }
        return false;
    }

    public void markChanged() {
        // Only records that a mutator ran; it does not compare the old and new values.
        mFieldChanged = true;
    }

    public void clearChanged() {
        // Callers reset the flag after handling a change; nothing in this class clears it.
        mFieldChanged = false;
    }

    public boolean fieldChanged() {
        return mFieldChanged;
    }

}
