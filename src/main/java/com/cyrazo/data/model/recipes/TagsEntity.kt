/*
 * Holds a recipe's four tag lists, using Gson names for the hyphenated JSON keys, and turns them
 * back into a RecipeTagsDto for requests.
 */
package com.cyrazo.data.model.recipes

import com.cyrazo.network.model.recipes.RecipeTagsDto
import com.google.gson.annotations.SerializedName

data class TagsEntity(
    @SerializedName("in-curated-pack")
    val curatedPackTags: List<String> = emptyList(),
    @SerializedName("has-keyword")
    val keywordTags: List<String> = emptyList(),
    @SerializedName("has-mealtime")
    val mealtimeTags: List<String> = emptyList(),
    @SerializedName("has-folder")
    val folderTags: List<String> = emptyList()
){
    /**
     * Passes each list through unchanged, so tags that were missing are sent as empty lists rather
     * than nulls.
     */
    fun mapToRequest() =
        RecipeTagsDto(
            inCuratedPack = curatedPackTags,
            hasKeyword = keywordTags,
            hasMealtime = mealtimeTags,
            hasFolder = folderTags
        )
}
