/*
 * Ordered reveal steps; declaration order sets the ordinals the screen compares.
 */
package com.cyrazo.android.onboarding.familymember.intro

enum class ShownType { CHECKED_BADGE, HELPS_FAMILIES, ASK_CREATOR, GOT_IT }
