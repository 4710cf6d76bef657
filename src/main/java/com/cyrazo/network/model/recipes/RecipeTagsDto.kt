/*
 * Groups a recipe's tag lists by kind, each mapped by Gson to a hyphenated JSON key.
 */
package com.cyrazo.network.model.recipes

import com.google.gson.annotations.SerializedName

const val HAS_MEALTIME = "has-mealtime"
const val HAS_KEYWORD = "has-keyword"
const val HAS_FOLDER = "has-folder"
const val IN_CURATED_PACK = "in-curated-pack"

data class RecipeTagsDto(
    @SerializedName(IN_CURATED_PACK)
    val inCuratedPack: List<String?>?,
    @SerializedName(HAS_KEYWORD)
    val hasKeyword: List<String?>?,
    @SerializedName(HAS_MEALTIME)
    val hasMealtime: List<String?>?,
    @SerializedName(HAS_FOLDER)
    val hasFolder: List<String?>?,
)
