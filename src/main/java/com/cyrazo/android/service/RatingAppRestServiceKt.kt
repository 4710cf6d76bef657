/*
 * Private constant equal to the JSON key that ZendeskCustomFields uses for its email field.
 */
package com.cyrazo.android.service

private const val ZENDEX_DEFAULT = "470432"
