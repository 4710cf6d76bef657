/*
 * Renders a debug list of feature flags: a title row, then a header row with type, name and value
 * columns, then one FeatureFlagRow per flag in list order. The column reads no flag values itself;
 * it passes the same observer callback to every row.
 */
package com.cyrazo.android.settings.debug

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.data.model.featureflags.FeatureFlag

/**
 * observeBooleanFeature takes a flag and a listener for Boolean values, and this function only
 * forwards it. An empty features list still shows the title and header rows.
 */
@Composable
fun FeatureFlagColumn(
    features: List<FeatureFlag<*>>,
    observeBooleanFeature: (FeatureFlag<*>, (Boolean) -> Unit) -> Unit,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Shared by the title and header rows, so both sit at the same inset.
        val titlePadding = 10.dp
        CoziRow(modifier = Modifier
            .fillMaxWidth()
            .padding(titlePadding)) {
            // FontWeight(590) falls between Medium (500) and SemiBold (600).
            CoziText(
                weight = FontWeight(590),
                text = stringResource(id = com.cyrazo.android.R.string.debug_screen_devcycle_title),
                fontSizeRes = com.cyrazo.android.R.dimen.debug_screen_title,
                color = Color.Black
            )
        }

        CoziRow(modifier = Modifier
            .fillMaxWidth()
            .padding(titlePadding)) {
            // Header columns share the row width equally
            val boxModifier = Modifier
                .weight(1f)
            CoziText(
                modifier = boxModifier,
                text = stringResource(id = com.cyrazo.android.R.string.debug_screen_devcycle_feature_type),
                fontSizeRes = com.cyrazo.android.R.dimen.debug_screen_header,
                color = Color.Black
            )

            CoziText(
                modifier = boxModifier,
                text = stringResource(id = com.cyrazo.android.R.string.debug_screen_devcycle_feature_name),
                fontSizeRes = com.cyrazo.android.R.dimen.debug_screen_header,
                color = Color.Black
            )

            CoziText(
                modifier = boxModifier,
                text = stringResource(id = com.cyrazo.android.R.string.debug_screen_devcycle_feature_value),
                fontSizeRes = com.cyrazo.android.R.dimen.debug_screen_header,
                color = Color.Black
            )
        }

        // Rows keep the list's order. Duplicate flags produce duplicate rows because nothing
        // filters or keys them.
        for (feature in features) {
            FeatureFlagRow(feature = feature, observeFeature = observeBooleanFeature)
        }
    }
}
