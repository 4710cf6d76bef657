/*
 * Carries a photo's id, original and thumbnail URLs, width, height, thumbnail height and default
 * flag for JSON, and reports the original URL as its uploaded-photo URL. Per-property @JsonInclude
 * settings decide which of these appear in output, on top of the mapper's rule that drops nulls.
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * For the photo type data
 *
 */
public class Photo extends UploadedPhoto {

    private String mId      = null;
    private String mUrl     = null;//url to the original image
    private String mThumbUrl = null;//url to the thumb
    /**
     * Width has no NON_DEFAULT rule and an int is never null, so it is always written, as -1 when
     * unset.
     */
    private int    mWidth   = -1;
    private int    mHeight  = 0;
    /**
     * Starts true, so a photo parsed from JSON without "isDefault" counts as default.
     */
    private boolean mIsDefault = true;
    private int     mThumbHeight = 0;

    @JsonIgnore(false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Override
    public String getId() {
        return this.mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("url")
    public String getUrl() {
        return this.mUrl;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("url")
    public void setUrl(String url) {
        this.mUrl = url;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("thumbUrl")
    public String getThumbUrl() {
        return this.mThumbUrl;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("thumbUrl")
    public void setThumbUrl(String url) {
        this.mThumbUrl = url;
    }

    @JsonProperty("width")
    public int getWidth() {
        return this.mWidth;
    }

    @JsonProperty("width")
    public void setWidth(int width) {
        this.mWidth = width;
    }

    /**
     * NON_DEFAULT drops height from output when it is 0, its starting value.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("height")
    public int getHeight() {
        return this.mHeight;
    }

    @JsonProperty("height")
    public void setHeight(int height) {
        this.mHeight = height;
    }

    @JsonProperty("isDefault")
    public boolean getIsDefault() {
        return mIsDefault;
    }

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("isDefault")
    public void setIsDefault(boolean isDefault) {
        this.mIsDefault = isDefault;
    }

    /**
     * Omitted from output while 0, its starting value.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("thumbHeight")
    public int getThumbHeight() {
        return this.mThumbHeight;
    }

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("thumbHeight")
    public void setThumbHeight(int height) {
        this.mThumbHeight = height;
    }

    /**
     * Kept out of JSON because it only repeats the value already written as "url".
     */
    @JsonIgnore
    @Override
    public String getUploadedPhotoUrl() {
        return getUrl();
    }

}
