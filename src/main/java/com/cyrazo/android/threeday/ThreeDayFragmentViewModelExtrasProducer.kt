/*
 * Supplies the CreationExtras used when a view model is created, as a function object called at
 * creation time.
 */
package com.cyrazo.android.threeday

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

// Uses the given extras if any, otherwise the owner's default extras or empty extras
class ThreeDayFragmentViewModelExtrasProducer<VM : ViewModel>
   (private val extrasProducer: (()->CreationExtras)?, private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
   ()->CreationExtras{
    override fun invoke(): CreationExtras {
        // A non-null extrasProducer wins even when the owner has defaults, and the lazy owner is
        // resolved only when no producer was given.
        return extrasProducer?.invoke() ?: run {
            val owner = ownerDelegate.value
            if (owner is HasDefaultViewModelProviderFactory)
                owner.defaultViewModelCreationExtras
            else
                CreationExtras.Empty
        }
    }
}
