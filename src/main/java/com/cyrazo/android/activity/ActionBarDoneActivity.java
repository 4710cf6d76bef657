/*
 * Contract for an activity that handles the action bar done button click, given the clicked View.
 */
package com.cyrazo.android.activity;

import android.view.View;

public interface ActionBarDoneActivity {
    void buttonActionBarDone(View v);
}
