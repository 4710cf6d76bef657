/*
 * Ignores both arguments and returns a new MutableInteractionSource on each call, so no two
 * callers share one.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.interaction.MutableInteractionSource

private object InteractionSourceFactory : (String, Long) -> MutableInteractionSource {

    override fun invoke(selectedEventId: String, millisOfSelectedStartTime: Long): MutableInteractionSource {
        return MutableInteractionSource()
    }
}
