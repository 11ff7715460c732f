package com.torlaria.gymup.program.domain

/**
 * Callback for importing a program; failures are reported only as an integer code.
 */
interface ImportFromServerListener {
    fun onSuccess(program: Program)
    fun onError(errCode: Int)
}
