/*
 * Declares the chores events that can be recorded, from the beta invite and its buttons through
 * week and day navigation to chore creation, editing and completion. Each event takes only the
 * data it reports.
 */
package com.cyrazo.data.analytics

import com.cyrazo.data.model.chores.FrequencyEntity
import java.util.Date

interface ChoresAnalytics {
    fun trackChoresInviteViewed()
    fun trackChoresInviteNotNowCta()
    fun trackChoresInviteGetStartedCta()
    fun trackChoresActionedViewed()
    fun trackChoresWeekNavigated(startDateOfWeek: Date)
    fun trackChoresWeekDayNavigated(userSelectedDate: Date)
    fun trackChoreCreated(frequencyEntity: FrequencyEntity?)
    fun trackChoreEdited(frequencyEntity: FrequencyEntity?)
    fun trackChoreToggled(isComplete: Boolean)
}
