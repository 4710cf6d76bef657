/*
 * Child record for a photo, carrying a URL and using "id" as its id field. Constructors that take
 * JSON strip the EXIF date, thumbnail size and MD5 fields right after loading, so those values are
 * not held or written back. The no-argument constructor skips this step.
 */
package com.cyrazo.android.model;

import org.json.JSONObject;

public class Photo extends Model.Child {

    private static final String PHOTO_ID = "id";

    /**
     * JSON tag for photo URL
     */
    private static final String URL = "url";
    
    /**
     * JSON tag for MD5 hash of photo set
     */
    private static final String MD5 = "md5";

    /**
     * JSON Name for thumb size;
     */
    private static final String THUMB_SIZE = "thumbSize";

    /**
     * JSON name for exif date
     */
    private static final String EXIF_DATE_TIME = "exifDateTimeOriginal";
    

    public Photo(JSONObject jo) {
        super(jo);
        hackRemoveFields();
    }

    public Photo(Model parent, JSONObject jo) {
        super(parent, jo);
        hackRemoveFields();
    }

    public Photo(String jsonString) {
        super(jsonString);
        hackRemoveFields();
    }

    public Photo() {
        super();
    }

    /**
     * Each field is cleared only when hasValue reports it present.
     */
    private void hackRemoveFields() {
        // Remove unknown fields
        if (hasValue(EXIF_DATE_TIME)) {
            clearField(EXIF_DATE_TIME);
        }
        if (hasValue(THUMB_SIZE)) {
            clearField(THUMB_SIZE);
        }
        if (hasValue(MD5)) {
            clearField(MD5);
        }

    }

    public void setUrl(String url) {
        set(URL, url);
    }

    public String getUrl() {
        return getString(URL);
    }


    @Override
    protected String getIdFieldName() {
        return PHOTO_ID;
    }



}
