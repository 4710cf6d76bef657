/*
 * Declares the recipe operations: suspending calls that load, fetch, add or scrape recipes, and
 * plain lookups and searches over recipes already held in memory.
 */
package com.cyrazo.data.repository.recipes

import com.cyrazo.data.model.recipes.RecipeEntity
import com.cyrazo.data.model.shared.BaseResponse
import java.util.HashMap

interface RecipesRepository {
    suspend fun setupData(): BaseResponse<*>
    fun getRecipeFromCuratedRecipes(recipeId: String): RecipeEntity?
    fun getRecipeFromFamilyRecipeBox(recipeBoxId: String): RecipeEntity?
    fun getIdToRecipe(): HashMap<String, RecipeEntity>
    fun getListOfRecipes(
        searchText: String,
        tag: String
    ): List<RecipeEntity>
    fun getCuratedRecipeTags(): List<String>
    suspend fun getCuratedRecipes(): BaseResponse<List<RecipeEntity>>
    suspend fun addToRecipeBox(recipeEntity: RecipeEntity): BaseResponse<RecipeEntity>
    suspend fun addToRecipeBox(recipeId: String): BaseResponse<RecipeEntity>
    suspend fun getUserRecipes():  BaseResponse<List<RecipeEntity>>
    suspend fun scrapeForRecipe(recipeUrl: String): BaseResponse<RecipeEntity>
    /**
     * Returns a recipe box id as a plain string instead of a BaseResponse, so the caller must tell
     * failure apart by the returned value.
     */
    suspend fun saveRecipeInFamilyBox(
        recipeName: String,
        recipeId: String?
    ): String
}
