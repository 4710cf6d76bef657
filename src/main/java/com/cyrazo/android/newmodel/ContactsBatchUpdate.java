/*
 * Builds a batched contacts request: a version number, omitted while 0, and a list of entries that
 * each carry one contact under create, edit or delete.
 */
package com.cyrazo.android.newmodel;

import com.cyrazo.data.model.Model;

import com.cyrazo.data.repository.cache.ResourceState;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.LinkedList;
import java.util.List;

public class ContactsBatchUpdate extends Model {
	@JsonInclude(Include.NON_DEFAULT)
	public int version = 0;
	@JsonInclude(Include.NON_EMPTY)
	public List<ContactsBatchContactUpdate> contacts = new LinkedList<ContactsBatchContactUpdate>();
	
	public ContactsBatchUpdate() {		
	}
	
	@Override
	public String getId() {
		return null;
	}
	
	public static class ContactsBatchContactUpdate {
		public Contact create;
		public Contact delete;
		public Contact edit;
		
		public ContactsBatchContactUpdate() {
			
		}
		
		/**
		 * Parses jsonModel into a Contact with parseObject and puts it in the slot for the change.
		 * UPDATE and NONE both go to edit. A change type with no case here leaves all three slots
		 * null.
		 */
		public ContactsBatchContactUpdate(ResourceState.ChangeType change, String jsonModel) {
			Contact parsedContact = parseObject(jsonModel, Contact.class);
			switch(change) {
			case CREATE:
				create = parsedContact;
				break;
			case UPDATE:
			case NONE:
				edit = parsedContact;
				break;
			case DELETE:
				delete = parsedContact;
				break;
			}
		}
	}
}
