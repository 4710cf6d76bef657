/*
 * Base handler for the rows of a ListWindow. Subclasses supply the click action, and the shared
 * key handler closes the window on left or right, or on up from the first row.
 */
package com.cyrazo.android.home.calendar.view.listener;

import android.view.KeyEvent;
import android.view.View;

import com.cyrazo.android.widget.ListWindow;

public abstract class ListClickHandler implements View.OnClickListener, View.OnKeyListener {
    ListWindow mListWindow;
    boolean mIsFirst;

    public ListClickHandler(ListWindow listWindow, boolean isFirst) {
        this.mListWindow = listWindow;
        this.mIsFirst = isFirst;
    }

    @Override
    public abstract void onClick(View v);

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_UP:
            // Moving up only closes the list from its first entry.
            if (keyCode != KeyEvent.KEYCODE_DPAD_UP || mIsFirst) {
                // Only the key press closes the window, so the matching release falls through and
                // returns false. Other keys, and up from a later row, are never consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    mListWindow.dismiss();
                    return true;
                }
            }
        }

        return false;
    }
}
