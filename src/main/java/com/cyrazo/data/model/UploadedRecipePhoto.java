/*
 * Holds a recipe photo's id and its original, view and thumbnail URLs. The photo id serves as the
 * model id, and the view URL serves as the uploaded photo URL.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UploadedRecipePhoto extends UploadedPhoto {
    private String mPhotoId = null;
    private String mOriginalUrl;
    private String mViewUrl;
    private String mThumbUrl;

    /**
     * Ignored in JSON, so the id is written only once, through getPhotoId.
     */
    @Override
    @JsonIgnore
    public String getId() {
        return getPhotoId();
    }

    /**
     * Has no JsonProperty, so Jackson takes the property name photoId from this getter and its
     * setter.
     */
    @JsonIgnore(false)
    public String getPhotoId() {
        return mPhotoId;
    }

    public void setPhotoId(String newPhotoId) {
        mPhotoId = newPhotoId;
    }

    /**
     * Ignored in JSON, so the view URL is written only once, under viewUrl.
     */
    @Override
    @JsonIgnore
    public String getUploadedPhotoUrl() {
        return getViewUrl();
    }

    @JsonProperty("originalUrl")
    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    @JsonProperty("originalUrl")
    public void setOriginalUrl(String newOriginalUrl) {
        mOriginalUrl = newOriginalUrl;
    }

    @JsonProperty("thumbUrl")
    public String getThumbUrl() {
        return mThumbUrl;
    }

    @JsonProperty("thumbUrl")
    public void setThumbUrl(String newThumbUrl) {
        mThumbUrl = newThumbUrl;
    }

    @JsonProperty("viewUrl")
    public String getViewUrl() {
        return mViewUrl;
    }

    @JsonProperty("viewUrl")
    public void setViewUrl(String newViewUrl) {
        mViewUrl = newViewUrl;
    }

}
