/*
 * Forwards each call to the wrapped producer without caching, so each call may return a different
 * owner.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer.invoke()
    }
}
