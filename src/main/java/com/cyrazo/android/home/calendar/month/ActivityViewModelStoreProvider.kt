/*
 * Returns the host activity's ViewModelStore so a fragment shares its ViewModels; requireActivity
 * throws when detached.
 */
package com.cyrazo.android.home.calendar.month

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
