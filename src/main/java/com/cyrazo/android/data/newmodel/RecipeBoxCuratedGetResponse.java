/*
 * Wraps the recipe list of a curated-recipes response in the public field cozi_picks, left out of
 * the JSON while empty; getId returns null.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Recipe;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.LinkedList;
import java.util.List;

public class RecipeBoxCuratedGetResponse extends Model {

    @JsonInclude(Include.NON_EMPTY)
    public List<Recipe> cozi_picks = new LinkedList<Recipe>();

    @Override
    public String getId() {
        return null;
    }

}
