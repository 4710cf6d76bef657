/*
 * Holds speech and quick-action fields: a natural entry row, a speech flag that starts enabled,
 * two quick-action windows that start null, and private flags that start false for each window's
 * setup.
 */
package com.cyrazo.android.home.calendar.view.utils;

import android.view.View;

import com.cyrazo.android.widget.QuickActionWindow;

public class SpeechTipUtil {

    public static final int TEXT_SIZE = 14;
    private static final int VOICE_RECOG = 123;
    /**
     * Natural Entry Row
     */
    public View naturalEntryRow = null;
    public boolean speechIsEnabled = true;
    private boolean quickOptionsSetupDone = false;
    private boolean quickInputSuggestionsSetupDone = false;
    /**
     * Quick action window
     */
    public QuickActionWindow quickOptions = null;
    public QuickActionWindow quickInputSuggestions = null;

}
