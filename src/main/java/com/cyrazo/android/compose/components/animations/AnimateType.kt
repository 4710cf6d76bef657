/*
 * Names three animation kinds: a fade-in, a slide left and a slide right.
 */
package com.cyrazo.android.compose.components.animations

enum class AnimateType { FADE_IN, SLIDE_LEFT, SLIDE_RIGHT }
