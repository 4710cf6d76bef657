/*
 * Describes an uploaded photo by ID, image and thumbnail URLs, size and a default flag, with each
 * field tied to a fixed JSON key. Because of NON_DEFAULT on the class, Jackson omits fields still
 * equal to their initial values.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 *  Model class that represents a photo as a file, thumbnail and dimensions
 */

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class Photo extends UploadedPhoto {

    /**
     * The initial values below are the baseline for NON_DEFAULT, so a width of -1, a height of 0
     * or an isDefault of true are left out of the JSON.
     */
    private String mId = null;
    private String mUrl = null;
    private String mThumbUrl = null;    // use setters/getters for url and thumbUrl
    private int mWidth = -1;
    private int mHeight = 0;
    private boolean mIsDefault = true;
    private int mThumbHeight = 0;

    /**
     * JsonIgnore(false) lifts the ignore inherited from Model, so the ID is written as "id".
     */
    @Override
    @JsonIgnore(false)
    public String getId() {
        return mId;
    }


    public void setId(String id) {
        mId = id;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        mUrl = url;
    }

    @JsonProperty("thumbUrl")
    public String getThumbUrl() {
        return mThumbUrl;
    }

    @JsonProperty("thumbUrl")
    public void setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
    }

    @JsonProperty("width")
    public int getWidth() {
        return mWidth;
    }

    @JsonProperty("width")
    public void setWidth(int width) {
        mWidth = width;
    }

    @JsonProperty("height")
    public int getHeight() {
        return mHeight;
    }

    @JsonProperty("height")
    public void setHeight(int height) {
        mHeight = height;
    }

    @JsonProperty("isDefault")
    public boolean getIsDefault() {
        return mIsDefault;
    }

    @JsonProperty("isDefault")
    public void setIsDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }

    @JsonProperty("thumbHeight")
    public int getThumbHeight() {
        return mThumbHeight;
    }

    @JsonProperty("thumbHeight")
    public void setThumbHeight(int thumbHeight) {
        mThumbHeight = thumbHeight;
    }

    /**
     * Ignored in JSON so the URL is written only once, under "url".
     */
    @Override
    @JsonIgnore
    public String getUploadedPhotoUrl() {
        return getUrl();
    }
}
