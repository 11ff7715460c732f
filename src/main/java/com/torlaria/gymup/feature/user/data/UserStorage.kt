/*
 * Contract for creating, reading, updating and deleting stored users by their numeric id.
 */
package com.torlaria.gymup.feature.user.data

interface UserStorage {

    /**
     * @return user ID
     */
    fun addUser(user: UserSt): Long

    fun getUser(userId: Long): UserSt?

    fun getUsers(): List<UserSt>

    fun saveUser(user: UserSt)

    fun deleteUser(userId: Long)
}
