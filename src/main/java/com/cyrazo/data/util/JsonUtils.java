/*
 * Converts JSON text into model objects, either one object or a list, by two routes: reflection on
 * a public constructor that takes a JSONObject, or Model.parseObject on the object's serialized
 * text. The list methods first try to read the input as a JSONArray and convert each element on
 * its own, so one bad element is logged and skipped rather than failing the whole list. Parse and
 * conversion failures are logged through LogUtils, with the upload variant when shouldUpload is
 * set. Callers get null or a possibly empty list, never an exception, for malformed JSON.
 */
package com.cyrazo.data.util;

import android.content.Context;

import com.cyrazo.data.model.ListModel;
import com.cyrazo.data.model.Model;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
  private static final String LOG_TAG = "JsonUtils";

  public static final String DEFAULT_STR = "";
  public static final long DEFAULT_LONG = 0L;
  public static final int DEFAULT_INT = 0;
  public static final boolean DEFAULT_BOOL = false;
  public static final double DEFAULT_DOUBLE = 0.0;

  private JsonUtils() {
    // empty to prevent instantiation
  }

  /**
   * Shorthand for the four-argument form with no Context and no upload, so failures go only to the
   * plain log.
   */
  public static <T extends Object> T jsonStringToModel(String jsonString, Class<T> t) {
    return jsonStringToModel(null, jsonString, t, false);
  }

  /**
   * On malformed JSON the error is logged and null is returned. Otherwise the result is whatever
   * jsonToModel builds, which can also be null.
   */
  public static <T extends Object> T jsonStringToModel(Context c, String jsonString, Class<T> t, boolean shouldUpload) {
    JSONObject jso = null;
    try {
      jso = new JSONObject(jsonString);
    } catch (JSONException e) {
      if (shouldUpload) {
        LogUtils.logAndUpload(c, LOG_TAG, "Error generating json object", e);
      } else {
        LogUtils.log(LOG_TAG, "Error generating json object", e);
      }
    }
    if (jso != null) {
      return jsonToModel(jso, t);
    } else {
      return null;
    }
  }

  /**
   * Always returns a list, never null. If the text is not an array, or is an empty array, it falls
   * back to reading the text as a single object. So "{...}" yields a one-element list, while "[]"
   * fails the object parse, is logged, and yields an empty list.
   */
  public static <T extends Object> List<T> jsonStringToModelList(Context c, String jsonString, Class<T> t, boolean shouldUpload) {
    List<T> value = new LinkedList<T>();
    JSONArray jsonArray = null;
    try {
      jsonArray = new JSONArray(jsonString);
    } catch (JSONException e) {
      // do nothing
    }

    if (jsonArray != null && jsonArray.length() > 0) {
      for (int i = 0; i < jsonArray.length(); i++) {

        try {
          // An element that is not a JSONObject throws here; it is logged and the loop moves on to
          // the next index.
          JSONObject jso = jsonArray.getJSONObject(i);
          T obj = jsonToModel(jso, t);

          if (obj != null) {
            value.add(obj);
          }
        } catch (JSONException e) {
          if (shouldUpload) {
            LogUtils.logAndUpload(c, LOG_TAG, "Error generating json object", e);
          } else {
            LogUtils.log(LOG_TAG, "Error generating json object", e);
          }
        }
      }
    } else {
      T obj = jsonStringToModel(c, jsonString, t, shouldUpload);
      if (obj != null) {
        value.add(obj);
      }
    }
    return value;
  }

  /**
   * Same array-or-single-object flow as jsonStringToModelList, but each element goes through
   * Model.parseObject instead of the reflective constructor.
   */
  public static <T extends Object> List<T> newJsonStringToModelList(Context c, String jsonString, Class<T> t, boolean shouldUpload) {
    List<T> value = new LinkedList<T>();
    JSONArray jsonArray = null;
    try {
      jsonArray = new JSONArray(jsonString);
    } catch (JSONException jsone) {
      // do nothing
    } catch (Exception ex) {
      // do nothing
      return value;
    }

    if (jsonArray != null && jsonArray.length() > 0) {
      for (int i = 0; i < jsonArray.length(); i++) {

        try {
          JSONObject jso = jsonArray.getJSONObject(i);
          // The element is turned back into text so Model.parseObject can parse it itself.
          T obj = Model.parseObject(JSONObjectInstrumentation.toString(jso), t);

          if (obj != null) {
            value.add(obj);
          }
        } catch (JSONException e) {
          if (shouldUpload) {
            LogUtils.logAndUpload(c, LOG_TAG, "Error generating json object", e);
          } else {
            LogUtils.log(LOG_TAG, "Error generating json object", e);
          }
        }
      }
    } else {
      // Fallback for non-array or empty-array input: the raw text is handed to Model.parseObject
      // unchanged.
      T obj = Model.parseObject(jsonString, t);
      if (obj != null) {
        value.add(obj);
      }
    }
    return value;
  }

  /**
   * Needs a public constructor taking a JSONObject, since getConstructor finds only public ones.
   * An exception thrown inside that constructor arrives wrapped in InvocationTargetException.
   * Every reflective failure caught below is logged and ends in a null return.
   */
  public static <T> T jsonToModel(JSONObject jso, Class<T> t) {
    try {

      Constructor<T> ctor = t.getConstructor(JSONObject.class);
      return ctor.newInstance(jso);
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

  public static <T> T jsonToNewModel(JSONObject jso, Class<T> t) {
    return jsonStringToNewModel(JSONObjectInstrumentation.toString(jso), t);
  }

  public static <T extends Object> T jsonStringToNewModel(String jsonString, Class<T> t) {
    return jsonStringToNewModel(null, jsonString, t, false);
  }

  /**
   * Delegates to Model.parseObject; a null result prints a line to standard output and is passed
   * back as null.
   */
  public static <T extends Object> T jsonStringToNewModel(Context c, String jsonString, Class<T> t, boolean shouldUpload) {
    T value = Model.parseObject(jsonString, t);
    if (value == null) {
      System.out.println("!!!!! Temporary error message for generating json object issue");
    }
    return value;
  }

  /**
   * Unlike the other list methods, this one has no single-object fallback: text that is not an
   * array, or an empty array, yields an empty list.
   */
  public static List<ListModel<?>> jsonStringToNewModelList(Context c, String jsonString, Class<? extends ListModel<?>> listTypeClass,
                                                            boolean shouldUpload) {
    List<ListModel<?>> newList = new LinkedList<ListModel<?>>();
    JSONArray jsonArray = null;
    try {
      jsonArray = new JSONArray(jsonString);
    } catch (JSONException jsone) {
      // do nothing
    }

    if (jsonArray != null && jsonArray.length() > 0) {
      for (int i = 0; i < jsonArray.length(); i++) {

        try {
          JSONObject jso = jsonArray.getJSONObject(i);
          // The cast is needed because parseObject is handed a wildcard class and its result must
          // be stored as ListModel<?>.
          ListModel<?> obj = (ListModel<?>) Model.parseObject(JSONObjectInstrumentation.toString(jso), listTypeClass);

          if (obj != null) {
            newList.add(obj);
          }
        } catch (JSONException e) {
          if (shouldUpload) {
            LogUtils.logAndUpload(c, LOG_TAG, "Error generating json object", e);
          } else {
            LogUtils.log(LOG_TAG, "Error generating json object", e);
          }
        }
      }
    }
    return newList;
  }

}
