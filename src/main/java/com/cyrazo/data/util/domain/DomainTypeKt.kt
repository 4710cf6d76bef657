/*
 * Formats a DomainType as its displayName followed by its domain in parentheses.
 */
package com.cyrazo.data.util.domain

fun DomainType.asString(): String = "$displayName ($domain)"
