/*
 * Supplies the ViewModelProvider.Factory used to create a view model, as a function object.
 */
package com.cyrazo.android.threeday

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

// Prefers the owner's default factory and falls back to the fragment's
class ThreeDayFragmentViewModelFactoryProducer<VM : ViewModel>
    (private val fragment: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    ()->ViewModelProvider.Factory{
    override fun invoke(): ViewModelProvider.Factory {
        // Reading ownerDelegate.value forces the lazy owner, and the fragment's factory is used
        // only when that owner lacks HasDefaultViewModelProviderFactory.
        return (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
    }
}
