/*
 * Reads the device owner's display name from the contacts profile with a one-column content
 * resolver query. The provider is created lazily and shared through getInstance and setInstance.
 */
package com.cyrazo.android.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactsProvider extends DataProvider {
    private static final String LOG_TAG = "ContactsProvider";

    private static ContactsProvider sInstance;
    public static ContactsProvider getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new ContactsProvider(context);
        }
        return sInstance;
    }

    private ContactsProvider(final Context context) {
        super(context);
    }

    public static void setInstance(final ContactsProvider instance) {
        sInstance = instance;
    }

    /**
     * Returns null when the resolver gives no cursor or the profile has no rows. Otherwise it uses
     * only the first row's display name and closes the cursor afterwards.
     */
    public String getProfileName() {
        String retval = null;

        // Get the device owner's name from the contacts profile
        final Cursor c = mContext.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, PROFILE_QUERY_PROJECTION, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                retval = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            c.close();
        }

        return retval;
    }

    /**
     * The projection holds only DISPLAY_NAME, so the getColumnIndex lookup in getProfileName finds
     * the one column it asks for.
     */
    private static final String[] PROFILE_QUERY_PROJECTION = 
        new String[] { ContactsContract.Contacts.DISPLAY_NAME };
}
