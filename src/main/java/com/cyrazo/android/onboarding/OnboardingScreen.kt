/*
 * Hosts the onboarding flow as a Compose navigation graph inside a Scaffold, with one type-safe
 * destination per OnboardingScreenType, split into creator and member paths. One OnboardingState
 * object and one nav controller are handed to each destination's content factory, so every step
 * reads the same collected data and moves along a single back stack. The optional start string is
 * turned into a screen type that decides which destination the back stack begins at. The
 * finishOnboarding callback reaches just four destinations: CreatorEvent, CreatorConfirmation,
 * MemberEmail and MemberNextStep.
 */
package com.cyrazo.android.onboarding

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.cyrazo.android.onboarding.accountholder.events.OnboardingEventsViewModel
import com.cyrazo.android.onboarding.shared.FinishOnboardingEvent
import com.cyrazo.android.util.popEnterTransitionHorizontal
import com.cyrazo.android.util.popExitTransitionHorizontal
import com.cyrazo.android.util.slideOnEnterHorizontal
import com.cyrazo.android.util.slideOnExitHorizontal

/**
 * Builds the onboarding NavHost, where each destination calls a content factory with the shared
 * state and then invokes the returned composable with its back stack entry; the events step also
 * loads its data through a Hilt view model before rendering.
 */
@Composable
fun OnboardingScreen(
    onboardingState: OnboardingState,
    startDestination: String?,
    finishOnboarding: (FinishOnboardingEvent) -> Unit
) {
    // Created outside the Scaffold lambda so the same controller is captured by the graph builder
    // and passed to NavHost; rememberNavController keeps its back stack across recompositions.
    val navigationController = rememberNavController()

    Scaffold { innerPadding ->

        val innerPaddingModifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)

        // Recomputed on every recomposition of the Scaffold content and passed straight to NavHost
        // as the start destination, so it must match one of the screen types registered in the
        // builder below.
        val rootScreen = startDestination.toOnboardingScreenType()

        // The builder lambda is rebuilt only when the state object, the controller or the
        // finishOnboarding reference changes; if the caller passes a fresh lambda for
        // finishOnboarding on each recomposition, a new builder is handed to NavHost each time.
        val onboardingGraphBuilder = remember(
            onboardingState,
            navigationController,
            finishOnboarding
        ) {

            { graphBuilder: NavGraphBuilder ->

                graphBuilder.composable<OnboardingScreenType.CreatorWelcome>(
                    exitTransition = { slideOnExitHorizontal() },
                    popEnterTransition = { popEnterTransitionHorizontal() },
                    popExitTransition = { slideOnExitHorizontal() },
                    content = { entry ->
                        val creatorContent = creatorWelcomeContent(
                            state = onboardingState,
                            navController = navigationController
                        )
                        creatorContent(entry)
                    }
                )

                // No exitTransition is set here, so moving forward from CreatorIntro falls back to
                // the NavHost default, unlike CreatorWelcome and CreatorFamily, which slide out
                // horizontally.
                graphBuilder.composable<OnboardingScreenType.CreatorIntro>(
                    enterTransition = { slideOnEnterHorizontal() },
                    popEnterTransition = { slideOnEnterHorizontal() },
                    popExitTransition = { popExitTransitionHorizontal() },
                    content = { entry ->
                        val creatorContent = creatorIntroContent(
                            state = onboardingState,
                            navController = navigationController
                        )
                        creatorContent(entry)
                    }
                )

                graphBuilder.composable<OnboardingScreenType.CreatorFamily>(
                    exitTransition = { slideOnExitHorizontal() },
                    popEnterTransition = { popEnterTransitionHorizontal() },
                    popExitTransition = { slideOnExitHorizontal() },
                    content = { entry ->
                        val creatorContent = creatorFamilyContent(
                            state = onboardingState,
                            navController = navigationController
                        )
                        creatorContent(entry)
                    }
                )

                // CreatorEvent takes the same enter, pop-enter and pop-exit transitions as
                // CreatorIntro. The hiltViewModel() call inside the content is scoped to this back
                // stack entry, so the events view model lives exactly as long as this destination
                // stays on the stack.
                graphBuilder.composable<OnboardingScreenType.CreatorEvent>(
                    enterTransition = { slideOnEnterHorizontal() },
                    popEnterTransition = { slideOnEnterHorizontal() },
                    popExitTransition = { popExitTransitionHorizontal() },
                    content = { entry ->
                        val eventsViewModel: OnboardingEventsViewModel = hiltViewModel()

                        // load the events data for the members collected in the earlier steps
                        LaunchedEffect(Unit) {
                            // Keyed on Unit, this runs once each time the destination enters
                            // composition and not on recomposition, so later changes to members,
                            // colours or the teaser flag are not reloaded while the screen stays
                            // shown.
                            eventsViewModel.refreshData(
                                onboardingState.members,
                                onboardingState.accountColorIdx,
                                onboardingState.colors,
                                onboardingState.suppress30DayTeaser
                            )
                        }

                        val creatorContent = creatorEventContent(
                            state = onboardingState,
                            navController = navigationController,
                            finishOnboarding = finishOnboarding,
                            onEventsScreenUpdate = eventsViewModel::updateUIState
                        )
                        creatorContent(entry)
                    }
                )

                // Gets only the state and finishOnboarding, no navController, so the graph gives
                // this step no forward destination; it sets no transitions and uses the NavHost
                // defaults.
                graphBuilder.composable<OnboardingScreenType.CreatorConfirmation>(
                    content = { entry ->
                        val creatorContent = creatorConfirmationContent(
                            state = onboardingState,
                            finishOnboarding = finishOnboarding
                        )
                        creatorContent(entry)
                    }
                )

                // None of the member destinations set transitions, so all of them animate with the
                // NavHost defaults, unlike most creator steps.
                graphBuilder.composable<OnboardingScreenType.MemberWelcome>(
                    content = { entry ->
                        val memberContent = memberWelcomeContent(
                            state = onboardingState,
                            navController = navigationController
                        )
                        memberContent(entry)
                    }
                )

                graphBuilder.composable<OnboardingScreenType.MemberIntro>(
                    content = { entry ->
                        val memberContent = memberIntroContent(
                            state = onboardingState,
                            navController = navigationController
                        )
                        memberContent(entry)
                    }
                )

                graphBuilder.composable<OnboardingScreenType.MemberName>(
                    content = { entry ->
                        val memberContent = memberNameContent(
                            state = onboardingState,
                            navController = navigationController
                        )
                        memberContent(entry)
                    }
                )

                graphBuilder.composable<OnboardingScreenType.MemberColor>(
                    content = { entry ->
                        val memberContent = memberColorContent(
                            state = onboardingState,
                            navController = navigationController
                        )
                        memberContent(entry)
                    }
                )

                // MemberEmail is the only member step that gets both the navController and
                // finishOnboarding, so its content can either move on within the graph or end the
                // flow.
                graphBuilder.composable<OnboardingScreenType.MemberEmail>(
                    content = { entry ->
                        val memberContent = memberEmailContent(
                            state = onboardingState,
                            navController = navigationController,
                            finishOnboarding = finishOnboarding
                        )
                        memberContent(entry)
                    }
                )

                // Like CreatorConfirmation, this final member step receives finishOnboarding but
                // no navController.
                graphBuilder.composable<OnboardingScreenType.MemberNextStep>(
                    content = { entry ->
                        val memberContent = memberNextStepContent(
                            state = onboardingState,
                            finishOnboarding = finishOnboarding
                        )
                        memberContent(entry)
                    }
                )
            }
        }

        // The padded modifier keeps every destination inside the Scaffold's insets; the graph
        // comes from the remembered builder, so NavHost sees the same lambda until one of its
        // remember keys changes.
        NavHost(
            navController = navigationController,
            startDestination = rootScreen,
            modifier = innerPaddingModifier,
            builder = onboardingGraphBuilder
        )
    }
}
