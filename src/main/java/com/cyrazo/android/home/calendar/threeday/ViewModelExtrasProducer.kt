/*
 * Resolves creation extras in three steps: the explicit producer, then the owner's defaults when
 * it implements HasDefaultViewModelProviderFactory, else CreationExtras.Empty. Reading
 * ownerDelegate.value may create the owner on the first call.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke()
            ?: (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
