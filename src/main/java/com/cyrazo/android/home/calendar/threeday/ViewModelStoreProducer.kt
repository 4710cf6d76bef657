/*
 * Returns the ViewModelStore of the owner held by the lazy delegate, resolving that owner on the
 * first call.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
