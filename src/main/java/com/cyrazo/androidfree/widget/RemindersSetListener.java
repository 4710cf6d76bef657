/*
 * Callbacks fired when reminders are set or unset.
 */
package com.cyrazo.androidfree.widget;

public interface RemindersSetListener
{
    void onRemindersSet();
    void onRemindersUnset();
}
