package com.torlaria.gymup.user.data

/**
 * Access to user objects in storage
 */
interface UserStorage {

    /**
     * Add a user. If success, it will return a row ID for the newly inserted row, or -1 if an error occurred
     */
    fun addUser(user: UserSt): Long

    /**
     * Find user from storage (by id)
     */
    fun getUser(userId: Long): UserSt?

    /**
     * Get list of exist users
     */
    fun getUsers(): List<UserSt>

    /**
     * Save user to storage
     */
    fun saveUser(user: UserSt)

    /**
     * Delete user with its workouts, etc.
     */
    fun deleteUser(userId: Long)
}
