/*
 * Response body that holds recipes under the JSON key "cozi_picks". The list starts empty and is
 * left out of output while it stays empty. getId returns null.
 */
package com.cyrazo.androidfree.newmodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.LinkedList;
import java.util.List;

public class RecipeBoxCuratedGetResponse extends Model {
	
	@JsonInclude(Include.NON_EMPTY)  
	public List<Recipe> cozi_picks;
	
	public RecipeBoxCuratedGetResponse() {
		cozi_picks = new LinkedList<Recipe>();
	}
	
	@Override
	public String getId() {
		return null;
	}

}
