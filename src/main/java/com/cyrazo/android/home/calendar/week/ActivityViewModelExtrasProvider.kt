/*
 * Function object that supplies CreationExtras for an activity-scoped ViewModel lookup.
 */
package com.cyrazo.android.home.calendar.week

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityViewModelExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // A given producer wins; otherwise the host activity's defaults are used. requireActivity
        // throws when the fragment is unattached.
        return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
