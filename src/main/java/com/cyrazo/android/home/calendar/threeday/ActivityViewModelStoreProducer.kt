/*
 * Yields the host activity's ViewModelStore, so view models kept there live with the activity
 * rather than the fragment.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(private val fragment: Fragment) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
