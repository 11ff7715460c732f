package com.torlaria.gymup.user.data

/**
 * Stored state of User
 */
data class UserSt(
    var id: Long,
    var guid: String,
    var createdAt: Long,
    var name: String,
    var comment: String?
)
