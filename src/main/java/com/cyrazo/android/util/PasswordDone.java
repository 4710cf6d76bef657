/*
 * Callback that PasswordUtils' key listener calls on key-up of its done key.
 */
package com.cyrazo.android.util;

public interface PasswordDone
{

    public void passwordTyped();

}
