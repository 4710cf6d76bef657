/*
 * Model wraps a single JSONObject as the storage for one record and gives subclasses typed getters
 * and setters over values at one to four levels of nested objects, and over arrays of objects.
 * Reads never throw JSON errors: they log them and fall back to null, -1, false or a caller's
 * default. Most writes create missing groups and arrays on the way, and most of them set a shared
 * changed flag that callers reset with clearChanged. Child models are built by reflection around
 * nested objects that stay part of the parent's JSON. Each subclass supplies the id field name,
 * and new records get a random UUID from a replaceable generator.
 */
package com.cyrazo.androidfree.model;

import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.Time;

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

public abstract class Model {
	/**
	 * Key under which getChildMap stores a map value that is not itself a JSON object, so that
	 * value can still be handed to a child constructor.
	 */
	protected static final String ARRAY = "array";

	private static final String LOG_TAG = "Model";

    /**
     * Backing tree for every accessor. Getters return nested objects from it by reference, so a
     * change made through one of them changes this model too.
     */
    private JSONObject mObj;

	/**
	 * Set by markChanged, which most mutators call before they write, even if the write then
	 * fails. It is reset only by clearChanged.
	 */
	private boolean mFieldChanged;

    public static final String NULL_UUID = "00000000-0000-0000-0000-000000000000";

    protected Model(JSONObject obj) {
        mObj = obj;
    }

	/**
	 * On a parse failure the exception is only logged and mObj is left unset.
	 */
	protected Model(String json) {
		try {
			mObj = new JSONObject(json);
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	public static interface UUIDGenerator {
		UUID getUUID();
	}

	/**
	 * The field is public and not final, so callers can swap in another generator, and every later
	 * setRandomId uses the replacement.
	 */
	public static UUIDGenerator UUID_GENERATOR = new UUIDGenerator() {
		@Override
		public UUID getUUID() {
			return UUID.randomUUID();
		}
	};

	/**
	 * The random id is written with set, so a model built this way reports fieldChanged() as true
	 * from the start.
	 */
	protected Model() {
		mObj = new JSONObject();
		setRandomId();
	}

    public String getId() {
        return getString(getIdFieldName());
    }

	/**
	 * Runs from the no-argument constructor, so a subclass's getIdFieldName runs before that
	 * subclass's own fields are initialised and must not depend on them.
	 */
	public void setRandomId() {
		set(getIdFieldName(), UUID_GENERATOR.getUUID().toString());
	}

	protected void setId(String id) {
		set(getIdFieldName(), id);
	}

    protected abstract String getIdFieldName();

    public boolean hasValue(String fieldName) {
        return mObj.has(fieldName);
    }

    /**
     * A group that exists but is not an object makes getJSONObject throw. That exception is
     * swallowed without logging, and the result is false.
     */
    public boolean hasValue(String group, String fieldName) {
        boolean result = false;
        try {
            if (mObj.has(group) && mObj.getJSONObject(group).has(fieldName)) {
                result = true;
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Returns the id, which is null if the id field was never set.
     */
    public String toString() {
        return getId();
    }

    public String getJSONString() {
        return mObj.toString();
    }

    /**
     * Returns the live backing object, not a copy. Changes made through it do not set the changed
     * flag.
     */
    public JSONObject getJSONObject() {
        return mObj;
    }

    /**
     * Builds a detached object that holds only the id, under the subclass's id field name, for
     * places that refer to this model without copying its data.
     */
    public JSONObject getIdJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(getIdFieldName(), getId());
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return obj;
    }

	/**
	 * Returns null when the field is absent, so a caller cannot tell a missing field from one that
	 * failed to read (the failure is logged).
	 */
	protected String getString(String fieldName) {
		String result = null;
		if (mObj.has(fieldName)) {
			try {
				result = mObj.getString(fieldName);
			} catch (JSONException e) {
				LogUtils.log(LOG_TAG, "problem with JSON", e);
			}
		}
		return result;
	}

	protected String getString(String group, String fieldName) {
		String result = null;
		if (mObj.has(group)) {
			try {
				JSONObject obj = mObj.getJSONObject(group);
				if (obj.has(fieldName)) {
					result = obj.getString(fieldName);
				}
			} catch (JSONException e) {
				LogUtils.log(LOG_TAG, "problem with JSON", e);
			}
		}
		return result;
	}

	/**
	 * Unlike the two-argument form, the outer group is not checked with has first. A missing outer
	 * group therefore throws inside the try, is logged, and gives null.
	 */
	protected String getString(String outerGroup, String group, String fieldName) {
		String result = null;
		try {
            JSONObject outer = mObj.getJSONObject(outerGroup);
            if (outer.has(group)) {
                JSONObject obj = outer.getJSONObject(group);
                if (obj.has(fieldName)) {
                    result = obj.getString(fieldName);
                }
            }
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
		return result;
	}

    /**
     * Walks one object level per element except the last, which names the string field. With
     * {"a","b","c"} it reads a, then a.b, then returns a.b.c. An empty array gives null. A missing
     * level returns null without logging, while a level that is not an object is logged.
     */
    protected String getString(String[] levels) {
        String value = null;
        try {
            if (levels.length != 0) {
                JSONObject currentJson = mObj;
                int currentLevel = 0;
                for (; currentLevel < levels.length - 1; currentLevel++) {
                    if (currentJson.has(levels[currentLevel])) {
                        currentJson = currentJson.getJSONObject(levels[currentLevel]);
                    } else {
                        return value;
                    }
                }
                if (currentJson.has(levels[currentLevel])) {
                    value = currentJson.getString(levels[currentLevel]);
                }
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
        return value;
    }

	/**
	 * Same walk as the array form, fixed at four levels. A missing superGroup is logged, because
	 * it is read without a has check.
	 */
	protected String getString(String superGroup, String outerGroup, String group, String fieldName) {
		String result = null;
		try {
			JSONObject superG = mObj.getJSONObject(superGroup);
			if (superG.has(outerGroup)) {
				JSONObject outer = superG.getJSONObject(outerGroup);
				if (outer.has(group)) {
					JSONObject obj = outer.getJSONObject(group);
					if (obj.has(fieldName)) {
						result = obj.getString(fieldName);
					}
				}
			}
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
		return result;
	}

	/**
	 * getOrCreateGroup adds the group when it is missing. If a key of that name holds a non-object
	 * value, the JSONException is logged and nothing is written.
	 */
	protected void set(String group, String fieldName, String value) {
		markChanged();
		try {
			JSONObject obj = getOrCreateGroup(group);
			obj.put(fieldName, value);
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	/**
	 * The stored text is handed to Time's string constructor. It is the form written by the Time
	 * setters through getStorableString.
	 */
	protected Time getTime(String fieldName) {
		Time result = null;
		try {
			if (mObj.has(fieldName)) {
				result = new Time(mObj.getString(fieldName));
			}
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
		return result;
	}

	/**
	 * A missing group is logged and gives null, because getJSONObject runs without a has check.
	 */
	protected Time getTime(String group, String fieldName) {
		Time result = null;
		try {
			JSONObject obj = mObj.getJSONObject(group);
			if (obj.has(fieldName)) {
				result = new Time(obj.getString(fieldName));
			}
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
		return result;
	}

	/**
	 * value must be non-null: its getStorableString() is called unguarded, and outside the try
	 * only JSONException is caught.
	 */
	protected void set(String group, String fieldName, Time value) {
		markChanged();
		try {
			JSONObject obj = getOrCreateGroup(group);
			obj.put(fieldName, value.getStorableString());
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}
	
	protected void set(String fieldName, Time value) {
		markChanged();
		try {
			mObj.put(fieldName, value.getStorableString());
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	protected void set(String group, String fieldName, int value) {
		markChanged();
		try {
			JSONObject obj = getOrCreateGroup(group);
			obj.put(fieldName, value);
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	/**
	 * The date is stored as text in the yearMonth format, so getDate must read it back with the
	 * matching yearMonthFromString.
	 */
	protected void set(String group, String fieldName, Date value) {
		markChanged();
		String dateStr = DateFormats.yearMonthToString(value);
		set(group, fieldName, dateStr);
	}

	/**
	 * Shared by the grouped setters. It returns the existing nested object, or attaches a new
	 * empty one, so later writes go into mObj itself and not into a copy.
	 */
	private JSONObject getOrCreateGroup(String group) throws JSONException {
		JSONObject obj;
		if (mObj.has(group)) {
			obj = mObj.getJSONObject(group);
		} else {
			obj = new JSONObject();
			mObj.put(group, obj);
		}
		return obj;
	}

	/**
	 * Unlike the group overload, no null check is made before parsing, so the result for a missing
	 * field rests on how DateFormats handles null.
	 */
	protected Date getDate(String fieldName) {
		String dateStr = getString(fieldName);
		return DateFormats.yearMonthFromString(dateStr);
	}

	protected Date getDate(String group, String fieldName) {
		String dateStr = getString(group, fieldName);
		return dateStr != null ? DateFormats.yearMonthFromString(dateStr) : null;
	}

	/**
	 * Follows the path outerGroup -> group (an array) -> element at position -> objName ->
	 * fieldName. A position at or beyond the array length gives null without logging.
	 */
	protected Date getDate(String outerGroup, String group, int position, String objName, String fieldName) {
		if (mObj.has(outerGroup)) {
			try {
				JSONObject outer = mObj.getJSONObject(outerGroup);
				if (outer.has(group)) {
					JSONArray array = outer.getJSONArray(group);
					if (array.length() > position) {
						JSONObject obj = array.getJSONObject(position);
						if (obj.has(objName)) {
							JSONObject subObj = obj.getJSONObject(objName);
							if (subObj.has(fieldName)) {
								return DateFormats.yearMonthFromString(subObj.getString(fieldName));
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

	protected void set(String fieldName, Date value) {
		markChanged();
		String dateStr = DateFormats.yearMonthToString(value);
		set(fieldName, dateStr);
	}
	
	/**
	 * Stores the string unchanged, with no format check, so value should already be in the layout
	 * that getDate parses.
	 */
	protected void setDate(String fieldName, String value) {
		set(fieldName, value);
	}

	/**
	 * Writes the combined date-and-time form with a T separator, which getDateTime(String) parses
	 * back.
	 */
	protected void setDateTime(String fieldName, Date value) {
		String dateStr = DateFormats.yearMonthTimeWithTToString(value);
		set(fieldName, dateStr);
	}

	/**
	 * A NullPointerException raised while parsing is logged and mapped to null. Other runtime
	 * exceptions from DateFormats are not caught here.
	 */
	protected Date getDateTime(String fieldName) {
		Date date;
		String dateStr = getString(fieldName);
		try {
			date = DateFormats.yearMonthTimeWithTFromString(dateStr);
		} catch (NullPointerException e) {
			LogUtils.log(LOG_TAG, "null date", e);
			date = null;
		}
		return date;
	}

	/**
	 * Joins the parts with a literal T so they can be parsed by the same WithT format that
	 * setDateTime writes. Null parts become the text "null" through string concatenation.
	 */
	protected Date getDateTime(String dateStr, String timeStr) {
		String dateTimeStr = dateStr + "T" + timeStr;
		return DateFormats.yearMonthTimeWithTFromString(dateTimeStr);
	}

	/**
	 * -1 means absent or unreadable, so a stored -1 cannot be told apart from a missing field.
	 */
	protected int getInt(String fieldName) {
		int result = -1;
		if (mObj.has(fieldName)) {
			try {
				result = mObj.getInt(fieldName);
			} catch (JSONException e) {
				LogUtils.log(LOG_TAG, "problem with JSON", e);
			}
		}
		return result;
	}

	protected int getInt(String group, String fieldName) {
		int result = -1;
		if (mObj.has(group)) {
			try {
				JSONObject obj = mObj.getJSONObject(group);
				if (obj.has(fieldName)) {
					result = obj.getInt(fieldName);
				}
			} catch (JSONException e) {
				LogUtils.log(LOG_TAG, "problem with JSON", e);
			}
		}
		return result;
	}

	protected int getInt(String outerGroup, String group, String fieldName) {
		int result = -1;
		try {
			JSONObject outer = mObj.getJSONObject(outerGroup);
			if (outer.has(group)) {
				JSONObject obj = outer.getJSONObject(group);
				if (obj.has(fieldName)) {
					result = obj.getInt(fieldName);
				}
			}
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
		return result;
	}

	/**
	 * Reads the int from the object at index position of the array outerGroup.group. An index at
	 * or past the end gives -1.
	 */
	protected int getInt(String outerGroup, String group, int position, String fieldName) {
		int result = -1;
		if (mObj.has(outerGroup)) {
			try {
				JSONObject outer = mObj.getJSONObject(outerGroup);
				if (outer.has(group)) {
					JSONArray array = outer.getJSONArray(group);
					if (array.length() > position) {
						JSONObject obj = array.getJSONObject(position);
						if (obj.has(fieldName)) {
							result = obj.getInt(fieldName);
						}
					}
				}
			} catch (JSONException e) {
				LogUtils.log(LOG_TAG, "problem with JSON", e);
			}
		}
		return result;
	}

	/**
	 * Lookup for the array-element accessors. It gives the object at outerGroup.group[position],
	 * or null when any step is missing or out of range.
	 */
	private JSONObject getJSONObject(String outerGroup, String group, int position) {
		if (mObj.has(outerGroup)) {
			try {
				JSONObject outer = mObj.getJSONObject(outerGroup);
				if (outer.has(group)) {
					JSONArray array = outer.getJSONArray(group);
					if (array.length() > position) {
						return array.getJSONObject(position);
					}
				}
			} catch (JSONException e) {
				LogUtils.log(LOG_TAG, "problem with JSON", e);
			}
		}
		return null;
	}

	protected String getString(String outerGroup, String group, int position, String fieldName) {
		JSONObject obj = getJSONObject(outerGroup, group, position);
		if (obj != null && obj.has(fieldName)) {
			try {
				return obj.getString(fieldName);
			} catch (JSONException e) {
				LogUtils.log(LOG_TAG, "problem with JSON", e);
			}
		}
		return null;
	}

	/**
	 * With a null outerGroup, group and position are ignored and fieldName is read straight from
	 * the root object.
	 */
	private JSONArray getJSONArray(String outerGroup, String group, int position, String fieldName) {
		JSONObject outer;
		if (outerGroup == null) {
			outer = mObj;
		} else {
			outer = getJSONObject(outerGroup, group, position);
		}
		if (outer != null && outer.has(fieldName)) {
			try {
				return outer.getJSONArray(fieldName);
			} catch (JSONException e) {
				LogUtils.log(LOG_TAG, "problem with JSON", e);
			}
		}
		return null;
	}

	/**
	 * One element that is not an object aborts the whole conversion, because the catch is outside
	 * the loop. The result is then null rather than a partial array.
	 */
	protected JSONObject[] getObjectArray(String outerGroup, String group, int position, String fieldName) {
		JSONObject[] objects;
		JSONArray fieldArray = getJSONArray(outerGroup, group, position, fieldName);
		if (fieldArray != null) {
			try {
				objects = new JSONObject[fieldArray.length()];
				for (int i = 0; i < fieldArray.length(); i++) {
					objects[i] = fieldArray.getJSONObject(i);
				}
				return objects;
			} catch (JSONException e) {
				LogUtils.log(LOG_TAG, "problem with JSON", e);
			}
		}
		return null;
	}

	/**
	 * Same all-or-nothing rule as getObjectArray: one bad element turns the whole result into
	 * null.
	 */
	protected String[] getStringArray(String outerGroup, String group, int position, String fieldName) {
		String[] strings;
		JSONArray fieldArray = getJSONArray(outerGroup, group, position, fieldName);
		if (fieldArray != null) {
			try {
				strings = new String[fieldArray.length()];
				for (int i = 0; i < fieldArray.length(); i++) {
					strings[i] = fieldArray.getString(i);
				}
				return strings;
			} catch (JSONException e) {
				LogUtils.log(LOG_TAG, "problem with JSON", e);
			}
		}
		return null;
	}
	
	protected String[] getStringArray(String fieldName) {
		String[] strings;
		try {
			if (mObj.has(fieldName)) {
				JSONArray fieldArray = mObj.getJSONArray(fieldName);
				if (fieldArray != null) {
					strings = new String[fieldArray.length()];
					for (int i = 0; i < fieldArray.length(); i++) {
						strings[i] = fieldArray.getString(i);
					}
					return strings;
				}
			}
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
		return null;
	}

	/**
	 * The field is removed first so that getOrCreateChildArray builds a fresh array. Without the
	 * remove, the new values would be appended to the old ones. A null values array leaves an
	 * empty array stored.
	 */
	protected void setStringArray(String fieldName, String[] values) {
		markChanged();
		mObj.remove(fieldName);
		JSONArray array = getOrCreateChildArray(fieldName);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				array.put(values[i]);
			}
		}
	}

	/**
	 * Same replace-then-fill steps as setStringArray. The elements are put as given, so each must
	 * be a value the JSONArray accepts.
	 */
	protected void setObjectArray(String fieldName, Object[] values) {
		markChanged();
		mObj.remove(fieldName);
		JSONArray array = getOrCreateChildArray(fieldName);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				array.put(values[i]);
			}
		}
	}

	protected int[] getIntArray(String outerGroup, String group, int position, String fieldName) {
		int[] ints;
		JSONArray fieldArray = getJSONArray(outerGroup, group, position, fieldName);
		if (fieldArray != null) {
			try {
				ints = new int[fieldArray.length()];
				for (int i = 0; i < fieldArray.length(); i++) {
					ints[i] = fieldArray.getInt(i);
				}
				return ints;
			} catch (JSONException e) {
				LogUtils.log(LOG_TAG, "problem with JSON", e);
			}
		}
		return null;
	}

	/**
	 * A missing group is logged and not created. The flag is set even then, because markChanged
	 * runs before the lookup.
	 */
	protected void clearField(String group, String fieldName) {
		markChanged();
		try {
			JSONObject obj = mObj.getJSONObject(group);
			obj.remove(fieldName);
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	protected void clearField(String fieldName) {
		markChanged();
		mObj.remove(fieldName);
	}

	/**
	 * Creates both outerGroup and outerGroup.group when missing, then writes the int. Neither
	 * level is checked for its type before use.
	 */
	protected void set(String outerGroup, String group, String fieldName, int value) {
		markChanged();
		try {
			JSONObject outer;
			outer = getOrCreateGroup(outerGroup);
			if (!outer.has(group)) {
				outer.put(group, new JSONObject());
			}
			JSONObject obj = outer.getJSONObject(group);
			obj.put(fieldName, value);
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	/**
	 * The array is padded with empty objects until position exists. For example, position 2 on an
	 * empty array adds three objects and writes into the third. objName is then found or created
	 * inside that element.
	 */
	protected void set(String outerGroup, String group, int position, String objName, String fieldName, String value) {
		markChanged();
		try {
			JSONObject outer = getOrCreateGroup(outerGroup);
			if (!outer.has(group)) {
				outer.put(group, new JSONArray());
			}
			JSONArray array = outer.getJSONArray(group);
			while (array.length() <= position) {
				array.put(new JSONObject());
			}
			JSONObject groupObj = array.getJSONObject(position);
			JSONObject obj;
			if (groupObj.has(objName)) {
				obj = groupObj.getJSONObject(objName);
			} else {
				obj = new JSONObject();
				groupObj.put(objName, obj);
			}
			obj.put(fieldName, value);
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	/**
	 * Common body of the positional setters. A null outerGroup puts the group array directly under
	 * the root, which matches the null case of getJSONArray. Padding works as in the six-argument
	 * form.
	 */
	private void set(String outerGroup, String group, int position, String fieldName, Object value) {
        markChanged();
		try {
			JSONObject outer;
			if (outerGroup == null) {
				outer = mObj;
			} else {
				outer = getOrCreateGroup(outerGroup);
			}
			if (!outer.has(group)) {
				outer.put(group, new JSONArray());
			}
			JSONArray array = outer.getJSONArray(group);
			while (array.length() <= position) {
				array.put(new JSONObject());
			}
			JSONObject obj = array.getJSONObject(position);
			obj.put(fieldName, value);
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	protected void set(String outerGroup, String group, int position, String fieldName, int value) {
		set(outerGroup, group, position, fieldName, Integer.valueOf(value));
	}

    /**
     * The strings are copied into a new JSONArray, which replaces the field. A null values array
     * stores an empty array.
     */
    protected void set(String outerGroup, String group, int position, String fieldName, String[] values) {
		markChanged();
		JSONArray valArray = new JSONArray();
		if (values != null) {
			for (String val : values) {
				valArray.put(val);
			}
		}
		set(outerGroup, group, position, fieldName, valArray);
	}

	protected void set(String outerGroup, String group, int position, String fieldName, int[] values) {
		markChanged();
		JSONArray valArray = new JSONArray();
		if (values != null) {
			for (int val : values) {
				valArray.put(val);
			}
		}
		set(outerGroup, group, position, fieldName, valArray);
	}

	protected void set(String outerGroup, String group, int position, String fieldName, String value) {
		set(outerGroup, group, position, fieldName, (Object)value);
	}

	/**
	 * Defaults to false for a missing or JSON-null field.
	 */
	protected boolean getBoolean(String fieldName) {
        return getBoolean(fieldName, false);
	}

    protected boolean getBoolean(String fieldName, boolean defaultVal) {
        boolean result = defaultVal;
        if (mObj.has(fieldName)) {
            try {
                // A JSON null counts as absent, so the default is returned instead of a type
                // error.
                if (!JSONObject.NULL.equals(mObj.get(fieldName))) {
                    result = mObj.getBoolean(fieldName);
                }
            } catch (JSONException e) {
                LogUtils.log(LOG_TAG, "problem with JSON", e);
            }
        }
        return result;
    }

	/**
	 * A missing group is logged and gives false. Unlike the one-level form, a JSON-null field is
	 * not special-cased.
	 */
	protected boolean getBoolean(String group, String fieldName) {
		boolean result = false;
		try {
			JSONObject obj = mObj.getJSONObject(group);
			if (obj.has(fieldName)) {
				result = obj.getBoolean(fieldName);
			}
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
		return result;
	}

	protected boolean getBoolean(String outerGroup, String group, String fieldName) {
		try {
			JSONObject outer = mObj.getJSONObject(outerGroup);
			if (outer.has(group)) {
				JSONObject obj = outer.getJSONObject(group);
				if (obj.has(fieldName)) {
					return obj.getBoolean(fieldName);
				}
			}
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
		return false;
	}

	/**
	 * Unlike hasValue(group, fieldName), this logs when the outer group is missing or is not an
	 * object.
	 */
	protected boolean hasValue(String outerGroup, String group, String fieldName) {
		try {
			JSONObject outer = mObj.getJSONObject(outerGroup);
			if (outer.has(group)) {
				JSONObject obj = outer.getJSONObject(group);
				if (obj.has(fieldName)) {
					return true;
				}
			}
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
		return false;
	}

    /**
     * isNull is true both for a missing key and for a JSON null, so either is replaced with a new
     * empty array. An existing non-array value makes this log and return null.
     */
    protected JSONArray getOrCreateChildArray(String fieldName) {
        JSONArray jsonArray = null;
        try {
            if (!mObj.isNull(fieldName)) {
                jsonArray = mObj.getJSONArray(fieldName);
            } else {
                jsonArray = new JSONArray();
                mObj.put(fieldName, jsonArray);
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
            jsonArray = null;
        }
        return jsonArray;
    }

	/**
	 * A missing group is created, as the one-argument form creates a missing array; a group or
	 * field of another type makes this log and return null.
	 */
	protected JSONArray getOrCreateChildArray(String group, String fieldName) {
		// Unlike the one-argument form, a field that holds JSON null counts as present, and
		// getJSONArray is tried on it.
		JSONArray jsonArray = null;
		try {
			JSONObject grpObj = getOrCreateGroup(group);
			if (grpObj.has(fieldName)) {
				jsonArray = grpObj.getJSONArray(fieldName);
			} else {
				jsonArray = new JSONArray();
				grpObj.put(fieldName, jsonArray);
			}
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
			jsonArray = null;
		}
		return jsonArray;
	}

	/**
	 * Only the child's id string is appended, not its data. belongsInParentArray checks membership
	 * by the same id.
	 */
	protected void addChildToArray(String group, String fieldName, Model child) {
		markChanged();
		JSONArray ids = getOrCreateChildArray(group, fieldName);
		ids.put(child.getId());
	}

	/**
	 * Replaces the array with an empty one but does not create a missing group: that case is
	 * logged instead.
	 */
	protected void clearChildArray(String group, String fieldName) {
		markChanged();
		try {
			JSONObject grpObj = mObj.getJSONObject(group);
			JSONArray array = new JSONArray();
			grpObj.put(fieldName, array);
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	protected void clearChildArray(String fieldName) {
		markChanged();
		try {
			JSONArray array = new JSONArray();
			mObj.put(fieldName, array);
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	/**
	 * Each element is wrapped through a constructor looked up with getConstructor(Model,
	 * JSONObject). That lookup finds only a public constructor with exactly those types, declared
	 * on the concrete class. Children share their JSON objects with this model. An element that
	 * fails is logged and skipped, so list positions can differ from array positions. A missing
	 * field is created as an empty array without setting the changed flag.
	 */
	protected List<Model> getChildren(String fieldName, Class<? extends Model> model) {
		ArrayList<Model> children = new ArrayList<Model>();
		JSONArray array = getOrCreateChildArray(fieldName);
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject obj = array.getJSONObject(i);
				Constructor<? extends Model> constructor = model.getConstructor(Model.class, JSONObject.class);
				Model instance = constructor.newInstance(this, obj);
				children.add(instance);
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
	 * Builds one child per key of the group object. Object values get keyFieldName written into
	 * the stored object itself, and other values are wrapped in a new object under ARRAY. For
	 * example, {"k": [1,2]} gives {"array":[1,2], keyFieldName:"k"}. Any exception ends the loop,
	 * and the children built so far are returned.
	 */
	protected Map<String, Model> getChildMap(String fieldName, Class<? extends Model> model, String keyFieldName) {
		Map<String, Model> children = new HashMap<String, Model>();
		try {
			JSONObject map = getOrCreateGroup(fieldName);
			Iterator<String> itr = map.keys();
			while (itr.hasNext()) {
				String key = itr.next();
				Object raw = map.get(key);
				JSONObject obj;
				// The exact-class test sends a JSONObject subclass down the wrapping branch.
				if (raw.getClass().equals(JSONObject.class)) {
					obj = (JSONObject)raw;
				} else {
					// Non-object values are wrapped under the ARRAY key
					obj = new JSONObject();
					obj.put(ARRAY, raw);
				}
				obj.put(keyFieldName, key);
				Constructor<? extends Model> constructor = model.getConstructor(Model.class, JSONObject.class);
				Model instance = (Model)constructor.newInstance(this, obj);
				children.put(key, instance);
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
		return children;
	}

    /**
     * position indexes the list of children that could be built, and an out-of-range value throws
     * IndexOutOfBoundsException. The whole list is rebuilt on every call.
     */
    protected Model getChild(String fieldName, Class<? extends Model> model, int position) {
        return getChildren(fieldName, model).get(position);
    }

    /**
     * Linear scan that returns the first child whose id equals the given id, or null if none does.
     */
    protected Model getChild(String fieldName, Class<? extends Model> model, String id) {
        Model candidate;
        Iterator<Model> iterator = getChildren(fieldName, model).iterator();
        while (iterator.hasNext()) {
            candidate = iterator.next();
            if (candidate.getId().equals(id)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Wraps the nested object at fieldName, using the same reflective constructor rule as
     * getChildren. A missing or non-object field is logged and gives null.
     */
    protected Model getModel(String fieldName, Class<? extends Model> model) {
        try {
            JSONObject obj = mObj.getJSONObject(fieldName);
            Constructor<? extends Model> constructor = model.getConstructor(Model.class, JSONObject.class);
            return constructor.newInstance(this, obj);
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
     * Stores the model's live JSONObject, so later changes to that model show up here. A null
     * model passes null to put, which in org.json drops the key.
     */
    protected void addModel(String fieldName, Model model) {
        markChanged();
        try {
            if (model != null) {
                mObj.put(fieldName, model.getJSONObject());
            } else {
                mObj.put(fieldName, (Object)null);
            }
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem creating JSON", e);
        }
    }

    protected void set(String fieldName, int value) {
        markChanged();
        try {
            mObj.put(fieldName, value);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void set(String fieldName, String value) {
        markChanged();
        try {
            mObj.put(fieldName, value);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

    protected void set(String fieldName, boolean value) {
        markChanged();
        try {
            mObj.put(fieldName, value);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "problem with JSON", e);
        }
    }

	/**
	 * Appends the child's live JSON object. The stored element and the child's mObj are the same
	 * object afterwards.
	 */
	protected void addChild(String fieldName, Model child) {
		addChild(fieldName, child.getJSONObject());
	}

	protected void addChild(String fieldName, JSONObject child) {
		markChanged();
		JSONArray array = getOrCreateChildArray(fieldName);
		array.put(child);
	}

	/**
	 * A position at or beyond the length appends. Otherwise the array is rebuilt with the child
	 * inserted: length 3 at position 1 gives [a, child, b, c]. A negative position copies nothing
	 * before the child, so the child goes first.
	 */
	protected void addChild(String fieldName, Model child, int position) {
		markChanged();
		JSONArray array = getOrCreateChildArray(fieldName);
		int length = array.length();
		if (position >= length) {
			addChild(fieldName, child);
		} else {
			try {
				JSONArray newArray = new JSONArray();
				int i = 0;
				for (; i < position; i++) {
					newArray.put(array.opt(i));
				}
				newArray.put(child.getJSONObject());
				for (; i < length; i++) {
					newArray.put(array.opt(i));
				}
				mObj.put(fieldName, newArray);
			} catch (JSONException e) {
				LogUtils.log(LOG_TAG, "problem with JSON", e);
			}
		}
	}

	/**
	 * On an empty array, position 0 equals the length, so this takes the append path.
	 */
	protected void addChildAtStart(String fieldName, Model child) {
		addChild(fieldName, child, 0);
	}

	/**
	 * Keyed store into a group map, which getChildMap reads. An existing entry under the same key
	 * is replaced.
	 */
	protected void addChild(String groupName, String key, Model child) {
		markChanged();
		try {
			JSONObject map = getOrCreateGroup(groupName);
			map.put(key, child.getJSONObject());
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	/**
	 * A missing group is logged. This removal does not call markChanged.
	 */
	protected void removeChild(String groupName, String objName) {
		try {
			JSONObject map = mObj.getJSONObject(groupName);
			map.remove(objName);
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	/**
	 * Keeps each element whose id field, read under the child's id field name, does not equal the
	 * child's id, so every duplicate is removed. An element without that field throws. Because the
	 * new array is stored only at the end, the field is then left unchanged.
	 */
	protected void removeChild(String fieldName, Model child) {
		markChanged();
		try {
			JSONArray existing = getOrCreateChildArray(fieldName);
			JSONArray newArray = new JSONArray();
			for (int i = 0; i < existing.length(); i++) {
				JSONObject obj = existing.getJSONObject(i);
				if (!obj.get(child.getIdFieldName()).equals(child.getId())) {
					newArray.put(existing.get(i));
				}
			}
			mObj.put(fieldName, newArray);
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	/**
	 * Copies every element except the one at position. An out-of-range position stores an
	 * identical copy.
	 */
	protected void removeChild(String fieldName, int position) {
		markChanged();
		try {
			JSONArray existing = getOrCreateChildArray(fieldName);
			JSONArray newArray = new JSONArray();
			for (int i = 0; i < existing.length(); i++) {
				if (i != position) {
					newArray.put(existing.get(i));
				}
			}
			mObj.put(fieldName, newArray);
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	/**
	 * Replaces the array with an empty one without calling markChanged, unlike clearChildArray.
	 */
	protected void clearChildren(String fieldName) {
		try {
			mObj.put(fieldName, new JSONArray());
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "problem with JSON", e);
		}
	}

	/**
	 * Matches this model's id against id strings such as those written by addChildToArray. An
	 * element that cannot be read as a string is logged and skipped.
	 */
	public boolean belongsInParentArray(JSONArray ids) {
		for (int i = 0; i < ids.length(); i++) {
			try {
				if (ids.getString(i).equals(getId())) {
					return true;
				}
			} catch (JSONException e) {
				LogUtils.log(LOG_TAG, "problem with JSON", e);
			}
		}
		return false;
	}

	/**
	 * Shared by the mutators. Nothing here resets the flag on its own, so a caller that saves the
	 * model must call clearChanged.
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
     * getChildren, getChildMap and getModel pass this parent to a (Model, JSONObject) constructor.
     * Only the constructors that take a Model, and setParent, assign mParent.
     */
    abstract static class Child extends Model {
        private Model mParent;

        protected Child(Model parent, JSONObject obj) {
            super(obj);
            setParent(parent);
        }

        protected Child(JSONObject obj) {
            super(obj);
        }

        /**
         * Implicitly runs Model(), so the child gets a new empty object and a random id before the
         * parent is stored.
         */
        protected Child(Model parent) {
            setParent(parent);
        }

        protected Child(String json) {
            super(json);
        }

        protected Child() {
            super();
        }

        /**
         * mParent is dereferenced directly, so a parent must have been set through a constructor
         * or setParent before this is called.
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
    }
}
