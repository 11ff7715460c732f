/*
 * Storage contract for User records: list them, look one up by id, add, save and delete users,
 * create an avatar, and stream the ids of changed users.
 */
package com.torlaria.gymup.feature.user.domain

import kotlinx.coroutines.flow.SharedFlow

interface UserRepo {

    fun getUsers(): List<User>

    fun getUser(userId: Long): User?

    /**
     * Отслеживание изменений какого-либо юзера по его id
     */
    fun listenUserChange(): SharedFlow<Long>

    fun addUser(name: String, comment: String? = null, avatarPath: String? = null): User

    fun saveUser(user: User)

    fun deleteUser(userId: Long)

    fun createUserAvatar(user: User, tmpFilePath: String)
}
