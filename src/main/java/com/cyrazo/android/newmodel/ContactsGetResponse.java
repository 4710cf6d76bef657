/*
 * Maps a contacts fetch reply: a version number, omitted while 0, plus contact and category lists,
 * each omitted while empty. getId always returns null, so the response has no id of its own.
 */
package com.cyrazo.android.newmodel;

import com.cyrazo.data.model.Model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.LinkedList;
import java.util.List;

public class ContactsGetResponse extends Model {
	@JsonInclude(Include.NON_DEFAULT)
	public int version = 0;
	@JsonInclude(Include.NON_EMPTY)
	public List<Contact> contacts = new LinkedList<Contact>();
	@JsonInclude(Include.NON_EMPTY)
	public List<ContactCategory> categories = new LinkedList<ContactCategory>();
	
	@Override
	public String getId() {
		return null;
	}
}
