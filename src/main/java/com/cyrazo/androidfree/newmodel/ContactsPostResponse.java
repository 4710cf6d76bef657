/*
 * Carries per-contact results (contact, status, message) plus a version number for JSON mapping;
 * getId always returns null.
 */
package com.cyrazo.androidfree.newmodel;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedList;
import java.util.List;

public class ContactsPostResponse extends Model {

  @Override
  public String getId() {
    return null;
  }

  public static class ContactsPostResponseContact {
    public Contact contact;
    public int status;
    public String message;
  }

  /**
   * Left out of written JSON while 0; an empty contacts list is likewise omitted.
   */
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  public int version = 0;

  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  public List<ContactsPostResponseContact> contacts = new LinkedList<ContactsPostResponseContact>();
}
