/*
 * Callback pair that reports a server import: the received program, or an integer error code.
 */
package com.torlaria.gymup.program.domain

import com.torlaria.gymup.feature.program.domain.entity.Program

interface ImportFromServerListener {
    fun onSuccess(program: Program)
    fun onError(errCode: Int)
}
