/*
 * Holds a photo child record with an id and URL. When built from JSON it drops the EXIF date,
 * thumbnail size and MD5 fields, so they are not kept in the model.
 */
package com.cyrazo.data.model.old;

import org.json.JSONObject;

public class Photo extends OldModel.Child {

    private final static String URL = "url";
    private final static String EXIF_DATE_TIME = "exifDateTimeOriginal";
    private final static String THUMB_SIZE = "thumbSize";
    private final static String MD5 = "md5";
    private final static String PHOTO_ID = "id";

    public Photo(JSONObject json) {
        super(json);
        hackRemoveFields();
    }

    public Photo(OldModel parent, JSONObject json) {
        super(parent, json);
        hackRemoveFields();
    }

    public Photo(String jsonString) {
        super(jsonString);
        hackRemoveFields();
    }

    public Photo() {
        // Unlike the other constructors, this one removes no fields.
        super();
    }

    /**
     * Each field is cleared only when hasValue reports it present, so JSON lacking them is left as
     * is.
     */
    private void hackRemoveFields() {
        // Strip the EXIF date, thumbnail size and MD5 fields if present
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

    @Override
    protected String getIdFieldName() {
        return PHOTO_ID;
    }

    public void setUrl(String url) {
        this.set(URL, url);
    }

    public String getUrl() {
        return this.getString(URL);
    }
}
