package com.cyrazo.android.threeday

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

// Returns the view model store of the lazily resolved owner
class ThreeDayFragmentViewModelStoreProducer<VM>(private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    ()->ViewModelStore{
    /**
     * Reading the lazy value resolves the owner on first use, which must happen after the owner
     * can supply a store.
     */
    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
