/*
 * A ThBPose record with an id, an optional name, a user-added flag and an optional last usage
 * time.
 */
package com.torlaria.gymup.th_bpose.domain

data class ThBPose(
    var id: Long,
    var name: String?,
    var isAddedByUser: Boolean,
    var lastUsageTime: Long?
)
