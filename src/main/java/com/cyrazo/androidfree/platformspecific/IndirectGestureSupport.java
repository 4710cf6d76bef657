/*
 * Single-method interface exposing an unregister call for indirect gesture support.
 */
package com.cyrazo.androidfree.platformspecific;

public interface IndirectGestureSupport {

	public void unRegister();
}
