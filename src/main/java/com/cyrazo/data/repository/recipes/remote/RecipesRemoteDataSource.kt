/*
 * Declares the network operations for recipes: fetching curated and user lists, adding one to the
 * recipe box, and scraping one from a URL, each returning a BaseResponse.
 */
package com.cyrazo.data.repository.recipes.remote

import com.cyrazo.data.model.recipes.RecipeEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.network.model.recipes.RecipeRequestDto

interface RecipesRemoteDataSource {

    suspend fun getCuratedRecipes(): BaseResponse<List<RecipeEntity>>

    suspend fun getUserRecipes(): BaseResponse<List<RecipeEntity>>

    suspend fun addToRecipeBox(recipe: RecipeRequestDto): BaseResponse<RecipeEntity>

    suspend fun scrapeForRecipe(recipeUrl: String): BaseResponse<RecipeEntity>
}
