/*
 * Gives the host activity's default ViewModel factory to a fragment, so shared ViewModels are
 * built the activity's way; requireActivity throws when detached.
 */
package com.cyrazo.android.home.calendar.month

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(private val fragment: Fragment) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
