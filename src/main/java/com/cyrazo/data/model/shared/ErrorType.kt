/*
 * Lists the error categories that an Error result can carry.
 */
package com.cyrazo.data.model.shared

enum class ErrorType {
    UN_AUTHORIZED,
    GENERIC,
    RETRY_NEW_CREDENTIALS,
    CONFLICT,
    NO_RESPONSE_PROVIDED,
}
