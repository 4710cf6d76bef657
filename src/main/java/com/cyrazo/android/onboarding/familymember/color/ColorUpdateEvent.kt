/*
 * Screen actions: select a color index, or hide the save error.
 */
package com.cyrazo.android.onboarding.familymember.color

sealed class ColorUpdateEvent {
    data class ColorEvent(
        val colorIdx: Int
    ) : ColorUpdateEvent()

    data object DismissSaveErrorEvent : ColorUpdateEvent()
}
