/*
 * Receives a dinner suggestion as flat JSON fields and converts it on demand into a Recipe through
 * getRecipe. Two helpers do the conversion: one turns each ingredient string into a
 * Recipe.Ingredient and one joins preparation steps into a single instructions string.
 * isValidRecipe lets callers check that ingredients, preparation and a name are present before
 * relying on the result.
 */
package com.cyrazo.android.newmodel;

import com.cyrazo.android.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * An interpreter object for the "DinnerTonight" business object
 */
public class DinnerTonight extends Model
{
    // Use the given ID
    public static final String ID = "DinnerTonightID";
    
    // The following data properties make up the directly returned business objects
    public String   description;
    /**
     * getRecipe makes one Ingredient per ingredients entry and joins the preparation entries into
     * the instructions text.
     */
    public String[] ingredients; 
    public String   name;
    public String[] preparation;
    public String   url;
    public String   photoCredit;
    public String   photoUrl;
    public String   logoUrl;
    
    // This is the most useful functional object to return
    @JsonIgnore
    public Recipe getRecipe()
    {
        Recipe recipe = new Recipe();
        
        recipe.setDescription(this.description);
        recipe.setIngredients(convertIngredientsList(this.ingredients));
        recipe.setName(this.name);
        recipe.setInstructions(collapseArrayToString(this.preparation));
        // The one url feeds all three source fields: raw value, link and link text.
        recipe.setSourceRaw(this.url);
        recipe.setSourceUrl(this.url);
        recipe.setSourceUrlText(this.url);
        recipe.setSourceLogoUrl(this.logoUrl);
        
        // A photo is always attached, even when photoUrl and photoCredit are null.
        Recipe.RecipePhoto photo = new Recipe.RecipePhoto();
        photo.setOriginalUrl(this.photoUrl);
        photo.setText(this.photoCredit);
        recipe.addRecipePhoto(photo);
        
        return recipe;
    }
    
    @JsonIgnore
    private List<Recipe.Ingredient> convertIngredientsList(String[] the_ingredients)
    {
        // Null and empty input both give null, not an empty list, so the recipe's ingredients stay
        // unset.
        if(the_ingredients == null) return null;
        if(the_ingredients.length == 0) return null;
        
        List<Recipe.Ingredient> converted_ingredients = new ArrayList<Recipe.Ingredient>();
        
        if(the_ingredients!=null)
        {
            for(int i=0; i<the_ingredients.length; i++)
            {
                Recipe.Ingredient newRecipeIngredient = new Recipe.Ingredient();
                newRecipeIngredient.setIngredientName(the_ingredients[i]);
                converted_ingredients.add(newRecipeIngredient);
            }
        }
        
        return converted_ingredients;
    }
    
    @JsonIgnore
    public boolean isValidRecipe()
    {
        if (ingredients == null || ingredients.length == 0)
            return false;
        if (preparation == null || preparation.length == 0)
            return false;
        if (StringUtils.isNullOrEmpty(name))
            return false;
            
        return true;
    }
    
    @JsonIgnore
    public static String collapseArrayToString(String[] strings)
    {
        if (strings==null || strings.length==0)
            return "";
            
        StringBuilder collapsed = new StringBuilder();
        collapsed.append( strings[0] );
        // Each entry after the first is preceded by a blank line, so {"Boil", "Serve"} gives
        // "Boil\n\nServe"; a single entry is returned as is.
        for (int i=1; i<strings.length; i++)
        {
            collapsed.append("\n\n");
            collapsed.append( strings[i] );
        }
        return collapsed.toString();
    }
    
    @Override
    public String getId()
    {
        return ID;
    }
}
