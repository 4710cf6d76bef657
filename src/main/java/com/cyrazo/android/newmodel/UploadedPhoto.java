package com.cyrazo.android.newmodel;

/**
 * Common class for all CoziAPI objects that will have an uploaded photo
 */
abstract public class UploadedPhoto extends Model {

    /**
     * The URL used to show the uploaded photo.
     */
    abstract public String getUploadedPhotoUrl();

    public UploadedPhoto() {

    }
}
