/*
 * Mutable record of a parameter, with usage and graph-pin timestamps.
 */
package com.torlaria.gymup.th_bparam.domain

data class ThBParam(
    var id: Long,
    var name: String,
    var info: String?,
    var isAddedByUser: Boolean,
    var lastUsageTime: Long?,
    var pinGraphTime: Long?
)
