/*
 * The result of an operation: a plain success, or an error that carries its SimpleResultError
 * reason.
 */
package com.torlaria.app_wear.utils

sealed class SimpleResult {
    object Success: SimpleResult()
    class Error(val simpleResultError: SimpleResultError) : SimpleResult()
}
