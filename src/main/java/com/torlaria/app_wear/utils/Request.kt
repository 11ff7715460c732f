/*
 * The four states a request can be in: idle, running, succeeded, or failed with a
 * SimpleResultError.
 */
package com.torlaria.app_wear.utils

sealed class Request {
    object Idle: Request()
    object Success: Request()
    class Error(val simpleResultError: SimpleResultError): Request()
    object InProcess: Request()
}
