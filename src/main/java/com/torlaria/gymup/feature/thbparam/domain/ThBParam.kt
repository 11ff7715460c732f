/*
 * Mutable value holding a ThBParam's identity, text, origin flag and optional timestamps.
 */
package com.torlaria.gymup.feature.thbparam.domain

data class ThBParam(
    var id:Long,
    var name:String,
    var info:String?,
    var isAddedByUser:Boolean,
    var lastUsageTime:Long?,
    var pinGraphTime:Long?
)
