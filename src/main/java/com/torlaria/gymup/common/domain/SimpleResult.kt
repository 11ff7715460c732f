/*
 * A result with no payload: the Success singleton, or an Error holding its reason.
 */
package com.torlaria.gymup.common.domain

sealed class SimpleResult {
    object Success : SimpleResult()
    class Error(val simpleResultError: SimpleResultError): SimpleResult()
}
