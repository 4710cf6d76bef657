package com.cyrazo.android.data.newmodel;

import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the structure for a Dinner Tonight recipe for the webservice.
 *
 * The webservice uses a slightly different structure than the one we have in local storage
 * for a recipe, so there's some mapping between the two.
 *
 */
public class DinnerTonight extends Model {

    public static final String ID = "DinnerTonightID";

    public String name;
    public String description;
    public String[] ingredients;
    public String[] preparation;
    public String photoUrl;
    public String photoCredit;
    public String logoUrl;
    public String url;

    @Override
    public String getId() {
        return ID;
    }

    // Convert DinnerTonight to Recipe
    @JsonIgnore
    public Recipe getRecipe() {
        // Maps the webservice shape onto the local Recipe; the source url fills the raw, url and
        // link-text fields.
        Recipe recipe = new Recipe();
        recipe.setDescription(this.description);
        recipe.setIngredients(convertIngredientsList(this.ingredients));
        recipe.setName(this.name);
        recipe.setInstructions(DinnerTonight.collapseArrayToString(this.preparation));
        recipe.setSourceRaw(this.url);
        recipe.setSourceUrl(this.url);
        recipe.setSourceUrlText(this.url);
        recipe.setSourceLogoUrl(this.logoUrl);

        // A photo entry is always added, even when photoUrl is null.
        Recipe.RecipePhoto photo = new Recipe.RecipePhoto();
        photo.setOriginalUrl(this.photoUrl);
        photo.setText(this.photoCredit);
        recipe.addRecipePhoto(photo);

        return recipe;
    }

    @JsonIgnore
    private List<Recipe.Ingredient> convertIngredientsList(String[] ingredients){
        // Null and empty input both return null rather than an empty list.
        if(ingredients == null)
            return null;
        if(ingredients.length == 0)
            return null;
        List<Recipe.Ingredient> ingredientsList = new ArrayList<>();

        // Always true here because of the earlier null return.
        if(ingredients != null) {
            for(int i = 0; i < ingredients.length; i++) {
                Recipe.Ingredient temp = new Recipe.Ingredient();
                temp.setIngredientName(ingredients[i]);

                ingredientsList.add(temp);
            }
        }
        return ingredientsList;
    }

    /**
     * Returns true if the given DinnerTonight recipe is valid.
     * To be valid, it must have a name and it must have at least
     * one ingredient and one line of preparation.
     *
     * @return True if the recipe is valid, false otherwise.
     */
    @JsonIgnore
    public boolean isValidRecipe() {

        // Blank or whitespace-only ingredient and preparation entries still count as present.
        if( this.ingredients == null || this.ingredients.length == 0 ||
                this.preparation == null || this.preparation.length == 0 ||
                StringUtils.isNullOrEmpty(name) ) {
            return false;
        }
        return true;
    }

    /**
     * Joins the array elements with a blank line between each of them.
     * @param stringArray the lines to join
     * @return the joined text, or an empty string for a null or empty array
     */
    @JsonIgnore
    public static String collapseArrayToString(String[] stringArray) {

        if(stringArray == null || stringArray.length == 0) {
            return "";
        }

        StringBuilder buff = new StringBuilder();
        // Example: {"a","b"} gives "a\n\nb"; a null element is appended as "null".
        buff.append(stringArray[0]);
        for(int i = 1; i < stringArray.length; i++) {
            buff.append("\n\n");
            buff.append(stringArray[i]);
        }

        return buff.toString();
    }
}
