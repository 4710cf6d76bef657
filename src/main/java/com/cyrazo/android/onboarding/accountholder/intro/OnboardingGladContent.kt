package com.cyrazo.android.onboarding.accountholder.intro

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

/**
 *
 * Glad you joined CH page content implementation
 *
 * @param nameOfNewUser - the name of the new user
 *
 */
internal class OnboardingGladContent(private val nameOfNewUser: String) {

    /**
     * Shows the greeting text for the glad page
     */
    @Composable
    fun ColumnScope.Content() {
        // The name is inserted as a format argument of onboarding_intro_glad; an empty name still
        // renders the rest of the greeting.
        CoziText(
            text = stringResource(R.string.onboarding_intro_glad, nameOfNewUser),
            fontSizeRes = R.dimen.text_size_16,
            modifier = Modifier.padding(top = 40.dp),
            textAlign = TextAlign.Center,
        )
    }
}
