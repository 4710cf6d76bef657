/*
 * Returns the fragment it was built with, so it can serve as a ViewModelStoreOwner producer.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.fragment.app.Fragment

class ViewModelOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
