package com.cyrazo.android.data.model;

import org.json.JSONObject;

/**
 * Child model holding a photo URL; the EXIF date, thumbnail size and md5 fields are removed
 * whenever it is built from JSON.
 */
public class Photo extends Model.Child  {
    private static final String URL = "url";
    private static final String EXIF_DATE_TIME = "exifDateTimeOriginal";
    private static final String MD5 = "md5";
    private static final String THUMB_SIZE = "thumbSize";

    private static final String PHOTO_ID = "id";

    /**
     * Constructor used when making a model from a JSONObject.
     * @param json JSONObject that represents a Photo.
     */
    public Photo(JSONObject json) {
        super(json);

        // hack to remove the fields that aren't used.
        hackRemoveFields();
    }
    
    /**
     * Constructor used when making a new model to be added to another model.
     */
    public Photo(Model parent, JSONObject json) {
        super(parent, json);
        
        // hack to remove the fields that aren't used.
        hackRemoveFields();
    }
    
    public Photo(String jsonString) {
        super(jsonString);

        // hack to remove the fields that aren't used.
        hackRemoveFields();
    }
    
    /**
     * Constructor used when making a new model and the parent will be
     * set separately via addModel.
     */
    public Photo() {
    }
    
    /**
     * Removes the exif date, thumb size and md5 fields if present.
     */
    private void hackRemoveFields() {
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
