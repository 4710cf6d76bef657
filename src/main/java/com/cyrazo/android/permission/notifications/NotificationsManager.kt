/*
 * Permission names are returned as plain strings, ready for a runtime request.
 */
package com.cyrazo.android.permission.notifications

/**
 * Tells which notification permissions the app still has to ask for.
 */
interface NotificationsManager {
    fun permissionsToRequest(): List<String>
}
