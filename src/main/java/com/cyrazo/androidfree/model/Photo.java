/*
 * Wraps a photo's id and URL. When built from JSON, it removes the EXIF date, thumbnail size and
 * MD5 fields from its data.
 */
package com.cyrazo.androidfree.model;

import org.json.JSONObject;

public class Photo extends Model.Child {
	private static final String PHOTO_ID = "id";
	private static final String URL = "url";
	private static final String EXIF_DATE_TIME = "exifDateTimeOriginal";
	private static final String THUMB_SIZE = "thumbSize";
	private static final String MD5 = "md5";
	
	public Photo(JSONObject obj) {
		super(obj);
		hackRemoveFields();
	}

	public Photo(Model parent, JSONObject obj) {
		super(parent, obj);
		hackRemoveFields();
	}

	public Photo(String json) {
		super(json);
		hackRemoveFields();
	}

	/**
	 * Unlike the JSON constructors, this one removes no fields, since there is no parsed data.
	 */
	public Photo() {
		// default constructor
	}
	
	private void hackRemoveFields() {
		if(hasValue(EXIF_DATE_TIME)) {
			clearField(EXIF_DATE_TIME);
		}
		if(hasValue(THUMB_SIZE)) {
			clearField(THUMB_SIZE);
		}
		if(hasValue(MD5)) {
			clearField(MD5);
		}
	}

	@Override
	protected String getIdFieldName() {
		return PHOTO_ID;
	}
	
	public void setUrl(String url) {
		set(URL, url);
	}

	public String getUrl() {
		return getString(URL);
	}
}
