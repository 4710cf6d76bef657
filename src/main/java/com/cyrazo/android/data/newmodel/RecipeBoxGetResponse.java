/*
 * Wraps the recipe list of a recipe box response in the public field recipes, left out of the JSON
 * while empty; getId always returns null.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Recipe;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.LinkedList;
import java.util.List;

// get response when request comes from recipe box
public class RecipeBoxGetResponse extends Model {

    @JsonInclude(Include.NON_EMPTY)
    public List<Recipe> recipes = new LinkedList<Recipe>();

    @Override
    public String getId() {
        return null;
    }
}
