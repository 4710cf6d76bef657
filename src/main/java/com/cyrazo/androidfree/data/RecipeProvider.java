package com.cyrazo.androidfree.data;

import android.content.Context;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.newmodel.Recipe;

import java.util.List;

public class RecipeProvider extends DataProvider {

	private static RecipeProvider sInstance = null;

	public static RecipeProvider getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RecipeProvider(context);
		}
		return sInstance;
	}

	private RecipeProvider(Context context) {
		super(context);
	}

	public static void setInstance(RecipeProvider newInstance) {
		sInstance = newInstance;
	}

	/**
	 * Forces a downstream refresh process to pick up updated recipe information.
	 */
	public void refresh() {
		refresh(ResourceState.CoziDataType.RECIPE);
	}

	/**
	 * Get all recipes, including both household and curated recipes.
	 */
	public List<Recipe> getRecipeList() {
		// Household recipes come first, then curated ones; either list may be null, and the result
		// is null only when both are.
		List<Recipe> recipes = getModelsWithoutDeletes(ResourceState.CoziDataType.RECIPE,
				ResourceState.CoziDataType.RECIPE, Recipe.class, false);
		List<Recipe> curatedRecipes = getModelsWithoutDeletes(ResourceState.CoziDataType.CURATED_RECIPE,
				ResourceState.CoziDataType.CURATED_RECIPE, Recipe.class, true);
		if (recipes != null && curatedRecipes != null) {
			recipes.addAll(curatedRecipes);
		} else {
			if (recipes != null) {
				// No change to recipes.
			} else {
				recipes = curatedRecipes;
			}
		}
		return recipes;
	}

	public Recipe getRecipeById(String id) {
		Recipe recipe;
		// Any id ending in "cozirecipe" also ends in "recipe", so the first branch catches both
		// and the second is never reached.
		if (id.endsWith("recipe")) {
			// Curated recipe
			recipe = getModel(ResourceState.CoziDataType.RECIPE, Recipe.class, id, true);
		} else if (id.endsWith("cozirecipe")) {
			// Curated recipe
			recipe = getModel(ResourceState.CoziDataType.RECIPE, Recipe.class, id, true);
		} else {
			// This is a user-generated recipe, so we need to add in the "recipe" suffix.
			recipe = getModel(ResourceState.CoziDataType.RECIPE, Recipe.class, id + "recipe", false);
			if (recipe == null) {
				recipe = getModel(ResourceState.CoziDataType.RECIPE, Recipe.class, id + "cozirecipe", false);
			}
			refreshIfNecessary(ResourceState.CoziDataType.RECIPE, recipe != null);
		}
		return recipe;
	}

}
