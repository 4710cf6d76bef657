/*
 * Takes the view model factory from the lazily resolved owner when it implements
 * HasDefaultViewModelProviderFactory, and otherwise falls back to the fragment's default factory.
 * For example, a plain ViewModelStoreOwner leads to the fragment's factory.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryProducer(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerDelegate.value
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
