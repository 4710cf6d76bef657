/*
 * Builds model objects from JSON text, objects and arrays by reflection. Each target class needs a
 * public constructor taking a JSONObject, which jsonToModel looks up and invokes. The string and
 * array helpers parse the input and then pass every object through jsonToModel. Parse and
 * reflection failures are logged rather than thrown, and the uploading variants log through
 * logAndUpload when asked.
 */
package com.cyrazo.androidfree.model;

import android.content.Context;

import com.cyrazo.androidfree.util.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

	private static final String LOG_TAG = "JsonUtils";
	
	private JsonUtils() {
		// utility class, not instantiable
	}
	
	public static List<ListModel<?>> jsonToModel(JSONArray array,
			Class<? extends ListModel<?>> model) {
		List<ListModel<?>> all = new ArrayList<ListModel<?>>();
		for (int i = 0; i < array.length(); i++) {
			try {
				// jsonToModel returns null on a reflection failure, and that null is still added,
				// so the result can contain null entries.
				JSONObject obj = (JSONObject) array.get(i);
				all.add(jsonToModel(obj, model));
			} catch (JSONException e) {
				LogUtils.log(LOG_TAG, "problem converting JSON", e);
			}
		}
		return all;
	}

	public static <T> T jsonStringToModel(String json, Class<T> model) {
		// Passes a null Context with uploading off, so the context is never used.
		return jsonStringToModel(null, json, model, false);
	}

	public static <T> T jsonStringToModel(Context context, String json, Class<T> model, boolean uploadJsonErrors) {
		JSONObject jo = null;
		try {
			jo = new JSONObject(json);
		} catch (JSONException e) {
			if(uploadJsonErrors) {
				LogUtils.logAndUpload(context, LOG_TAG, "Error generating json object", e);
			} else {
				LogUtils.log(LOG_TAG, "Error generating json object", e);				
			}
		}

		return jo != null ? jsonToModel(jo, model) : null;
	}
	
	public static <T> List<T> jsonStringToModelList(Context context, String json, Class<T> model, boolean uploadJsonErrors) {
		JSONArray ja = null;
		
		LinkedList<T> output = new LinkedList<T>();
		
		try {
			ja = new JSONArray(json);
		} catch (JSONException e) {
		}
		
		// A string that is not an array, or is an empty array, is retried as a single object.
		// Example: '{'a':1}' fails as an array and yields one model; '[]' has length 0, then fails
		// as an object, is logged, and gives an empty list.
		if(ja == null || ja.length() <= 0) {
			T newModel = jsonStringToModel(context, json, model, uploadJsonErrors);
			if(newModel != null) {
				output.add(newModel);
			}
		} else {
			for(int ii = 0; ii < ja.length(); ii ++) {
				try {
				// An element that is not an object makes getJSONObject throw, so it is logged and
				// skipped. Null models are left out here, unlike in the array overload above.
				T newModel = jsonToModel(ja.getJSONObject(ii), model);
				if(newModel != null) {
					output.add(newModel);
				}
				} catch (JSONException e) {
					if(uploadJsonErrors) {
						LogUtils.logAndUpload(context, LOG_TAG, "Error generating json object", e);
					} else {
						LogUtils.log(LOG_TAG, "Error generating json object", e);				
					}

				}
			}
		}
		
		return output;

	}

	public static <T> T jsonToModel(JSONObject obj, Class<T> model) {
		try {
			// getConstructor finds only public constructors, and exceptions thrown inside the
			// constructor arrive wrapped in InvocationTargetException.
			Constructor<T> constructor = model.getConstructor(JSONObject.class);
			return constructor.newInstance(obj);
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
}
