/*
 * Wraps a JSON object tree as the backing store of a data model, with typed getters and setters
 * that address values by chains of keys, array indices and nested groups. Subclasses name their id
 * key through getIdFieldName, and the id helpers read and write under that key. Reads catch JSON
 * errors, log them and return a fallback such as null, -1 or false. Most writes set a changed flag
 * first and create missing groups and arrays along the way. Nested objects become child models
 * through reflection, and children built from nested objects wrap those same instances, so edits
 * made through a child show up in this tree.
 */
package com.cyrazo.android.model;

import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.Time;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.lang.reflect.Constructor;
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

public abstract class Model
{
    private static final String LOG_TAG = "Model";

    public static final String NULL_UUID = "00000000-0000-0000-0000-000000000000";

    public interface UUIDGenerator {
        UUID getUUID();
    };

    /**
     * Because this field is non-final and static, replacing it changes the ids of every Model
     * created afterwards through the no-argument constructor or setRandomId.
     */
    public static UUIDGenerator UUID_GENERATOR = new UUIDGenerator() {
        @Override
        public UUID getUUID() {
            return UUID.randomUUID();
        }
    };

    /**
     * Key under which getChildMap stores a group entry whose value is not a JSON object, so that
     * the entry can still be wrapped as a child model.
     */
    static protected final String ARRAY = "array";

    /**
     * Model that can hold a reference to an enclosing model. Only the constructors that take a
     * parent set it; the others leave it null until setParent is called.
     */
    abstract static class Child extends Model {
        /**
         * Reflective child creation in getChildren, getChildMap and getModel looks up a public
         * (Model, JSONObject) constructor, so concrete subclasses must declare one that forwards
         * here.
         */
        protected Child(Model parent, JSONObject obj) {
            super(obj);
            setParent(parent);
        }

        protected Child(JSONObject obj) {
            super(obj);
        }

        protected Child(Model parent) {
            setParent(parent);
        }

        protected Child(String jsonString) {
            super(jsonString);
        }

        protected Child() {

        }

        /**
         * Dereferences the parent, so a parent must have been set first, either through a
         * constructor or through setParent.
         */
        public String getParentId() {
            return mParent.getId();
        }

        public Model getParent() {
            return mParent;
        }

        public void setParent(Model parent) {
            mParent = parent;
        }

        private Model mParent;
    }

    protected abstract String getIdFieldName();

    /**
     * Returns null when the id key is absent, which happens for models built from JSON that has no
     * id.
     */
    public String getId() {
        return getString(getIdFieldName());
    }

    /**
     * Overwrites any existing id with a fresh one from UUID_GENERATOR and marks the model changed,
     * because the write goes through set.
     */
    public void setRandomId() {
        set(getIdFieldName(), UUID_GENERATOR.getUUID().toString());
    }

    protected void setId(String id) {
        set(getIdFieldName(), id);
    }

    public boolean hasValue(String key) {
        return mObj.has(key);
    }

    /**
     * Returns false both when key is missing and when its value is not a JSON object; in the
     * second case the getJSONObject exception is swallowed without logging.
     */
    public boolean hasValue(String key, String innerKey) {
        if (mObj.has(key)) {
            try {
                return (mObj.getJSONObject(key).has(innerKey));
            } catch (JSONException e) {
            }
        }

        return false;
    }

    public String toString() {
        return getId();
    }

    /**
     * A parse failure is logged and not rethrown, and mObj is left unassigned.
     */
    protected Model(String jsonString) {
        try {
            mObj = new JSONObject(jsonString);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * Keeps the caller's JSONObject by reference, so later writes also change the caller's object.
     * No id is generated here.
     */
    protected Model(JSONObject obj) {
        mObj = obj;

    }

    /**
     * Calls the abstract getIdFieldName while the subclass is still being constructed, so the
     * subclass must return its key without relying on its own instance fields, which are not yet
     * initialised at that point.
     */
    protected Model() {
        mObj = new JSONObject();
        setRandomId();
    }

    /**
     * For any non-null mObj the instanceof test holds, so serialisation goes through the New Relic
     * instrumentation wrapper.
     */
    public String getJSONString() {
        return (mObj instanceof JSONObject) ? JSONObjectInstrumentation.toString((JSONObject) mObj) : mObj.toString();
    }

    public JSONObject getJSONObject() {
        return mObj;
    }

    /**
     * Builds a fresh object that holds only the id pair, keyed by getIdFieldName. The backing tree
     * is not touched.
     */
    public JSONObject getIdJSONObject() {
        JSONObject idObject = new JSONObject();

        try {
            idObject.put(getIdFieldName(), getId());

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }

        return idObject;
    }


    /**
     * Checks has first, so a missing key returns null without logging. Only a failing conversion
     * is logged.
     */
    protected String getString(String field) {
        if (mObj.has(field)) {
            try {
                return mObj.getString(field);
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }
        return null;
    }

    /**
     * Returns null when either level is missing. If the first-level value is not an object, the
     * exception is logged and null is returned.
     */
    protected String getString(String field, String field2) {
        if (mObj.has(field)) {
            try {
                JSONObject subObj = mObj.getJSONObject(field);
                if (subObj.has(field2)) {
                    return subObj.getString(field2);
                }
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }
        return null;
    }

    /**
     * Unlike the one- and two-key forms, this form does not check the first key with has; a
     * missing first level throws inside getJSONObject, and the exception is logged before null is
     * returned.
     */
    protected String getString(String field, String field2, String field3) {
        try {
            JSONObject subObj = mObj.getJSONObject(field);
            if (subObj.has(field2)) {
                subObj = subObj.getJSONObject(field2);
                if (subObj.has(field3)) {
                    return subObj.getString(field3);
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }

        return null;
    }

    /**
     * Walks every key but the last as a nested object and reads the last as a string. For example,
     * {"a","b","c"} reads mObj.a.b.c. An empty path, or a missing key at any step, gives null.
     */
    protected String getString(String[] path) {
        try {
            if (path.length == 0) {
                return null;
            }

            JSONObject obj = mObj;
            int i;
            // When the loop ends, i holds path.length-1, which indexes the leaf key used below.
            for (i = 0; i < path.length-1; i++) {
                if (obj.has(path[i])) {
                    obj = obj.getJSONObject(path[i]);
                }
                else {
                    return null;
                }
            }

            return obj.has(path[i]) ? obj.getString(path[i]) : null;

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }

        return null;
    }

    /**
     * Same walk as the three-key form, one level deeper. A missing first level is again reported
     * only through the logged exception.
     */
    protected String getString(String field, String field2, String field3, String field4) {
        try {
            JSONObject subObj = mObj.getJSONObject(field);
            if (subObj.has(field2)) {
                subObj = subObj.getJSONObject(field2);
                if (subObj.has(field3)) {
                    subObj = subObj.getJSONObject(field3);
                    if (subObj.has(field4)) {
                        return subObj.getString(field4);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }

        return null;
    }

    /**
     * The changed flag is set before the write is attempted, so it stays set even when the write
     * fails.
     */
    protected void set(String field, String field2, String value) {
        markChanged();
        try {
            JSONObject subObj = getOrCreateGroup(field);
            subObj.put(field2, value);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * Reads the stored text and builds a Time from it. The setters below write getStorableString,
     * which keeps reads and writes in the same format.
     */
    protected Time getTime(String field) {
        try {
            if (mObj.has(field)) {
                return new Time(mObj.getString(field));
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return null;
    }

    /**
     * A missing first-level group is logged and gives null, because no has check comes before
     * getJSONObject.
     */
    protected Time getTime(String field, String field2) {
        try {
            JSONObject subObj = mObj.getJSONObject(field);
            if (subObj.has(field2)) {
                return new Time(subObj.getString(field2));
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }

        return null;
    }

    /**
     * Creates the group when it is absent and stores the Time in its storable string form.
     */
    protected void set(String field, String field2, Time value) {
        markChanged();
        try {
            JSONObject subObj = getOrCreateGroup(field);
            subObj.put(field2, value.getStorableString());

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void set(String field, Time value) {
        markChanged();
        try {
            mObj.put(field, value.getStorableString());

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void set(String field, String field2, int value) {
        markChanged();
        try {
            JSONObject subObj = getOrCreateGroup(field);
            subObj.put(field2, value);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * Converts the Date with the same DateFormats year-month formatter that getDate parses with,
     * then delegates to the string setter, which marks the model changed again.
     */
    protected void set(String field, String field2, Date value) {
        markChanged();
        set(field, field2, DateFormats.yearMonthToString(value));
    }

    /**
     * Returns the nested object at field and creates an empty one when the key is absent. If the
     * key holds a non-object value, getJSONObject throws, and the calling setter logs the
     * exception.
     */
    private JSONObject getOrCreateGroup(String field) throws JSONException {
        JSONObject subObj;

        if (mObj.has(field)) {
            subObj = mObj.getJSONObject(field);
        }
        else {
            subObj = new JSONObject();
            mObj.put(field, subObj);
        }

        return subObj;
    }

    /**
     * Passes the raw string straight to the parser, including null when the field is missing. The
     * two-key form below checks for null first.
     */
    protected Date getDate(String field) {
        return DateFormats.yearMonthFromString(getString(field));
    }

    protected Date getDate(String field, String field2) {
        String dateStr = getString(field, field2);
        return (dateStr != null) ? DateFormats.yearMonthFromString(dateStr) : null;
    }

    /**
     * Reads mObj.field.field2[index].field3.field4 as a year-month date. An index at or beyond the
     * array length, or any missing key, returns null.
     */
    protected Date getDate(String field, String field2, int index, String field3, String field4) {
        if (mObj.has(field)) {
            try {
                JSONObject subObj = mObj.getJSONObject(field);
                if (subObj.has(field2)) {
                    JSONArray array = subObj.getJSONArray(field2);
                    if (array.length() > index) {
                        subObj = array.getJSONObject(index);
                        if (subObj.has(field3)) {
                            subObj = subObj.getJSONObject(field3);

                            if (subObj.has(field4)) {
                                return DateFormats.yearMonthFromString(subObj.getString(field4));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }

        return null;
    }

    protected void set(String field, Date value) {
        markChanged();
        set(field, DateFormats.yearMonthToString(value));
    }

    /**
     * Stores the text unchanged, so the caller must already have it in the format getDate expects.
     */
    protected void setDate(String field, String value) {
        set(field, value);
    }

    /**
     * Writes with the date-time formatter that has a T separator, which is the format getDateTime
     * parses.
     */
    protected void setDateTime(String field, Date value) {
        set(field, DateFormats.yearMonthTimeWithTToString(value));
    }

    /**
     * A missing field gives a null string. Any NullPointerException raised while parsing it is
     * caught and logged, and null is returned.
     */
    protected Date getDateTime(String field) {
        String str = getString(field);
        try {
            return DateFormats.yearMonthTimeWithTFromString(str);
        } catch (NullPointerException npe) {
            LogUtils.log(LOG_TAG, "null date", npe);
            return null;
        }
    }

    /**
     * Joins the two parts with "T" so that the combined string matches the single date-time format
     * used by setDateTime and getDateTime.
     */
    protected Date getDateTime(String date, String time) {
        return DateFormats.yearMonthTimeWithTFromString(date + "T" + time);
    }

    /**
     * Returns -1 for a missing key and for a failed conversion, so a stored -1 cannot be told
     * apart from an absent value.
     */
    protected int getInt(String field) {
        if (mObj.has(field)) {
            try {
                return mObj.getInt(field);
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }

        return -1;
    }

    protected int getInt(String field, String field2) {
        if (mObj.has(field)) {
            try {
                JSONObject subObj = mObj.getJSONObject(field);
                if (subObj.has(field2)) {
                    return subObj.getInt(field2);
                }
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }
        return -1;
    }

    /**
     * As with the other three-key getters, a missing first level is caught as an exception and
     * logged, and the result is -1.
     */
    protected int getInt(String field, String field2, String field3) {
        try {
            JSONObject subObj = mObj.getJSONObject(field);
            if (subObj.has(field2)) {
                subObj = subObj.getJSONObject(field2);
                if (subObj.has(field3)) {
                    return subObj.getInt(field3);
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }

        return -1;
    }

    /**
     * Reads mObj.field.field2[index].field3 as an int. It shares the -1 fallback with the other
     * int getters.
     */
    protected int getInt(String field, String field2, int index, String field3) {
        if (mObj.has(field)) {
            try {
                JSONObject subObj = mObj.getJSONObject(field);

                if (subObj.has(field2)) {
                    JSONArray array = subObj.getJSONArray(field2);
                    if (array.length() > index) {
                        subObj = array.getJSONObject(index);
                        if (subObj.has(field3)) {
                            return subObj.getInt(field3);
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }
        return -1;
    }

    /**
     * Shared lookup for the element at mObj.field.field2[index]. It returns null when any key is
     * missing or index is at or beyond the array length.
     */
    private JSONObject getJSONObject(String field, String field2, int index) {
        if (mObj.has(field)) {
            try {
                JSONObject subObj = mObj.getJSONObject(field);

                if (subObj.has(field2)) {
                    JSONArray array = subObj.getJSONArray(field2);
                    if (array.length() > index) {
                        return array.getJSONObject(index);
                    }
                }
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }

        return null;
    }

    protected String getString(String field, String field2, int index, String field3) {
        JSONObject obj;

        if ((obj = getJSONObject(field, field2, index)) != null) {
            if (obj.has(field3)) {
                try {
                    return obj.getString(field3);
                } catch (JSONException e) {
                    LogUtils.log(LOG_TAG, "problem with JSON", e);
                }
            }
        }

        return null;
    }

    /**
     * A null field makes the lookup start at the root object and ignore field2 and index. For
     * example, getStringArray(null, null, 0, "tags") reads mObj.tags.
     */
    private JSONArray getJSONArray(String field, String field2, int index, String field3) {
        JSONObject obj;

        if (field == null) {
            obj = mObj;
        }
        else {
            obj = getJSONObject(field, field2, index);
        }

        if (obj != null) {
            if (obj.has(field3)) {
                try {
                    JSONArray array = obj.getJSONArray(field3);
                    return array;

                } catch (JSONException e) {
                    LogUtils.log(LOG_TAG, "problem with JSON", e);
                }
            }
        }

        return null;
    }

    /**
     * If any single element is not an object, the whole result is null rather than a partial
     * array.
     */
    protected JSONObject[] getObjectArray(String field, String field2, int index, String field3) {
        JSONArray array = getJSONArray(field, field2, index, field3);
        if (array != null) {
            try {
                JSONObject[] strArray = new JSONObject[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    strArray[i] = array.getJSONObject(i);
                }
                return strArray;

            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }

        return null;
    }

    /**
     * A conversion failure on any element discards the whole array and returns null.
     */
    protected String[] getStringArray(String field, String field2, int index, String field3) {
        JSONArray array = getJSONArray(field, field2, index, field3);
        if (array != null) {
            try {
                String[] strArray = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    strArray[i] = array.getString(i);
                }
                return strArray;

            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }

        return null;
    }

    /**
     * A value under field that is not an array throws, and the exception is logged before null is
     * returned.
     */
    protected String[] getStringArray(String field) {
        try {
            if (mObj.has(field)) {
                JSONArray array = mObj.getJSONArray(field);

                if (array != null) {
                    String[] strArray = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        strArray[i] = array.getString(i);
                    }
                    return strArray;
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }

        return null;
    }

    /**
     * Removing the key first forces getOrCreateChildArray to make a new array, so the old entries
     * are replaced, not appended to. A null input leaves an empty array stored.
     */
    protected void setStringArray(String field, String[] array) {
        markChanged();
        mObj.remove(field);
        JSONArray obj = getOrCreateChildArray(field);

        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                obj.put(array[i]);
            }
        }
    }

    /**
     * Follows the same replace-then-fill order as setStringArray. Elements are put as they are, so
     * their JSON form depends on how JSONArray.put treats each type.
     */
    protected void setObjectArray(String field, Object[] array) {
        markChanged();
        mObj.remove(field);
        JSONArray obj = getOrCreateChildArray(field);

        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                obj.put(array[i]);
            }
        }
    }

    /**
     * A conversion failure on any element makes the result null.
     */
    protected int[] getIntArray(String field, String field2, int index, String field3) {
        JSONArray array = getJSONArray(field, field2, index, field3);
        if (array != null) {
            try {
                int[] intArray = new int[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    intArray[i] = array.getInt(i);
                }
                return intArray;

            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }

        return null;
    }

    /**
     * A missing group is logged, and the model is still marked changed.
     */
    protected void clearField(String field, String field2) {
        markChanged();
        try {
            JSONObject subObj = mObj.getJSONObject(field);
            subObj.remove(field2);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void clearField(String field) {
        markChanged();
        mObj.remove(field);
    }

    /**
     * Creates both mObj.field and mObj.field.field2 when they are absent, then stores the int
     * under field3.
     */
    protected void set(String field, String field2, String field3, int value) {
        markChanged();
        try {
            JSONObject subObj = getOrCreateGroup(field);

            if (!subObj.has(field2)) {
                subObj.put(field2, new JSONObject());
            }

            subObj = subObj.getJSONObject(field2);
            subObj.put(field3, value);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * Pads the field2 array with empty objects until index exists. For example, index 2 on an
     * empty array appends three objects and writes into the third. A missing field3 object is
     * created before field4 is stored.
     */
    protected void set(String field, String field2, int index, String field3, String field4, String value) {
        markChanged();
        try {
            JSONObject subObj = getOrCreateGroup(field);

            if (!subObj.has(field2)) {
                subObj.put(field2, new JSONArray());
            }

            JSONArray array = subObj.getJSONArray(field2);

            while (array.length() <= index) {
                array.put(new JSONObject());
            }

            subObj = array.getJSONObject(index);

            if (subObj.has(field3)) {
                subObj = subObj.getJSONObject(field3);
            }
            else {
                JSONObject newobj = new JSONObject();
                subObj.put(field3, newobj);
                subObj = newobj;
            }

            subObj.put(field4, value);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * A null field writes at the root, matching the null-field rule of getJSONArray, so the two
     * stay symmetric for root-level arrays.
     */
    private void set(String field, String field2, int index, String field3, Object value) {
        markChanged();
        try {
            JSONObject subObj = mObj;

            if (field != null) {
                subObj = getOrCreateGroup(field);
            }

            if (!subObj.has(field2)) {
                subObj.put(field2, new JSONArray());
            }

            JSONArray array = subObj.getJSONArray(field2);

            // Padding makes any non-negative index writable. Existing entries before index are
            // kept.
            while (array.length() <= index) {
                array.put(new JSONObject());
            }

            subObj = array.getJSONObject(index);
            subObj.put(field3, value);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * The Integer cast selects the private Object overload. Without it, this call would resolve to
     * this same method and recurse without end.
     */
    protected void set(String field, String field2, int index, String field3, int value) {
        set(field, field2, index, field3, (Integer)value);
    }

    /**
     * A null array is stored as an empty JSON array, not as a missing value.
     */
    protected void set(String field, String field2, int index, String field3, String[] value) {
        markChanged();
        JSONArray array = new JSONArray();
        if (value != null) {
            for (String element : value) {
                array.put(element);
            }
        }

        set(field, field2, index, field3, array);
    }

    /**
     * The ints are copied into a new JSONArray, which is then stored through the Object overload.
     */
    protected void set(String field, String field2, int index, String field3, int[] value) {
        markChanged();
        JSONArray array = new JSONArray();
        if (value != null) {
            for (int element : value) {
                array.put(element);
            }
        }

        set(field, field2, index, field3, array);
    }

    /**
     * The Object cast is needed so that overload resolution picks the private Object version
     * instead of this method itself.
     */
    protected void set(String field, String field2, int index, String field3, String value) {
        set(field, field2, index, field3, (Object)value);
    }

    protected boolean getBoolean(String field) {
        return getBoolean(field, false);
    }

    /**
     * Returns the default when the key is absent, when it holds JSON null, and when the value
     * cannot be read as a boolean; only the last case is logged.
     */
    protected boolean getBoolean(String field, boolean defaultValue) {
        if (!mObj.has(field)) {
            return defaultValue;
        }

        try {
            if (JSONObject.NULL.equals(mObj.get(field))) {
                return defaultValue;
            }
            return mObj.getBoolean(field);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }

        return defaultValue;
    }

    /**
     * Returns false for a missing field2, but a missing first-level group reaches the catch block
     * and is logged.
     */
    protected boolean getBoolean(String field, String field2) {
        try {
            JSONObject subObj = mObj.getJSONObject(field);
            return (subObj.has(field2)) ? subObj.getBoolean(field2) : false;
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }

        return false;
    }

    protected boolean getBoolean(String field, String field2, String field3) {
        try {
            JSONObject subObj = mObj.getJSONObject(field);
            if (subObj.has(field2)) {
                subObj = subObj.getJSONObject(field2);
                if (subObj.has(field3)) {
                    return subObj.getBoolean(field3);
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }

        return false;
    }

    /**
     * Returns true only when the full three-level path exists. Each intermediate level must be an
     * object.
     */
    protected boolean hasValue(String field, String field2, String field3) {
        try {
            JSONObject subObj = mObj.getJSONObject(field);
            if (subObj.has(field2)) {
                subObj = subObj.getJSONObject(field2);
                if (subObj.has(field3)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }

        return false;
    }

    /**
     * isNull is true for both a missing key and a JSON null, so either one is replaced by a new
     * empty array stored in the tree. A non-array value is logged, and the method returns null.
     */
    protected JSONArray getOrCreateChildArray(String field) {
        try {
            if (!mObj.isNull(field)) {
                return mObj.getJSONArray(field);
            }
            else {
                JSONArray array = new JSONArray();
                mObj.put(field, array);
                return array;
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }

        return null;
    }

    protected JSONArray getOrCreateChildArray(String field, String field2) {
        try {
            // A missing parent group is created, as the one-argument form creates a missing array.
            JSONObject subObj = getOrCreateGroup(field);

            if (subObj.has(field2)) {
                return subObj.getJSONArray(field2);
            } else {
                JSONArray array = new JSONArray();
                subObj.put(field2, array);
                return array;
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }

        return null;
    }

    /**
     * Appends only the child's id string, not its JSON, which builds the kind of id array that
     * belongsInParentArray checks.
     */
    protected void addChildToArray(String field, String field2, Model obj) {
        markChanged();
        JSONArray array = getOrCreateChildArray(field, field2);
        array.put(obj.getId());
    }

    /**
     * Requires the group at field to exist; if it is missing, the exception is logged and nothing
     * is stored.
     */
    protected void clearChildArray(String field, String field2) {
        markChanged();
        try {
            JSONObject subObj = mObj.getJSONObject(field);
            subObj.put(field2, (JSONArray)new JSONArray());

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void clearChildArray(String field) {
        markChanged();
        try {
            mObj.put(field, (JSONArray)new JSONArray());

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * Any missing array is created and stored in the tree as a side effect. Each element is
     * wrapped reflectively through a public (Model, JSONObject) constructor of childClass, with
     * this model as parent. An element that fails is logged and skipped, so the list can be
     * shorter than the array.
     */
    protected List<Model> getChildren(String field, Class<? extends Model> childClass) {
        JSONArray array = getOrCreateChildArray(field);
        List<Model> children = new ArrayList<Model>();

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = (JSONObject)array.get(i);
                Constructor<? extends Model> ctor = childClass.getConstructor(Model.class, JSONObject.class);
                children.add(ctor.newInstance(Model.this, obj));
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

    /**
     * Builds one child per key of the group at field, keyed by the group key, and writes that key
     * into each child's JSON under the id name. For example, with id "code", the group
     * {"x":{...},"y":[1,2]} gives x from its own object and y from {"array":[1,2],"code":"y"}.
     */
    protected Map<String, Model> getChildMap(String field, Class<? extends Model> childClass, String id) {
        Map<String, Model> map = new HashMap<String, Model>();

        try {
            JSONObject subObj = getOrCreateGroup(field);
            Iterator<String> keys = subObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = subObj.get(key);

                // non-object values are wrapped under the ARRAY key
                JSONObject child = value.getClass().equals(JSONObject.class) ? (JSONObject)value : new JSONObject();

                if (!value.getClass().equals(JSONObject.class)) {
                    child.put(ARRAY, value);
                }

                // For an object value, this writes into the stored object itself, so the tree
                // gains the id entry.
                child.put(id, key);

                // A single try surrounds the whole loop, so the first failure ends it and the map
                // holds only the entries built before that point.
                Constructor<? extends Model> ctor = childClass.getConstructor(Model.class, JSONObject.class);
                map.put(key, ctor.newInstance(Model.this, child));
            }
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

        return map;
    }

    /**
     * Builds the whole child list and then indexes it, so an index out of range throws
     * IndexOutOfBoundsException instead of returning null.
     */
    protected Model getChild(String field, Class<? extends Model> childClass, int index) {
        List<Model> children = getChildren(field, childClass);

        return children.get(index);
    }

    /**
     * Linear scan over freshly built children. The first child whose id equals childId is
     * returned, and null is returned when none matches.
     */
    protected Model getChild(String field, Class<? extends Model> childClass, String childId) {
        List<Model> children = getChildren(field, childClass);

        for (Model child : children) {
            if (child.getId().equals(childId)) {
                return child;
            }
        }

        return null;
    }

    /**
     * Wraps the object at field as a model of modelClass with this model as parent. A missing key
     * or a reflection failure is logged, and null is returned.
     */
    protected Model getModel(String field, Class<? extends Model> modelClass) {
        try {
            JSONObject subObj = mObj.getJSONObject(field);
            Constructor<? extends Model> ctor = modelClass.getConstructor(Model.class, JSONObject.class);
            return ctor.newInstance(Model.this, subObj);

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

    /**
     * Stores the other model's object by reference, so later changes to either model show in both.
     * In org.json, putting null removes the key.
     */
    protected void addModel(String field, Model obj) {
        markChanged();
        try {
            if (obj != null) {
                mObj.put(field, obj.getJSONObject());
            }
            else {
                mObj.put(field, (JSONObject)null);
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem creating JSON", e);
        }
    }

    protected void set(String field, int value) {
        markChanged();
        try {
            mObj.put(field, value);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * In org.json, a null value removes the key instead of storing JSON null.
     */
    protected void set(String field, String value) {
        markChanged();
        try {
            mObj.put(field, value);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void set(String field, boolean value) {
        markChanged();
        try {
            mObj.put(field, value);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void addChild(String field, Model obj) {
        addChild(field, obj.getJSONObject());
    }

    /**
     * Appends to the array at field and creates the array if it is absent.
     */
    protected void addChild(String field, JSONObject obj) {
        markChanged();
        JSONArray array = getOrCreateChildArray(field);
        array.put(obj);
    }

    /**
     * Rebuilds the array with obj inserted before position index. For example, [a,b,c] with index
     * 1 becomes [a,obj,b,c]. An index at or beyond the length appends.
     */
    protected void addChild(String field, Model obj, int index) {
        markChanged();
        JSONArray orig = getOrCreateChildArray(field);
        int len = orig.length();
        if (index >= len) {
            addChild(field, obj);
            return;
        }
        try {
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < index; i++) {
                newArray.put(orig.opt(i));
            }
            newArray.put(obj.getJSONObject());
            for (int i = index; i < len; i++) {
                newArray.put(orig.opt(i));
            }
            // The rebuilt array replaces the original under field, so references to the old array
            // no longer reflect the contents.
            mObj.put(field, newArray);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void addChildAtStart(String field, Model obj) {
        addChild(field, obj, 0);
    }

    /**
     * Stores the child's object under field2 inside the group and replaces any existing value
     * there.
     */
    protected void addChild(String field, String field2, Model obj) {
        markChanged();
        try {
            JSONObject subObj = getOrCreateGroup(field);
            subObj.put(field2, obj.getJSONObject());

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * Removes field2 from the group at field. A missing group is logged.
     */
    protected void removeChild(String field, String field2) {
        try {
            JSONObject subObj = mObj.getJSONObject(field);
            subObj.remove(field2);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * Keeps only the entries whose id differs from obj's, so every entry with a matching id is
     * dropped. An entry without the id key throws, and because the new array is stored only at the
     * end, the original array is then left as it was.
     */
    protected void removeChild(String field, Model obj) {
        markChanged();
        try {
            JSONArray array = getOrCreateChildArray(field);
            JSONArray newArray = new JSONArray();

            for (int i = 0; i < array.length(); i++) {
                JSONObject comp = array.getJSONObject(i);
                if (!comp.get(obj.getIdFieldName()).equals(obj.getId())) {
                    newArray.put(array.get(i));
                }
            }

            mObj.put(field, newArray);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * An index outside the array copies every entry, so the stored array keeps the same contents.
     */
    protected void removeChild(String field, int index) {
        markChanged();
        try {
            JSONArray array = getOrCreateChildArray(field);
            JSONArray newArray = new JSONArray();

            for (int i = 0; i < array.length(); i++) {
                if (i != index) {
                    newArray.put(array.get(i));
                }
            }

            mObj.put(field, newArray);

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * Replaces the array at field with an empty one, whatever value it held before.
     */
    protected void clearChildren(String field) {
        try {
            mObj.put(field, new JSONArray());

        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    /**
     * Compares each entry's string form with this model's id. Entries that cannot be read as
     * strings are logged and skipped.
     */
    public boolean belongsInParentArray(JSONArray parentArray) {
        for (int i = 0; i < parentArray.length(); i++) {
            try {
                if (parentArray.getString(i).equals(getId())) {
                    return true;
                }
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }
        return false;
    }

    /**
     * Backing tree for every accessor. Child models and callers of getJSONObject can hold
     * references into it.
     */
    private JSONObject mObj;


    /**
     * Most setters call this before they attempt their write. Only clearChanged resets the flag.
     */
    public void markChanged() {
        mFieldChanged = true;
    }

    public void clearChanged() {
        mFieldChanged = false;
    }

    public boolean fieldChanged() {
        return mFieldChanged;
    }

    /**
     * Dirty flag. It starts false, and the no-argument constructor sets it through setRandomId.
     */
    private boolean mFieldChanged;
}
