/*
 * Base for uploaded photos that give one URL for showing the photo.
 */
package com.cyrazo.data.model;

public abstract class UploadedPhoto extends Model {

    public abstract String getUploadedPhotoUrl();

}
