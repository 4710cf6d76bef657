/*
 * Holds a contact category as an id, a display name and a name key, each left out of the JSON
 * while null. getId overrides Model's accessor and, with @JsonIgnore(false), is kept as a JSON
 * property.
 */
package com.cyrazo.android.newmodel;

import com.cyrazo.data.model.Model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

public class ContactCategory extends Model {

	private String mId = null;
	private String mName = null;
	private String mNameKey = null;
	
	@Override	
	@JsonIgnore(false)
	@JsonInclude(Include.NON_NULL)
	public String getId() {
		return mId;
	}
		
	public void setId(String newId) {
		mId = newId;
	}

	@JsonInclude(Include.NON_NULL)
	public String getName() {
		return mName;
	}
		
	public void setName(String newName) {
		mName = newName;
	}
		
	@JsonInclude(Include.NON_NULL)
	public String getNameKey() {
		return mNameKey;
	}
		
	public void setNameKey(String newNameKey) {
		mNameKey = newNameKey;
	}
}
