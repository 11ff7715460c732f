/*
 * Holds one recorded body measurement; the trailing fields have defaults, so only the stored
 * values are required to build one.
 */
package com.torlaria.gymup.feature.bparam.domain

data class BParam(
    var id: Long,
    var userId: Long?,
    var fixDateTime: Long,
    var thBParamId: Long,
    var size: Float,
    var comment: String?,
    var prevSize: Float? = null,
    var prevFixDateTime: Long? = null,
    var selected: Boolean = false,
    var thBParamName: String? = null,
)
