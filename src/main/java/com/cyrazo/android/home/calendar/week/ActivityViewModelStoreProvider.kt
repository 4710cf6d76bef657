/*
 * Function object returning the host activity's ViewModelStore, so ViewModels held there outlive
 * the fragment.
 */
package com.cyrazo.android.home.calendar.week

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
