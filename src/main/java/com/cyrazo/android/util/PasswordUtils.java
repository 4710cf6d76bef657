package com.cyrazo.android.util;

import android.view.KeyEvent;
import android.view.View;

public class PasswordUtils
{

    /**
     * 66 is KeyEvent.KEYCODE_ENTER.
     */
    private static final int PASSWORD_DONE_KEY = 66;

    public static View.OnKeyListener getPasswordDoneKeyListener(
            final PasswordDone pDone )
    {
        return ( v, keyCode, event ) ->
        {
            if ( keyCode == PASSWORD_DONE_KEY && event.getAction() == KeyEvent.ACTION_UP )
              pDone.passwordTyped();
            // Returns false so the key event still reaches other handlers; the action runs
            // on key up only.
            return false;
        };
    }
}
