/*
 * Sealed set of the chore-list screen's UI events, so a `when` over it can cover every case
 * without an else branch; four events carry a ChoreEntity, two carry a position, and the objects
 * carry nothing.
 */
package com.cyrazo.android.home.lists.chore.list.event

import com.cyrazo.data.model.chores.ChoreEntity

sealed class ChoreUIEvent {
  data class ChoreDescriptionEditedEvent(
    val choreEntity: ChoreEntity,
  ) : ChoreUIEvent()

  /**
   * Nested type, distinct from the top-level InputChangedEvent, which carries only the text.
   */
  data class InputChangedEvent(
    val input: String,
    val choreEntity: ChoreEntity,
  ) : ChoreUIEvent()

  data class ChoreCheckedEvent(
    val choreEntity: ChoreEntity,
  ) : ChoreUIEvent()

  data class RetryUpdateEvent(
    val choreEntity: ChoreEntity,
  ) : ChoreUIEvent()

  data object HideMessageEvent : ChoreUIEvent()

  data object PullToRefreshEvent : ChoreUIEvent()

  data object IntroGetStartedCtaEvent : ChoreUIEvent()

  data object RightArrowClickEvent : ChoreUIEvent()

  data object LeftArrowClickEvent : ChoreUIEvent()

  data class DayClickEvent(
    val position: Int
  ) : ChoreUIEvent()


  data class PinClickEvent(
    val position: Int
  ) : ChoreUIEvent()
}
