/*
 * Turns the back_to_school_features string array into upsell items. Every item is marked gold, and
 * only those at indices 0 and 1 are marked free. The client configuration decides whether the
 * teaser bullet is kept.
 */
package com.cyrazo.android.upsell.model

import android.content.Context
import com.cyrazo.android.R
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.data.model.ClientConfiguration

class BackToSchoolUpsellFeatures {

    companion object {

        /**
         * Matched as a substring, and only the first entry that contains it counts as the teaser.
         */
        private const val THIRTY_DAY_TEASER_BULLET = "Plan 30+ days ahead"

        /**
         * List of features shown in the upsell screen. The 30-day teaser bullet is left out
         * when the teaser is suppressed.
         */
        fun list(context: Context): List<UpsellItem> {

            val configProvider = ClientConfigurationProvider.getInstance(context)
            val inTeaserSuppressed =
                configProvider.canAccessFeature(ClientConfiguration.Feature.Suppress30DayTeaser)

            val items = context.resources.getStringArray(R.array.back_to_school_features)

            // Free flags use indices in the full array before filtering, so dropping the teaser
            // never changes which entries are free. If no entry matches, indexOfFirst gives -1 and
            // nothing is removed.
            return items
                .indexOfFirst { it.contains(THIRTY_DAY_TEASER_BULLET) }
                .let { index -> listOf(0, 1) to index }
                .let { (free, teaserIndex) ->
                    items.mapIndexed { i, it ->
                        UpsellItem(
                            description = it,
                            isFree = free.contains(i),
                            isGold = true
                        )
                    }.filterIndexed { i, _ -> !(i == teaserIndex && inTeaserSuppressed) }
                }
                .toList()
        }
    }
}
