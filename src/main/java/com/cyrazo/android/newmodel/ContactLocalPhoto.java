/*
 * Links a contact id to a local id, each left out of the JSON while null. getId always returns
 * null, so the record has no id of its own.
 */
package com.cyrazo.android.newmodel;

import com.cyrazo.data.model.Model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

public class ContactLocalPhoto extends Model {
	
	private String mContactId = null;
	private String mLocalId = null;
	
	public ContactLocalPhoto() {
		
	}
	
	/**
	 * Sets both fields through their setters.
	 */
	public ContactLocalPhoto(final String contactId, final String localId) {
		super();
		setContactId(contactId);
		setLocalId(localId);
	}

	@Override
	public String getId() {
		return null;
	}

	@JsonInclude(Include.NON_NULL)
	public String getContactId() {
		return mContactId;
	}
		
	public void setContactId(String newContactId) {
		mContactId = newContactId;
	}
	
	@JsonInclude(Include.NON_NULL)
	public String getLocalId() {
		return mLocalId;
	}
		
	public void setLocalId(String newLocalId) {
		mLocalId = newLocalId;
	}
}
