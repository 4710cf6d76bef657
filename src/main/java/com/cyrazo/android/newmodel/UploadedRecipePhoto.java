/*
 * Holds an uploaded recipe photo's id and its original, thumbnail and view URLs for Jackson
 * mapping. The view URL serves as the uploaded photo URL, and each getter marked NON_NULL leaves
 * its property out of JSON while unset.
 */
package com.cyrazo.android.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UploadedRecipePhoto extends UploadedPhoto {
    private String mOriginalUrl;
    private String mThumbUrl;
    private String mViewUrl;

    public UploadedRecipePhoto() {
    }

    private String mPhotoId = null;

    @Override
    @JsonIgnore
    public String getId() {
        // getId is ignored by Jackson, so the id reaches JSON only through getPhotoId as
        // "photoId".
        return getPhotoId();
    }

    /**
     * JsonIgnore(false) keeps this getter serialized, and NON_NULL drops it while mPhotoId is
     * still null, as it is after the no-argument constructor.
     */
    @JsonIgnore(false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getPhotoId() {
        return mPhotoId;
    }

    public void setPhotoId(String photoId) {
        mPhotoId = photoId;
    }

    @JsonIgnore
    @Override
    public String getUploadedPhotoUrl() {
        return getViewUrl();
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("originalUrl")
    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    @JsonProperty("originalUrl")
    public void setOriginalUrl(String originalUrl) {
        mOriginalUrl = originalUrl;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("thumbUrl")
    public String getThumbUrl() {
        return mThumbUrl;
    }

    @JsonProperty("thumbUrl")
    public void setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("viewUrl")
    public String getViewUrl() {
        return mViewUrl;
    }

    @JsonProperty("viewUrl")
    public void setViewUrl(String viewUrl) {
        mViewUrl = viewUrl;
    }
}
