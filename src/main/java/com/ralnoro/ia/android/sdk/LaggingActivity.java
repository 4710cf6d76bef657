/*
 * Passes an arbitrary object to a new activity by storing it in a static map under an increasing
 * int id, which travels in the intent extra. Subclasses receive the object through the
 * two-argument onCreate. If nothing is stored under the id, the activity finishes without calling
 * it. The entry is removed on destroy unless state was saved after the last resume, so a recreated
 * activity can still find its object.
 */
package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class LaggingActivity extends Activity {
	// Objects handed to started activities, keyed by the id passed in the intent.
	private static Map<Integer, Object> activityObjects = new HashMap<Integer, Object>();
	private static int nextActivityId = 0;
	private static final String ACTIVITY_ID = "ACTIVITY_ID";
	protected boolean softDestroy = false;
	private int activityId;
	
	private static Object get(int activityId) {
		return activityObjects.get(activityId);
	}
	
	private static int put(Object activityObject) {
		int activityId = nextActivityId++;
		activityObjects.put(activityId, activityObject);
		return activityId;
	}
	
	private static void remove(int activityId) {
		Object activityObject = activityObjects.get(activityId);
		if (activityObject != null) {
			activityObjects.remove(activityId);
		}
	}
	
	protected static void start(Context parentContext, Class activityClass, Object activityObject) {
		// Only subclasses read the id extra in onCreate, so other classes are rejected with a
		// RuntimeException before anything is stored in the map.
		if (!LaggingActivity.class.isAssignableFrom(activityClass)) {
			throw new RuntimeException("LaggingActivity.start: activityClass must be a subclass of LaggingActivity.");
		}
		
		int activityId = put(activityObject);
		Intent intent = new Intent(parentContext, activityClass);
		intent.putExtra(ACTIVITY_ID, activityId);
		parentContext.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		activityId = intent.getIntExtra(ACTIVITY_ID, 0);
		Object activityObject = get(activityId);		
		
		if (activityObject == null) {
			finish();
		} else {
			 onCreate(icicle, activityObject);
		}
	}
	
	abstract void onCreate(Bundle icicle, Object activityObject);
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		softDestroy = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Back in the foreground, the saved state is stale: a later destroy is a real one.
		softDestroy = false;
	}
	
	@Override
	protected void onDestroy() {
		// On a temporary destroy the map entry is kept for the recreated activity.
		if (!softDestroy) {
			remove(activityId);
		}
		
		super.onDestroy();
	}
}
