/*
 * Maps marketing icon keys to drawable resource ids for cards and buttons, returning -1 for an
 * unknown key.
 */
package com.cyrazo.android.util.extension

import com.cyrazo.android.R
import com.cyrazo.data.model.TimelyMarketing

fun TimelyMarketing.getCardIconResourceId(): Int = getResourceId(mCardIconKey)

/**
 * A null button key gives -1 without a lookup, the same value as an unknown key.
 */
fun TimelyMarketing.getButtonIconResourceId(): Int =
    mButtonIconKey?.let { buttonKey -> getResourceId(buttonKey) } ?: -1

/**
 * Matching is exact and case-sensitive, and both marketing link keys share the star drawable.
 */
private fun getResourceId(key: String): Int =
        when (key) {
            "birthdays_icon" -> R.drawable.im_birthdays_white_16dp
            "calendar_icon" -> R.drawable.im_calendar_white_16dp
            "help_icon" -> R.drawable.nav_help
            "live_simply_icon" -> R.drawable.ic_web_white_16dp
            "meals_icon" -> R.drawable.im_meals_white_16dp
            "settings_icon" -> R.drawable.ic_settings_white_16dp
            "share_icon" -> R.drawable.ic_share_share_white_16dp
            "shopping_icon" -> R.drawable.im_shopping_white_16dp
            "theme_icon" -> R.drawable.im_themes_white_16dp
            "to_do_icon" -> R.drawable.im_todo_white_16dp
            "marketing_link_external_icon", "marketing_link_icon" -> R.drawable.ic_star_white_16dp
            "cozi_logo_icon" -> R.drawable.nav_cozi_gold
            else -> -1
        }
