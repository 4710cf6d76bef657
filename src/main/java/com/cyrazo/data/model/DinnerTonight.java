/*
 * Carries a recipe payload as public fields and converts it into a Recipe. isValidRecipe is the
 * check to make before getRecipe: it requires ingredients, preparation steps and a name, while the
 * description, photo and links may be missing. getRecipe copies fields across, turns each
 * ingredient string into an Ingredient and joins the steps into one instructions string.
 */
package com.cyrazo.data.model;

import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

public class DinnerTonight extends Model {
    public static final String ID = "DinnerTonightID";

    public String description;
    public String[] ingredients;
    public String name;
    public String[] preparation;
    public String photoCredit;
    public String photoUrl;
    public String url;
    public String logoUrl;

    public DinnerTonight() {
    }

    @Override
    public String getId() {
        return ID;
    }

    @JsonIgnore
    public boolean isValidRecipe() {
        if (ingredients == null || ingredients.length == 0 ||
            preparation == null || preparation.length == 0 ||
            StringUtils.isNullOrEmpty(name)) {
            return false;
        }

        return true;
    }

    @JsonIgnore
    public Recipe getRecipe() {
        Recipe recipe = new Recipe();

        recipe.setDescription(description);
        recipe.setIngredients(convertIngredientsList(ingredients));
        recipe.setName(name);
        // The steps become one string separated by blank lines; see collapseArrayToString.
        recipe.setInstructions(collapseArrayToString(preparation));
        // The single url fills the raw source, the source url and its display text alike.
        recipe.setSourceRaw(url);
        recipe.setSourceUrl(url);
        recipe.setSourceUrlText(url);
        recipe.setSourceLogoUrl(logoUrl);

        // A photo is added even when photoUrl and photoCredit are null, so the recipe always gets
        // one photo entry.
        Recipe.RecipePhoto photo = new Recipe.RecipePhoto();
        photo.setOriginalUrl(photoUrl);
        photo.setText(photoCredit);

        recipe.addRecipePhoto(photo);

        return recipe;
    }

    @JsonIgnore
    private List<Recipe.Ingredient> convertIngredientsList(String[] ingredientsAsStringArray) {
        // Null and empty input both give null rather than an empty list, so in those cases
        // getRecipe passes null to setIngredients.
        if(ingredientsAsStringArray == null) {
            return null;
        }
        if(ingredientsAsStringArray.length == 0) {
            return null;
        }
        List<Recipe.Ingredient> ingredientsList = new ArrayList<Recipe.Ingredient>();
        if(ingredientsAsStringArray != null) {
            for(int i=0;i<ingredientsAsStringArray.length;i++) {
                Recipe.Ingredient ingredient = new Recipe.Ingredient();
                ingredient.setIngredientName(ingredientsAsStringArray[i]);
                ingredientsList.add(ingredient);
            }
        }

        return ingredientsList;
    }

    @JsonIgnore
    public static String collapseArrayToString(String[] arrayOfStrings) {
        String combinedString = "";
        if(arrayOfStrings == null || arrayOfStrings.length == 0) {
            return combinedString;
        }


        StringBuilder builder = new StringBuilder();

        // The first element is written alone and each later one after "\n\n": {"Boil", "Serve"}
        // gives "Boil\n\nServe", and a single step is returned unchanged. Null or empty input
        // returns "" instead.
        builder.append(arrayOfStrings[0]);
        for (int i = 1; i < arrayOfStrings.length; i++) {
            builder.append("\n\n").append(arrayOfStrings[i]);
        }

        combinedString = builder.toString();

        return combinedString;
    }
}
