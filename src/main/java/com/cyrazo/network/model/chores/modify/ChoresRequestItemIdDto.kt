/*
 * Request body that carries one chore item identifier, as a string.
 */
package com.cyrazo.network.model.chores.modify

data class ChoresRequestItemIdDto(val choreItemId: String)
