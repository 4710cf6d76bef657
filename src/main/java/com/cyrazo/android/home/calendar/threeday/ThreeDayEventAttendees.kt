package com.cyrazo.android.home.calendar.threeday

import androidx.compose.runtime.Composable
import com.cyrazo.android.home.calendar.threeday.interfaces.IRegularGridEvent
import com.cyrazo.android.home.calendar.threeday.views.ThreeDayAttendeeRow

/**
 * Composable lambda that shows the attendee row for one grid event; it draws nothing for events
 * shorter than thirty minutes.
 */
internal class ThreeDayEventAttendees(private val item: IRegularGridEvent) : @Composable () -> Unit
{
	@Composable
	override fun invoke()
	{
		// Attendees are only shown for events of at least half an hour
		if(item.durationOfEventInMinutes >= 30)
			item.attendeesForEvent?.let { ThreeDayAttendeeRow(it) }
	}
}
