/*
 * Converts JSON text into model objects for two model families. Older classes in this package are
 * built by reflection through a public constructor that takes a JSONObject, while newmodel classes
 * are built from a string by newmodel.Model.parseObject. The list helpers first try to read the
 * text as a JSON array, and the two that have a fallback treat anything else as a single object
 * returned in a one-element list. Parse failures are logged rather than thrown, through
 * LogUtils.logAndUpload with the given Context when upload is true and LogUtils.log otherwise.
 * Failed items are left out of results.
 */
package com.cyrazo.android.model;

import android.content.Context;

import com.cyrazo.android.util.LogUtils;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    private static final String LOG_TAG = "JsonUtils";

    /**
     * Passes no Context and upload false, so failures are only logged locally.
     */
    public static <T> T jsonStringToModel(String jsonString, Class<T> modelType) {
        return jsonStringToModel(null, jsonString, modelType, false);
    }

    /**
     * Returns null when the text is not a JSON object or when jsonToModel cannot build the model.
     */
    public static <T> T jsonStringToModel(Context context, String jsonString, Class<T> modelType, boolean upload) {
        T result = null;
        JSONObject jo = null;
        try {
            jo = new JSONObject(jsonString);
        } catch (JSONException e) {
            if (upload) {
                LogUtils.logAndUpload(context, LOG_TAG, "Error generating json object", e);
            } else {
                LogUtils.log(LOG_TAG, "Error generating json object", e);
            }
        }

        if (jo != null) {
            result = jsonToModel(jo, modelType);
        }
        return result;
    }

    /**
     * Example: "[{...},{...}]" yields up to two models, while a lone "{...}" fails array parsing
     * and goes through jsonStringToModel. "[]" also takes that path, fails as an object, is logged
     * and gives an empty list. Array elements that are not objects are logged and skipped, and
     * null models are dropped, so the result can be shorter than the array but never holds null.
     */
    public static <T> List<T> jsonStringToModelList(Context context, String jsonString,
            Class<T> modelType, boolean upload) {
        List<T> result = new LinkedList<T>();
        JSONArray ja = null;

        // Attempt to parse JSON string into an array
        try {
            ja = new JSONArray(jsonString);
        } catch (JSONException e) {
            // Do nothing here. jsonString is an object instead of an array.
        }

        if (ja != null && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject jo = ja.getJSONObject(i);
                    T object = jsonToModel(jo, modelType);
                    if (object != null) {
                        result.add(object);
                    }
                } catch (JSONException e) {
                    if (upload) {
                        LogUtils.logAndUpload(context, LOG_TAG, "Error generating json object", e);
                    } else {
                        LogUtils.log(LOG_TAG, "Error generating json object", e);
                    }
                }
            }
        } else {
            // jsonString is an object instead of an array so transform JSON to
            // model directly.
            T object = jsonStringToModel(context, jsonString, modelType, upload);
            if (object != null) {
                result.add(object);
            }
        }

        return result;
    }

    /**
     * Same array-or-object handling as jsonStringToModelList, but each element is rebuilt as text
     * and passed to newmodel.Model.parseObject. Any exception from array parsing other than
     * JSONException ends the call at once with an empty list.
     */
    public static <T> List<T> newJsonStringToModelList(Context context, String jsonString,
            Class<T> modelType, boolean upload) {

        List<T> result = new LinkedList<T>();
        JSONArray ja = null;

        // Attempt to parse JSON string into an array
        try {
            ja = new JSONArray(jsonString);
        } catch (JSONException e) {
            // Do nothing here. jsonString is an object instead of an array.
        } catch (Exception ex) {
            return result;
        }

        if (ja != null && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject jo = ja.getJSONObject(i);
                    T object = null;
                    // Each element is serialized through the New Relic JSONObjectInstrumentation
                    // helper before parsing.
                    if (jo instanceof JSONObject) {
                        object = com.cyrazo.android.newmodel.Model.parseObject(
                                JSONObjectInstrumentation.toString((JSONObject) jo), modelType);
                    } else {
                        object = com.cyrazo.android.newmodel.Model.parseObject(jo.toString(), modelType);
                    }
                    if (object != null) {
                        result.add(object);
                    }
                } catch (JSONException e) {
                    if (upload) {
                        LogUtils.logAndUpload(context, LOG_TAG, "Error generating json object", e);
                    } else {
                        LogUtils.log(LOG_TAG, "Error generating json object", e);
                    }
                }
            }
        } else {
            // jsonString is an object instead of an array so transform JSON to
            // model directly.
            T object = com.cyrazo.android.newmodel.Model.parseObject(jsonString, modelType);
            if (object != null) {
                result.add(object);
            }
        }

        return result;
    }

    /**
     * modelType must expose a public constructor taking one JSONObject, since getConstructor only
     * finds public ones. A missing constructor, a failed instantiation or an exception thrown
     * inside the constructor (wrapped as InvocationTargetException) is logged and gives null.
     */
    public static <T> T jsonToModel(JSONObject jo, Class<T> modelType) {
        try {
            Constructor<T> newJSONOObject = modelType.getConstructor(JSONObject.class);
            final T result = newJSONOObject.newInstance(jo);

            return result;
        } catch (SecurityException e) {
            LogUtils.log(LOG_TAG, "problem converting JSON", e);
        } catch (NoSuchMethodException e) {
            LogUtils.log(LOG_TAG, "problem converting JSON", e);
        } catch (InstantiationException e) {
            LogUtils.log(LOG_TAG, "problem converting JSON", e);
        } catch (IllegalAccessException e) {
            LogUtils.log(LOG_TAG, "problem converting JSON", e);
        } catch (InvocationTargetException e) {
            LogUtils.log(LOG_TAG, "problem converting JSON", e);
        }
        return null;
    }

    /**
     * Serializes jo and hands the text to jsonStringToNewModel, so the result equals parsing jo's
     * string form.
     */
    public static <T> T jsonToNewModel(JSONObject jo, Class<T> modelType) {
        return jsonStringToNewModel((jo instanceof JSONObject) ? JSONObjectInstrumentation.toString((JSONObject) jo) : jo.toString(),
                modelType);
    }

    public static <T> T jsonStringToNewModel(String jsonString, Class<T> modelType) {
        return jsonStringToNewModel(null, jsonString, modelType, false);
    }

    /**
     * Returns parseObject's result for modelType directly, including null.
     */
    public static <T> T jsonStringToNewModel(Context context, String jsonString,
            Class<T> modelType, boolean upload) {
        final T result = com.cyrazo.android.newmodel.Model.parseObject(jsonString, modelType);
        if (result == null) {
            System.out.println("!!!!! Temporary error message for generating json object issue");
        }
        return result;
    }

    /**
     * Unlike the other list helpers, there is no single-object fallback: text that is not a JSON
     * array, or an empty array, gives an empty list. Each element is parsed as the given ListModel
     * subclass, and elements that are not objects are logged and skipped.
     */
    public static List<com.cyrazo.android.newmodel.ListModel<?>> jsonStringToNewModelList(Context context,
            String jsonString, Class<? extends com.cyrazo.android.newmodel.ListModel<?>> modelType, boolean upload) {
        List<com.cyrazo.android.newmodel.ListModel<?>> result =
                new LinkedList<com.cyrazo.android.newmodel.ListModel<?>>();
        JSONArray ja = null;

        // Attempt to parse JSON string into an array
        try {
            ja = new JSONArray(jsonString);
        } catch (JSONException e) {
            // Do nothing here. jsonString is an object instead of an array.
        }

        if (ja != null && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject jo = ja.getJSONObject(i);
                    com.cyrazo.android.newmodel.ListModel<?> object = null;
                    if (jo instanceof JSONObject) {
                        object = com.cyrazo.android.newmodel.Model.parseObject(
                                JSONObjectInstrumentation.toString((JSONObject) jo), modelType);
                    } else {
                        object = com.cyrazo.android.newmodel.Model.parseObject(jo.toString(), modelType);
                    }
                    if (object != null) {
                        result.add(object);
                    }
                } catch (JSONException e) {
                    if (upload) {
                        LogUtils.logAndUpload(context, LOG_TAG, "Error generating json object", e);
                    } else {
                        LogUtils.log(LOG_TAG, "Error generating json object", e);
                    }
                }
            }
        }

        return result;
    }
}
