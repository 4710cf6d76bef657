/*
 * Callback interface for tilt gestures, one method per direction.
 */
package com.cyrazo.androidfree.platformspecific;

public interface GestureHandler {

	public void onTiltLeft();
	
	public void onTiltRight();
	
}
