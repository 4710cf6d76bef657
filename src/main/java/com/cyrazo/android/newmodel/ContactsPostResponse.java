/*
 * Carries the reply to a contacts post as a JSON container. It holds a version, which is left out
 * when 0, and a list of per-contact results with contact, message and status, which is left out
 * when empty. getId returns null because nothing identifies it.
 */
package com.cyrazo.android.newmodel;

import com.cyrazo.data.model.Model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.LinkedList;
import java.util.List;

public class ContactsPostResponse extends Model
{
    @JsonInclude(Include.NON_DEFAULT)
    public int version = 0;
    @JsonInclude(Include.NON_EMPTY)
    public List<ContactsPostResponseContact> contacts = new LinkedList<ContactsPostResponseContact>();

    @Override
    public String getId()
    {
        // This isn't really a model object, just another container for grouping
        return null;
    }

    public static class ContactsPostResponseContact
    {
        public Contact contact;
        public String message;
        public int status;
    }
}
