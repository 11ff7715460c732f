/*
 * Plain value holding one row of the user table.
 */
package com.torlaria.gymup.feature.user.data

data class UserSt(
    val id: Long,
    val guid: String,
    val createdAt: Long,
    val name: String,
    val comment: String?,
)
