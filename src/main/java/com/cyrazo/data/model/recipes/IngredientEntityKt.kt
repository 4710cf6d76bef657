/*
 * Builds an IngredientEntity from a RecipeIngredientDto, reversing IngredientEntity.mapToRequest.
 */
@file:JvmName("IngredientEntityKt")

package com.cyrazo.data.model.recipes

import com.cyrazo.network.model.recipes.RecipeIngredientDto

/**
 * Each null field becomes "" via orEmpty, matching the entity's defaults, so a null unit maps to
 * unit = "".
 */
fun RecipeIngredientDto.mapToEntity(): IngredientEntity = IngredientEntity(
    ingredientId = this.ingredientId.orEmpty(),
    name = this.name.orEmpty(),
    amount = this.amount.orEmpty(),
    subRecipeId = this.subRecipeId.orEmpty(),
    parsedName = this.parsedName.orEmpty(),
    unit = this.unit.orEmpty(),
    preparation = this.preparation.orEmpty(),
)
