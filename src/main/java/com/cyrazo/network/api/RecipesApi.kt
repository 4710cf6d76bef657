/*
 * Declares Retrofit calls under the 2103 path version that read a user's own recipes and the
 * curated recipes. It also offers two ways to add a user recipe: scraping one from a request, or
 * posting a recipe directly.
 */
package com.cyrazo.network.api

import com.cyrazo.network.model.recipes.CuratedRecipeResponseDto
import com.cyrazo.network.model.recipes.RecipeRequestDto
import com.cyrazo.network.model.recipes.ScraperRequestDto
import com.cyrazo.network.model.recipes.UserRecipeResponseDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface RecipesApi {
    @GET("/api/ext/2103/{accountId}/food/recipe/")
    suspend fun getUserRecipes(
        @Path("accountId") accountId: String,
        @Header("Authorization") authToken: String
    ): Response<List<UserRecipeResponseDto>>

    /**
     * Differs from getUserRecipes only in the curated path segment and its element type,
     * CuratedRecipeResponseDto.
     */
    @GET("/api/ext/2103/{accountId}/food/curated/recipe/")
    suspend fun getCuratedRecipes(
        @Path("accountId") accountId: String,
        @Header("Authorization") authToken: String
    ): Response<List<CuratedRecipeResponseDto>>

    /**
     * Returns the same UserRecipeResponseDto as addNewRecipe, so the two ways of adding a recipe
     * yield one result type.
     */
    @POST("/api/ext/2103/{accountId}/food/scrape/recipe/")
    suspend fun scrapeNewRecipe(
        @Path("accountId") accountId: String,
        @Header("Authorization") authToken: String,
        @Body scraperRequestDto: ScraperRequestDto,
    ): Response<UserRecipeResponseDto>

    /**
     * Uses the same path as getUserRecipes but as a POST carrying a RecipeRequestDto.
     */
    @POST("/api/ext/2103/{accountId}/food/recipe/")
    suspend fun addNewRecipe(
        @Path("accountId") accountId: String,
        @Header("Authorization") authToken: String,
        @Body recipeRequestDto: RecipeRequestDto,
    ): Response<UserRecipeResponseDto>
}
