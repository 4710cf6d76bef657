/*
 * Response body that carries a user, a list of recipes and a list of notes. Both lists start empty
 * and are omitted from output while empty. user is omitted when null, and getId returns null.
 */
package com.cyrazo.androidfree.newmodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.LinkedList;
import java.util.List;

public class RecipeBoxGetResponse extends Model {
	@JsonInclude(Include.NON_NULL)  
	public String user;
	
	@JsonInclude(Include.NON_EMPTY)  
	public List<Recipe> recipes;
	
	@JsonInclude(Include.NON_EMPTY)  
	public List<Recipe.Note> notes;
	
	public RecipeBoxGetResponse() {
		recipes = new LinkedList<Recipe>();
		notes = new LinkedList<Recipe.Note>();
	}

	@Override
	public String getId() {
		return null;
	}
}
