/*
 * Shows one debug row for a boolean feature flag: a fixed type label, the flag's name in the flag
 * service (blank when that name is null), and the flag's current value. The value is kept in
 * Compose state that starts at false. It changes only when the caller invokes the callback handed
 * to observeFeature.
 */
package com.cyrazo.android.settings.debug

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.data.model.featureflags.FeatureFlag

@Composable
fun FeatureFlagRow(feature: FeatureFlag<*>, observeFeature: (FeatureFlag<*>, Function1<Boolean, Unit>) -> Unit) {
    CoziRow(Modifier
        .fillMaxWidth()
        .padding(10.dp)) {
        // rememberSaveable keeps the last value seen across configuration changes; before the
        // first callback the row shows "false".
        val value = rememberSaveable { mutableStateOf(false) }
        // Runs on every recomposition of the row, not once, and each call passes a new lambda that
        // writes into the same state.
        observeFeature(feature) { value.value = it }
        CoziText(
            Modifier.weight(1f),
            stringResource(R.string.debug_screen_devcycle_feature_type_bool),
            R.dimen.debug_screen_text,
            Color.Black
        )
        CoziText(
            Modifier.weight(1f),
            feature.nameInFeatureFlagService ?: "",
            R.dimen.debug_screen_text,
            Color.Black
        )
        CoziText(Modifier.weight(1f), value.value.toString(), R.dimen.debug_screen_text, Color.Black)
    }
}
