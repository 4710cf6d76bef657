/*
 * Function object that gives a fragment its host activity's ViewModel factory, resolved on each
 * invoke; it throws when the fragment is unattached.
 */
package com.cyrazo.android.home.calendar.week

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
