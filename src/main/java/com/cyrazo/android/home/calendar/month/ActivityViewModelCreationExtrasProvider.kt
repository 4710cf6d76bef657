/*
 * Supplies ViewModel creation extras for a fragment: the producer's result when a producer is
 * given, otherwise the host activity's defaults, which requires an attached activity.
 */
package com.cyrazo.android.home.calendar.month

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityViewModelCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: fragment.requireActivity().defaultViewModelCreationExtras
}
