/*
 * Declares local recipe storage, limited to saving a user's recipe copy.
 */
package com.cyrazo.data.repository.recipes.local

import com.cyrazo.network.model.recipes.RecipeRequestDto

interface RecipesLocalDataSource {

    suspend fun saveUserCopyOfRecipe(recipe: RecipeRequestDto)

}
