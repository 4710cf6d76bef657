/*
 * Contract for an activity that handles the action bar cancel button click, given the clicked
 * View.
 */
package com.cyrazo.android.activity;

import android.view.View;

public interface ActionBarCancelActivity {
    void buttonActionBarCancel(View v);
}
