package com.cyrazo.android.onboarding.accountholder.intro.enums

/**
 * The purpose of this enum is to define for the animation what exactly it should currently show
 */
internal enum class ShownType {
    /*
     * The animation starts hidden and then subsequently shows each stage of the animation
     */
    DEFAULT,
    /**
     * Stages are listed in the order the animation reveals them after DEFAULT.
     */
    TEXT_GLAD,
    LOGO,
    LINES,
    TEXT_INFORMED,
    BUTTON_SETUP
}
