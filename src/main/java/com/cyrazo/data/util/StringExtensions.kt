/*
 * String checks for e-mail addresses and network URLs, written on String? so that unchecked input
 * can be passed in directly.
 */
package com.cyrazo.data.util

import android.util.Patterns
import android.webkit.URLUtil
import com.cyrazo.android.util.StringUtils

/**
 * Null is passed to StringUtils.isEmail unchanged.
 */
fun String?.isValidEmail(): Boolean = StringUtils.isEmail(this)

/** True for a valid e-mail address, and for no address at all. */
fun String?.isValidEmailOrEmpty(): Boolean = isNullOrEmpty() || isValidEmail()

/** This URL if it is a valid network URL, else null. */
fun String?.useIfValidUrl(): String? =
    this?.takeIf { URLUtil.isNetworkUrl(it) && Patterns.WEB_URL.matcher(it).matches() }
