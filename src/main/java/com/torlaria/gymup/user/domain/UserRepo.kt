/*
 * Contract for user storage: lookup, add, save and delete, avatar creation, and a current user
 * watched through a StateFlow, while a SharedFlow emits the id of each changed user.
 */
package com.torlaria.gymup.user.domain

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface UserRepo {
    /**
     * Слушать изменения текущего пользователя
     */
    fun listenCurrentUser(): StateFlow<CurrentUser>

    /**
     * Слушать изменения пользователей. Параметр -- id пользователя
     */
    fun listenUserChange(): SharedFlow<Long>

    fun setCurrentUser(currentUser: CurrentUser)

    /**
     * A null result differs from a CurrentUser holding a null user. getSqlCondition filters
     * nothing for the first and matches user_id IS NULL for the second.
     */
    fun getCurrentUser(): CurrentUser?

    fun resetCurrentUser()

    fun getUser(userId: Long): User?

    fun getUsers(): List<User>

    fun addUser(name: String, comment: String? = null, avatarPath: String? = null): User

    fun saveUser(user: User)

    fun createUserAvatar(user: User, tmpFilePath: String)

    fun deleteUser(userId: Long)
}
