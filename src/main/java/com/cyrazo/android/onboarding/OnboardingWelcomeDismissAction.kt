/*
 * Adapts OnboardingWelcomeViewModel to a plain () -> Unit callback that calls dismissDialog when
 * invoked.
 */
package com.cyrazo.android.onboarding

import com.cyrazo.android.onboarding.accountholder.welcome.OnboardingWelcomeViewModel

internal class OnboardingWelcomeDismissAction(
    private val viewModel: OnboardingWelcomeViewModel,
) : () -> Unit {

    override fun invoke() = viewModel.dismissDialog()
}
