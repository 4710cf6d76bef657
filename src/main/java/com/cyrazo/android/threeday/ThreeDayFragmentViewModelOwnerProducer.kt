package com.cyrazo.android.threeday

import androidx.lifecycle.ViewModelStoreOwner

// Resolves the view model store owner from the given producer
class ThreeDayFragmentViewModelOwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
    ()->ViewModelStoreOwner {
    /**
     * Calls the producer on every invocation, so the owner is resolved again each time.
     */
    override fun invoke() = ownerProducer()
}
