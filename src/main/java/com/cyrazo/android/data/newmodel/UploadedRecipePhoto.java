/*
 * A recipe photo with view, thumbnail and original URLs. Its id is the photo id, and the URL it
 * reports as the uploaded photo is the view URL. Every URL getter is NON_NULL, so unset URLs are
 * left out of the output.
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UploadedRecipePhoto extends UploadedPhoto {
	private String mPhotoId = null;
	private String mViewUrl;
	private String mThumbUrl;
	private String mOriginalUrl;

	/**
	 * The id is ignored here; it is serialized only through getPhotoId, so it appears once, as
	 * photoId.
	 */
	@JsonIgnore
	@Override
	public String getId() {
		return getPhotoId();
	}

	/**
	 * Re-enabled for Jackson and written under the name derived from the getter, photoId, only
	 * when it is non-null.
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
		// Delegates to the view URL, so a photo without a viewUrl reports a null uploaded URL.
		return getViewUrl();
	}

	@JsonProperty("originalUrl")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getOriginalUrl() {
		return mOriginalUrl;
	}

	@JsonProperty("originalUrl")
	public void setOriginalUrl(String originalUrl) {
		mOriginalUrl = originalUrl;
	}

	@JsonProperty("thumbUrl")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getThumbUrl() {
		return mThumbUrl;
	}

	@JsonProperty("thumbUrl")
	public void setThumbUrl(String thumbUrl) {
		mThumbUrl = thumbUrl;
	}

	@JsonProperty("viewUrl")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getViewUrl() {
		return mViewUrl;
	}

	@JsonProperty("viewUrl")
	public void setViewUrl(String imageViewUrl) {
		mViewUrl = imageViewUrl;
	}

}
