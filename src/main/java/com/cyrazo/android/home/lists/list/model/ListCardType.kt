/*
 * Distinguishes the two kinds of list card, default and seasonal.
 */
package com.cyrazo.android.home.lists.list.model

enum class ListCardType {
    DEFAULT,
    SEASONAL
}
