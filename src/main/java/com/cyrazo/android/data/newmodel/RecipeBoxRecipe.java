package com.cyrazo.android.data.newmodel;

public class RecipeBoxRecipe extends Model {

    public int id = -1;

    public Recipe recipe = null;

    @Override
    public String getId() {
        return id + "recipeBox";
    }

}
