/*
 * Passes its LazyItemScope receiver to a stored composable lambda, so it can only be placed inside
 * a lazy list item.
 */
package com.cyrazo.android.onboarding.accountholder.events.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The title and description at the top of the events list.
 */
@Composable
internal fun LazyItemScope.OnboardingHeaderView() {
    ComposableSingletonsOnboardingEventsScreen.header(this)
}
