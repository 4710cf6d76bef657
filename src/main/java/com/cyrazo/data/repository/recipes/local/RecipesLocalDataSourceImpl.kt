/*
 * Saves a user's copy of a recipe as a pending CREATE row in the RestRow table. The recipe is
 * serialized to JSON with Gson under a freshly generated UUID.
 */
package com.cyrazo.data.repository.recipes.local

import com.cyrazo.data.model.Model
import com.cyrazo.data.repository.cache.ResourceState
import com.cyrazo.database.dao.RestRowDao
import com.cyrazo.database.model.RestRow
import com.cyrazo.network.model.recipes.RecipeRequestDto
import com.google.gson.Gson
import javax.inject.Inject

class RecipesLocalDataSourceImpl @Inject constructor(
    private val restRowDao: RestRowDao,
    private val gson: Gson,
    private val uuidGenerator: Model.UUIDGenerator
) : RecipesLocalDataSource {

    /**
     * Computed once per instance and used as the RECIPE type tag on every row this class writes.
     */
    private val dateTypeString = ResourceState.CoziDataType.RECIPE.toString()

    override suspend fun saveUserCopyOfRecipe(recipe: RecipeRequestDto) {
        // One UUID serves as both the row id and the recipeId inside the JSON, so the row and its
        // payload always match.
        val newUuid = uuidGenerator.getUUID()
        // The stored time is milliseconds truncated by toInt().
        restRowDao.insertRow(
            RestRow(
                id = newUuid.toString(),
                changeType = ResourceState.ChangeType.CREATE.toString(),
                lastLocalUpdate = System.currentTimeMillis().toInt(),
                dataType = dateTypeString,
                data = gson.toJson(
                    recipe.copy(
                        recipeId = newUuid.toString()
                    )
                )
            )
        )
    }
}
