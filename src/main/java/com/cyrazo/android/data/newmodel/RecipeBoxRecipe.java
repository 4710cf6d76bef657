/*
 * Pairs a numeric id, -1 until set, with a recipe; getId appends "recipeBox" to the number, so id
 * 7 gives "7recipeBox".
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.Recipe;

public class RecipeBoxRecipe extends Model {

    public int id = -1;

    public Recipe recipe = null;

    @Override
    public String getId() {
        return id + "recipeBox";
    }

}
