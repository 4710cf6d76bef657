/*
 * Edit event carrying a ChoreEntity; its data-class equality compares that entity.
 */
package com.cyrazo.android.home.lists.chore.list.event

import com.cyrazo.data.model.chores.ChoreEntity

data class NavEventShowEditEvent(
  val choreEntity: ChoreEntity
) : EditChoreEvent()
