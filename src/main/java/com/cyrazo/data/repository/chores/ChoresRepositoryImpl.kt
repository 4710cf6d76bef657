package com.cyrazo.data.repository.chores

/**
 * Added to Calendar's zero-based MONTH to give 1-12, as in the local data source.
 */
private const val MONTH_OFFSET = 1
