package com.cyrazo.android.data.model;

import android.content.Context;

import com.cyrazo.android.data.newmodel.ListModel;
import com.cyrazo.android.util.LogUtils;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn JSON text into legacy Model objects or com.cyrazo.android.data.newmodel
 * models.
 */
public final class JsonUtils {
    private static final String LOG_TAG = "JsonUtils";

    private JsonUtils() {
        // disable creation of this class
    }

    /**
     * Turns a Json string into a Model object. 
     * @param str - json String
     * @param clz - The model class type
     * @return A model object for a single response.
     */
    public static <T> T jsonStringToModel(final String str, final Class<T> clz) {
        // No context and no upload, so errors are only logged.
        return jsonStringToModel(null, str, clz, false);
    }
    
    /**
     * Turns a Json string into a Model object. 
     * @param str - json String
     * @param clz - The model class type
     * @return A model object for a single response.
     */
    @SuppressWarnings("unchecked")
    public static <T> T jsonStringToModel(final Context context, final String str, 
                                          final Class<T> clz, boolean logAndUpload) {
        T model = null;

        JSONObject json = null;
        try {
            // Invalid JSON gives a null result rather than an exception.
            json = new JSONObject(str);
        } catch (JSONException e) {
            if (logAndUpload) {
                LogUtils.logAndUpload(context, LOG_TAG, "Error generating json object", e);
            
            } else {
                LogUtils.log(LOG_TAG, "Error generating json object", e);                
            }
        }

        if (json != null) {
            // The class must have a public constructor that takes a JSONObject; otherwise
            // jsonToModel logs and returns null.
            model = (T) jsonToModel(json, clz);
        }

        return model;
    }

    /**
     * Turns a Json string into a List of Model objects. 
     * @param context - Application context
     * @param str - json String
     * @param clz - The model class type
     * @param logAndUpload - Pass true to upload the error to analytics
     * @return List of model objects.
     */
    public static <T> List<T> jsonStringToModelList(final Context context, 
                                                    final String str, 
                                                    final Class<T> clz, 
                                                    boolean logAndUpload) {
        List<T> list = new LinkedList<T>();

        JSONArray array = null;
        try {
            // A string that is not an array is not an error here; it is retried below as a single
            // object.
            array = new JSONArray(str);
        } catch (JSONException e) {
            // does not appear to be an array
        }

        // An empty array "[]" also falls through to single-object parsing, which fails and gives
        // an empty list.
        if (array == null || array.length() <= 0) {
            // this is simply a single entry
            final T model = jsonStringToModel(context, str, clz, logAndUpload);
            if (model != null) {
                list.add(model);
            }
        } else {
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects are logged and skipped, so the list can be shorter
                // than the array.
                try {
                    T model = jsonToModel(array.getJSONObject(i), clz);
                    // Nulls from failed construction are left out, never added.
                    if (model != null) {
                        list.add(model);
                    }
                } catch (JSONException e) {
                    if (logAndUpload) {
                        LogUtils.logAndUpload(context, LOG_TAG, 
                                              "Error generating json object", e);
                    } else {
                        LogUtils.log(LOG_TAG, "Error generating json object", e);                        
                    }
                }
            }
        }

        return list;
    }
    
    /**
     * Turns a Json string into a List of Model objects. This uses the new model.
     * @param context - Application context
     * @param str - json String
     * @param clz - The model class type
     * @param logAndUpload - Pass true to upload the error to analytics
     * @return List of model objects.
     */
    public static <T> List<T> newJsonStringToModelList(final Context context, 
                                                    final String str, 
                                                    final Class<T> clz, 
                                                    boolean logAndUpload) {
        List<T> list = new LinkedList<T>();

        JSONArray array = null;
        try {
            array = new JSONArray(str);
        } catch (JSONException e) {
            // does not appear to be an array
        } catch (Exception e) {
            // Any other parse failure returns an empty list straight away.
            return list;
        }

        if (array == null || array.length() <= 0) {
            // this is simply a single entry
            final T model = com.cyrazo.android.data.newmodel.Model.parseObject(str, clz);
            if (model != null) {
                list.add(model);
            }
        } else {
            String jsonStr = null;
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jsonObj = array.getJSONObject(i);
                    // jsonObj is typed JSONObject, so this test is false for any non-null value
                    // and the instrumentation branch is taken.
                    if (!(jsonObj instanceof JSONObject)) {
                        jsonStr = jsonObj.toString();
                    } else {
                        // JSONObjectInstrumentation.toString serializes the object for reparsing
                        // by the newer model.
                        jsonStr = JSONObjectInstrumentation.toString((JSONObject) jsonObj);
                    }

                    T model = com.cyrazo.android.data.newmodel.Model.parseObject(jsonStr, clz);
                    if (model != null) {
                        list.add(model);
                    }
                } catch (JSONException e) {
                    if (logAndUpload) {
                        LogUtils.logAndUpload(context, LOG_TAG, 
                                              "Error generating json object", e);
                    } else {
                        LogUtils.log(LOG_TAG, "Error generating json object", e);                        
                    }
                }
            }
        }
        return list;
    }
    
    /**
     * Generates a Model object and returns it.
     * @param jsonObj - The JSONObject to generate the Model.
     * @param clz - The model class type
     * @return The Model object.
     */
    public static <T> T jsonToModel(final JSONObject jsonObj, final Class<T> clz) {
        T model = null;

        try {
            // Any reflection failure, including an exception thrown by the constructor, is logged
            // and gives null.
            model = (T) clz.getConstructor(JSONObject.class).newInstance(jsonObj);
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

        return model;
    }

    /**
     * Generates a Model object and returns it.
     * @param jsonObj - The JSONObject to generate the Model.
     * @param clz - The model class type
     * @return The Model object.
     */
    public static <T> T jsonToNewModel(final JSONObject jsonObj, final Class<T> clz) {
        String jsonStr = null;
        // Turns the object back into text and parses it with the newer model.
        if (!(jsonObj instanceof JSONObject)) {
            jsonStr = jsonObj.toString();
        } else {
            jsonStr = JSONObjectInstrumentation.toString((JSONObject) jsonObj);
        }
        return jsonStringToNewModel(jsonStr, clz);
    }

    /**
     * Turns a Json string into a Model object. 
     * @param str - json String
     * @param clz - The model class type
     * @return A model object for a single response.
     */
    public static <T> T jsonStringToNewModel(final String str, final Class<T> clz) {
        return jsonStringToNewModel(null, str, clz, false);
    }
    
    /**
     * Turns a Json string into a Model object. 
     * @param context - Application Context
     * @param str - json String
     * @param clz - The model class type
     * @param logAndUpload - not used
     * @return A model object for a single response.
     */
    @SuppressWarnings("unchecked")
    public static <T> T jsonStringToNewModel(final Context context, final String str, 
                                          final Class<T> clz, boolean logAndUpload) {
        T model = null;

        // The context and logAndUpload arguments are not used; a failure shows only on standard
        // output.
        model = (T) com.cyrazo.android.data.newmodel.Model.parseObject(str, clz);
        if (model == null) {
            System.out.println("!!!!! Temporary error message for generating json object issue");
        }

        return model;
    }

    /**
     * Turns a Json array string into a List of Model objects. This uses the new model.
     * @param context - Application context
     * @param str - json String
     * @param clz - The model class type
     * @param logAndUpload - Pass true to upload the error to analytics
     * @return List of model objects.
     */
    public static List<ListModel<?>> jsonStringToNewModelList(final Context context, 
                                                           final String str, 
                                                           final Class<? extends ListModel<?>> clz, 
                                                           boolean logAndUpload) {
        List<ListModel<?>> list = new LinkedList<ListModel<?>>();

        JSONArray array = null;
        try {
            array = new JSONArray(str);
        } catch (JSONException e) {
            // does not appear to be an array
        }

        // Unlike the lists above, non-array or empty input gives an empty list with no
        // single-object fallback.
        if (array != null && array.length() > 0) {
            String jsonStr = null;
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jsonObj = array.getJSONObject(i);
                    if (!(jsonObj instanceof JSONObject)) {
                        jsonStr = jsonObj.toString();
                    } else {
                        jsonStr = JSONObjectInstrumentation.toString((JSONObject) jsonObj);
                    }
                    ListModel<?> model = com.cyrazo.android.data.newmodel.Model.parseObject(jsonStr, clz);
                    if (model != null) {
                        list.add(model);
                    }
                } catch (JSONException e) {
                    if (logAndUpload) {
                        LogUtils.logAndUpload(context, LOG_TAG, 
                                              "Error generating json object", e);
                    } else {
                        LogUtils.log(LOG_TAG, "Error generating json object", e);                        
                    }
                }
            }
        }

        return list;
    }
    
}
