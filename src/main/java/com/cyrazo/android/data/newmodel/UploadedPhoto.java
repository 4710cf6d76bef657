package com.cyrazo.android.data.newmodel;

/**
 * Base for uploaded photo models that expose a URL to display.
 */
public abstract class UploadedPhoto extends Model {
    public abstract String getUploadedPhotoUrl();
}
