/*
 * Keeps an in-memory index of recipes from the remote data source and answers lookups and searches
 * from it. setupData must run first: it reads the curated tags from the client configuration,
 * clears the maps, then loads user and curated recipes into the tag, box-id and id maps. Adding a
 * recipe goes to the remote source, and a success joins the family box index. The synchronous
 * getters only read the maps, so they find nothing until the loads have succeeded.
 */
package com.cyrazo.data.repository.recipes

import com.cyrazo.data.model.config.ClientConfigEntity
import com.cyrazo.data.model.recipes.RecipeEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.model.shared.ErrorType
import com.cyrazo.data.repository.config.ClientConfigRepository
import com.cyrazo.data.repository.recipes.local.RecipesLocalDataSource
import com.cyrazo.data.repository.recipes.remote.RecipesRemoteDataSource
import com.cyrazo.data.util.LogUtils

import javax.inject.Inject

private const val LOG_TAG = "RecipesRepositoryImpl"

class RecipesRepositoryImpl @Inject constructor(
    private val configRepository: ClientConfigRepository,
    private val recipesLocalDataSource: RecipesLocalDataSource,
    private val recipesRemoteDataSource: RecipesRemoteDataSource
) : RecipesRepository {

    companion object {
        const val FAMILY_RECIPE_BOX_TAG = ""
        const val RECIPE_ADD_TO_FAMILY_BOX_FAILURE_ID = ""
    }

    /**
     * Maps a lowercased tag to its recipes: user recipes sit under FAMILY_RECIPE_BOX_TAG, and
     * curated recipes sit under those of their pack tags that are listed in curatedTags.
     */
    private val tagToRecipes: HashMap<String, HashSet<RecipeEntity>> = hashMapOf()
    /**
     * User recipes keyed by recipeBoxId; a recipe with an empty box id is not stored here.
     */
    private val boxIdToRecipe: HashMap<String, RecipeEntity> = hashMapOf()
    /**
     * Curated recipes keyed by recipeId; addToRecipeBox(recipeId) resolves ids only through this
     * map.
     */
    private val idToRecipe: HashMap<String, RecipeEntity> = hashMapOf()
    private val curatedTags: MutableList<String> = ArrayList()

    /**
     * Stops at the first failing step, and any failure becomes a GENERIC error. The config is read
     * first because addCuratedRecipeToMap files recipes only under tags already in curatedTags. If
     * the config call fails, the maps keep their old contents; if the curated load fails, only the
     * user recipes remain.
     */
    override suspend fun setupData(): BaseResponse<*> {
        val errorList: List<BaseResponse<*>> = emptyList()

        when (val response = configRepository.getClientConfiguration()) {
            is BaseResponse.Error -> return BaseResponse.Error(ErrorType.GENERIC)
            is BaseResponse.Success<ClientConfigEntity> -> {
                val clientConfigEntity = response.data
                curatedTags.run {
                    clear()
                    addAll(clientConfigEntity.featureMeals.curated.recipes.map { it.tag })
                }
            }
        }
        tagToRecipes.clear()
        boxIdToRecipe.clear()
        idToRecipe.clear()
        val user = getUserRecipes()
        if(user is BaseResponse.Error){
            return BaseResponse.Error(ErrorType.GENERIC)
        }
        val curated = getCuratedRecipes()
        if(curated is BaseResponse.Error){
            return BaseResponse.Error(ErrorType.GENERIC)
        }
        return BaseResponse.Success("")
    }

    /**
     * Indexes every recipe of a successful response and returns the response unchanged either way.
     */
    override suspend fun getCuratedRecipes(): BaseResponse<List<RecipeEntity>> {
        val response = recipesRemoteDataSource.getCuratedRecipes()

        if (response is BaseResponse.Success) {
            response.data.forEach {
                addCuratedRecipeToMap(it)
            }
        }
        return response
    }

    override suspend fun getUserRecipes(): BaseResponse<List<RecipeEntity>> {
        val response = recipesRemoteDataSource.getUserRecipes()

        if (response is BaseResponse.Success) {
            response.data.forEach {
                addUserRecipeToMap(it)
            }
        }
        return response
    }

    /**
     * Only a GENERIC error saves the request copy locally; other error codes return without
     * saving. On success, the recipe the server returns is indexed, not the request copy.
     */
    override suspend fun addToRecipeBox(recipeEntity: RecipeEntity): BaseResponse<RecipeEntity> {
        val recipeCopy = recipeEntity.mapToRequest()
        val response = recipesRemoteDataSource.addToRecipeBox(recipeCopy)
        if(response is BaseResponse.Error && response.code == ErrorType.GENERIC){
            LogUtils.d("RecipesRepositoryImpl","saving user copy $recipeCopy")
            recipesLocalDataSource.saveUserCopyOfRecipe(recipeCopy)
        }else if(response is BaseResponse.Success){
            //save key value pair
            val userRecipe = response.data
            addUserRecipeToMap(userRecipe)
        }
        return response
    }

    /**
     * Needs curated recipes to be loaded first; an id that is not in idToRecipe gives a GENERIC
     * error and a log line.
     */
    override suspend fun addToRecipeBox(recipeId: String): BaseResponse<RecipeEntity> {

        return getRecipeFromCuratedRecipes(recipeId)?.let {
            LogUtils.d("RecipesRepositoryImpl","found recipe for $recipeId")
            addToRecipeBox(it)
        } ?: BaseResponse.Error(ErrorType.GENERIC).also { LogUtils.d("RecipesRepositoryImpl","failed to find recipe for $recipeId") }
    }

    /**
     * The scrape response is returned whatever the follow-up addToRecipeBox returns; that result
     * is not checked.
     */
    override suspend fun scrapeForRecipe(recipeUrl: String): BaseResponse<RecipeEntity> {
        return recipesRemoteDataSource.scrapeForRecipe(recipeUrl).also {
            if (it is BaseResponse.Success) {
                // add the scraped recipe to the family recipe box
                addToRecipeBox(it.data)
            }
        }
    }

    /**
     * A search text that is not blank takes priority and tag is ignored. Otherwise the tag is
     * lowercased to match the keys written by addRecipeToTag, and its recipes are sorted by name;
     * an unknown tag gives an empty list.
     */
    override fun getListOfRecipes(searchText: String, tag: String): List<RecipeEntity> {

        if (searchText.trim().isNotEmpty())
            return searchOnList(searchText)
        val searchTag = tag.lowercase()
        var tagData : HashSet<RecipeEntity>? = tagToRecipes[searchTag]
        return if(tagData != null){
            val sorted = tagData.sortedBy { it.name }
            sorted
        }else{
            listOf()
        }
    }

    /**
     * Gathers recipes from every tag and keeps the first one seen for each recipeId, since
     * HashSet.add returns false for repeats. The trimmed, lowercased text then matches by
     * substring, so "Egg " becomes "egg" and matches "Scrambled Eggs".
     */
    private fun searchOnList(search: String): List<RecipeEntity> {
        val searchStr = search.trim().lowercase()
        var allRecipes = mutableListOf<RecipeEntity>()
        tagToRecipes.entries.forEach {
            allRecipes.addAll(it.value)
        }
        val uniqueRecipes = hashSetOf<String>()
        allRecipes = allRecipes.filter { uniqueRecipes.add(it.recipeId) } as MutableList<RecipeEntity>
        val filteredList =
            allRecipes.filter { searchByTitle(it, searchStr) || searchByIngredients(it, searchStr) || searchByKeyWords(it, searchStr) }
        return filteredList
    }

    private fun searchByTitle(recipe: RecipeEntity, searchText: String): Boolean =
        recipe.name.trim().lowercase().contains(searchText)

    /**
     * A substring test, so the keyword "eggplant" also matches the search text "egg".
     */
    private fun searchByKeyWords(recipe: RecipeEntity, searchText: String): Boolean {
        if (recipe.tags.keywordTags.isEmpty())
            return false
        recipe.tags.keywordTags.forEach {
            if (it.trim().lowercase().contains(searchText))
                return true
        }
        return false
    }

    private fun searchByIngredients(recipe: RecipeEntity, searchText: String): Boolean {
        if (recipe.ingredients.isEmpty())
            return false
        recipe.ingredients.forEach {
            if (it.name.trim().lowercase().contains(searchText))
                return true
        }
        return false
    }

    override fun getCuratedRecipeTags(): List<String> {
        return curatedTags.toList()
    }

    override fun getRecipeFromFamilyRecipeBox(recipeBoxId: String): RecipeEntity? {
        return boxIdToRecipe[recipeBoxId]
    }

    override fun getRecipeFromCuratedRecipes(recipeId: String): RecipeEntity? {
        return idToRecipe[recipeId]
    }

    override fun getIdToRecipe() = idToRecipe

    /**
     * A recipe with a non-empty box id replaces any earlier entry with the same box id.
     */
    private fun addUserRecipeToMap(recipeEntity: RecipeEntity) {
        addRecipeToTag(FAMILY_RECIPE_BOX_TAG, recipeEntity)
        if (recipeEntity.recipeBoxId.isNotEmpty())
            boxIdToRecipe.put(recipeEntity.recipeBoxId, recipeEntity)
    }

    /**
     * idToRecipe is written inside the loop, so a curated recipe with no pack tags cannot be found
     * by id, while one whose tags are all unlisted is still stored by id.
     */
    private fun addCuratedRecipeToMap(recipeEntity: RecipeEntity) {
        recipeEntity.tags.curatedPackTags.forEach { curatedTag ->
            if (curatedTags.contains(curatedTag))
                addRecipeToTag(curatedTag, recipeEntity)
            if (recipeEntity.recipeId.isNotEmpty())
                idToRecipe[recipeEntity.recipeId] = recipeEntity
        }
    }

    /**
     * Recipes with an empty name are skipped; lowercasing makes "Dinner" and "dinner" share one
     * set.
     */
    private fun addRecipeToTag(tag: String, recipe: RecipeEntity) {
        if (recipe.name.isNotEmpty()) {
            val searchTag = tag.lowercase()
            val tagData = tagToRecipes[searchTag] ?: hashSetOf()
            tagData.add(recipe)
            tagToRecipes.put(searchTag, tagData)
        }
    }

    /**
     * Matches the argument against either recipeId or recipeBoxId and returns the first hit, or
     * null.
     */
    private fun getMealOnFamilyRecipeBox(recipeId: String): RecipeEntity? {
        boxIdToRecipe.values.forEach {
            if (it.recipeId == recipeId || it.recipeBoxId == recipeId)
                return it
        }
        return null
    }

    /**
     * A null recipeId creates a new recipe from the name. Otherwise a recipe already in the family
     * box returns its box id without a network call, and an unknown one is added from the curated
     * recipes. A failure returns RECIPE_ADD_TO_FAMILY_BOX_FAILURE_ID.
     */
    override suspend fun saveRecipeInFamilyBox(recipeName: String, recipeId: String?): String {
        if (recipeId == null) {
            return saveNewRecipe(recipeName)
        }

        val recipeEntity = getMealOnFamilyRecipeBox(recipeId)
        if (recipeEntity != null) {
            return recipeEntity.recipeBoxId
        } else {
            val response = addToRecipeBox(recipeId)
            return when (response) {
                is BaseResponse.Error -> RECIPE_ADD_TO_FAMILY_BOX_FAILURE_ID
                is BaseResponse.Success -> {
                    addUserRecipeToMap(response.data)
                    response.data.recipeBoxId
                }
            }
        }
    }

    /**
     * Sends a recipe that holds only the trimmed name and returns the recipeBoxId of the recipe in
     * the response.
     */
    private suspend fun saveNewRecipe(recipeName: String): String {
        val requestRecipe = RecipeEntity(name = recipeName.trim())
        val response = addToRecipeBox(requestRecipe)
        return when (response) {
            is BaseResponse.Error -> RECIPE_ADD_TO_FAMILY_BOX_FAILURE_ID
            is BaseResponse.Success -> response.data.recipeBoxId
        }
    }

}
