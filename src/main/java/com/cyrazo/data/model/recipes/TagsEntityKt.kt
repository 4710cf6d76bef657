/*
 * Builds a TagsEntity from the network tag data, the reverse of mapToRequest.
 */
package com.cyrazo.data.model.recipes

import com.cyrazo.network.model.recipes.RecipeTagsDto

/**
 * A null list becomes empty and null items are dropped; for example, ["a", null] gives ["a"].
 */
fun RecipeTagsDto.mapToEntity() =
    TagsEntity(
        curatedPackTags = inCuratedPack.orEmpty().filterNotNull(),
        keywordTags = hasKeyword.orEmpty().filterNotNull(),
        mealtimeTags = hasMealtime.orEmpty().filterNotNull(),
        folderTags = hasFolder.orEmpty().filterNotNull()
    )
