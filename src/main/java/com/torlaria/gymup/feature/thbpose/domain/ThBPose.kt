/*
 * Mutable data record for a ThBPose: its id, optional name, user-added flag and optional last
 * usage time.
 */
package com.torlaria.gymup.feature.thbpose.domain

data class ThBPose(
    var id: Long,
    var name: String?,
    var isAddedByUser: Boolean,
    var lastUsageTime: Long?
)
