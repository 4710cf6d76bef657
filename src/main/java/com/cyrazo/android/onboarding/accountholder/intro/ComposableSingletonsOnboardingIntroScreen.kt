/*
 * Provides the fixed parts of an intro screen as shared composable lambdas that run inside a
 * ColumnScope. logoCard shows logo inside an ElevatedCard, and introText builds one centred,
 * partly bold paragraph from three string resources.
 */
package com.cyrazo.android.onboarding.accountholder.intro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.cyrazo.android.compose.components.texts.CoziBoldAnnotatedText

object ComposableSingletonsOnboardingIntroScreen {

  /**
   * Modifier order matters: size fixes the square first, background fills that whole square white,
   * and padding then insets only the image inside it.
   */
  internal val logo: @Composable ColumnScope.() -> Unit = {
    val modifier = Modifier.size(
        dimensionResource(com.cyrazo.android.R.dimen.intro_logo_size)).background(Color.White).padding(
        dimensionResource(com.cyrazo.android.R.dimen.intro_logo_padding))
    AsyncImage(
        model = com.cyrazo.android.R.drawable.cozi_logo,
        contentDescription = stringResource(com.cyrazo.android.R.string.cozi_logo),
        modifier = modifier)
  }

  /**
   * The corner radius reuses the logo size, and RoundedCornerShape limits radii to half the
   * shorter side, so with an 80dp logo the 80dp radius becomes 40dp and the card is a circle.
   */
  internal val logoCard: @Composable ColumnScope.() -> Unit = {
    ElevatedCard(shape = RoundedCornerShape(dimensionResource(com.cyrazo.android.R.dimen.intro_logo_size)), content = ComposableSingletonsOnboardingIntroScreen.logo)
  }

  internal val introText: @Composable ColumnScope.() -> Unit = {
    val sharing = stringResource(com.cyrazo.android.R.string.onboarding_intro_sharing)
    val account = stringResource(com.cyrazo.android.R.string.onboarding_intro_account)
    val informed = stringResource(com.cyrazo.android.R.string.onboarding_intro_informed)
    CoziBoldAnnotatedText(
        text = buildAnnotatedString {
            append(sharing)
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                // The spaces sit inside the bold span, so the three strings are joined as they
                // are: 'A', 'B' and 'C' become 'A B C' with ' B ' bold.
                append(" $account ")
            }
            append(informed)
        },
        fontSizeRes = com.cyrazo.android.R.dimen.text_size_16,
        color = com.cyrazo.android.R.color.dark_black,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(bottom = 60.dp))
  }
}
