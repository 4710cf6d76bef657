package com.cyrazo.android.threeday

import androidx.fragment.app.Fragment

// Supplies the fragment itself as the view model owner
class ThreeDayFragmentViewModelFragmentProducer(private val viewModelFragment: Fragment) :
    () -> Fragment {
    /**
     * Always returns the same fragment instance given at construction.
     */
    override fun invoke() = viewModelFragment

}
