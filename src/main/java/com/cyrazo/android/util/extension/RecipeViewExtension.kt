/*
 * Appends the menu suffix to a recipe's name when the recipe is a menu.
 */
package com.cyrazo.android.util.extension

import android.content.Context
import com.cyrazo.android.R
import com.cyrazo.data.model.Recipe

fun Recipe.getNameWithMenu(context: Context): String =
    if (isMenu()) {
        "${name} ${context.getString(R.string.label_menu_suffix)}"
    } else {
        name
    }
