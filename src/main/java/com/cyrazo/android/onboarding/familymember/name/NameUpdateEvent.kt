/*
 * UI events: a typed name, or dismissing the save error.
 */
package com.cyrazo.android.onboarding.familymember.name

sealed class NameUpdateEvent {
    data object DismissSaveErrorEvent: NameUpdateEvent()
    data class NameEvent(val name: String): NameUpdateEvent()
}
