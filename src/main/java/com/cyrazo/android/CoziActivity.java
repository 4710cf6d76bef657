/*
 * Enumerates the request codes 101 to 105 for screens started for a result, and looks a received
 * code back up to its constant.
 */
package com.cyrazo.android;

/**
 * Request codes of the screens the app starts for a result; onActivityResult maps the code back
 * with getCoziActivity.
 */
public enum CoziActivity
{
    ACTIVITY_EDIT_MEMBER( 101 ),
    ACTIVITY_UPDATE_DEVICE_SETTINGS( 102 ),
    ACTIVITY_UPDATE_EMAIL_SETTINGS( 103 ),
    ACTIVITY_CAPTURE_IMAGE( 104 ),
    ACTIVITY_PHOTO_PICKED_WITH_DATA( 105 );

    private final int mId;

    CoziActivity( int id )
    {
        mId = id;
    }

    public int getId()
    {
        return mId;
    }

    /**
     * The screen started with this request code, or null for a code the app did not hand out.
     */
    public static CoziActivity getCoziActivity( int id )
    {
        // A linear scan over the five constants. For example, 104 returns ACTIVITY_CAPTURE_IMAGE,
        // while 1 or any other unmatched code reaches the null return, so callers must handle
        // null.
        for ( CoziActivity activity : values() )
        {
            if ( activity.mId == id )
            {
                return activity;
            }
        }
        return null;
    }
}
