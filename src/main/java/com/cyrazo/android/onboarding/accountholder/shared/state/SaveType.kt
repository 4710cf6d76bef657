/*
 * Tags a save outcome: Create and Remove carry a name, and Edit carries none.
 */
package com.cyrazo.android.onboarding.accountholder.shared.state

sealed class SaveType {
    data class Create(val name: String) : SaveType()

    data class Remove(val name: String) : SaveType()

    data object Edit : SaveType()
}
