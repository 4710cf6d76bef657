package com.cyrazo.data.repository.recipes

/**
 * Tag used for log output in this file.
 */
private const val LOG_TAG = "RecipesRepositoryImpl"
