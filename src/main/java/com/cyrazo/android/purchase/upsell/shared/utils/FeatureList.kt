/*
 * Builds the feature rows for upsell screens: two rows shown as included in both tiers, then one
 * gold-only row for each listed feature the user cannot access, in the order of
 * conditionalFeatureList.
 */
package com.cyrazo.android.purchase.upsell.shared.utils

import com.cyrazo.android.R
import com.cyrazo.android.data.IClientConfigurationProvider
import com.cyrazo.android.purchase.upsell.sale.model.UpsellItem
import com.cyrazo.data.model.ClientConfiguration

/**
 * Pairs each gated feature with its description string, and the list order sets the row order.
 */
val conditionalFeatureList = listOf(
    ClientConfiguration.Feature.AdFree to R.string.ad_free,
    ClientConfiguration.Feature.MultipleReminders to R.string.multiple_event_reminders,
    ClientConfiguration.Feature.MobileMonthView to R.string.full_month_view_available,
    ClientConfiguration.Feature.Suppress30DayTeaser to R.string.plan_30_days_ahead,
    ClientConfiguration.Feature.CalendarSearch to R.string.search_events,
    ClientConfiguration.Feature.Birthdays to R.string.track_birthdays,
    ClientConfiguration.Feature.FilterByAttendee to R.string.filter_by_member,
    ClientConfiguration.Feature.CalendarEventCreationNotification to R.string.notify_family_events,
    ClientConfiguration.Feature.ShoppingMode to R.string.shopping_mode,
    ClientConfiguration.Feature.SmartAdd to R.string.add_quick_events,
    ClientConfiguration.Feature.CalendarWidget to R.string.widgets,
)

/**
 * Returns between 2 and 13 rows, so a user with access to all eleven features gets only the two
 * base rows.
 */
fun listOfFeatures(clientConfigurationProvider: IClientConfigurationProvider): List<UpsellItem> =
    buildList {
        add(UpsellItem(R.string.shared_calendar, isFree = true, isGold = true))
        add(UpsellItem(R.string.to_do, isFree = true, isGold = true))

        // Only features the user can't access yet are listed as upsell items
        conditionalFeatureList.forEach { (feature, description) ->
            if (!clientConfigurationProvider.canAccessFeature(feature)) {
                // These rows are marked not free, so they show as gold-only.
                add(UpsellItem(description, isFree = false, isGold = true))
            }
        }
    }
