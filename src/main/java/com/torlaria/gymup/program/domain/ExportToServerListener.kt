/*
 * Callback pair that reports a server export: the share code and deeplink, or a failure.
 */
package com.torlaria.gymup.program.domain

interface ExportToServerListener {
    fun onSuccess(code: String, deeplink: String)
    fun onError()
}
