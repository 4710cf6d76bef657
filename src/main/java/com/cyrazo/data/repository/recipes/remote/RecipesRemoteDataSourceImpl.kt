/*
 * Calls RecipesApi through BaseRepository.execute, whose lambda receives an access token and user
 * id for each request. Successful network payloads are converted to RecipeEntity, keeping the
 * areNewCredentials flag and eTag from the response. Errors pass through unchanged. All four
 * methods share this execute-then-map shape, differing only in the endpoint and whether one or
 * many recipes come back.
 */
package com.cyrazo.data.repository.recipes.remote

import com.cyrazo.data.model.recipes.RecipeEntity
import com.cyrazo.data.model.recipes.mapToEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.auth.AuthRepository
import com.cyrazo.data.repository.base.BaseRepository
import com.cyrazo.network.api.RecipesApi
import com.cyrazo.network.model.recipes.RecipeRequestDto
import com.cyrazo.network.model.recipes.ScraperRequestDto
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher

class RecipesRemoteDataSourceImpl @Inject constructor(
    private val recipesApi: RecipesApi,
    authRepository: AuthRepository,
    coroutineDispatcher: CoroutineDispatcher
) : BaseRepository(authRepository, coroutineDispatcher), RecipesRemoteDataSource {

    /**
     * Each DTO in the list is mapped with mapToEntity, so an empty list stays empty and keeps its
     * order.
     */
    override suspend fun getCuratedRecipes(): BaseResponse<List<RecipeEntity>> =
        execute { accessToken, userId ->
            recipesApi.getCuratedRecipes(userId, accessToken)
        }.run {
            // Only the data is rebuilt; an Error is returned as is, so callers see exactly what
            // the network call reported.
            when (this) {
                is BaseResponse.Success -> BaseResponse.Success(
                    data.map { it.mapToEntity() },
                    areNewCredentials,
                    eTag
                )
                is BaseResponse.Error -> this
            }
        }

    /**
     * Same flow as getCuratedRecipes, but against the user's own recipes endpoint.
     */
    override suspend fun getUserRecipes(): BaseResponse<List<RecipeEntity>> =
        execute { accessToken, userId ->
            recipesApi.getUserRecipes(userId, accessToken)
        }.run {
            when (this) {
                is BaseResponse.Success -> BaseResponse.Success(
                    data.map { it.mapToEntity() },
                    areNewCredentials,
                    eTag
                )
                is BaseResponse.Error -> this
            }
        }

    /**
     * Sends the request DTO unchanged; the single recipe the API returns is mapped to one entity.
     */
    override suspend fun addToRecipeBox(recipe: RecipeRequestDto): BaseResponse<RecipeEntity> =
        execute { accessToken, userId ->
            recipesApi.addNewRecipe(userId, accessToken, recipe)
        }.run {
            when (this) {
                is BaseResponse.Success -> BaseResponse.Success(
                    data.mapToEntity(),
                    areNewCredentials,
                    eTag
                )
                is BaseResponse.Error -> this
            }
        }

    /**
     * Wraps the URL in ScraperRequestDto with the second argument set to true, then maps the
     * scraped recipe to one entity.
     */
    override suspend fun scrapeForRecipe(recipeUrl: String): BaseResponse<RecipeEntity> =
        execute { accessToken, userId ->
            recipesApi.scrapeNewRecipe(userId, accessToken, ScraperRequestDto(recipeUrl, true))
        }.run {
            when (this) {
                is BaseResponse.Success -> BaseResponse.Success(
                    data.mapToEntity(),
                    areNewCredentials,
                    eTag
                )
                is BaseResponse.Error -> this
            }
        }
}
