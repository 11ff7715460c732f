/*
 * Combines the user table, the avatar files and a preference into the user domain API, and
 * publishes changes through two flows. Stored UserSt rows become User objects on every read, with
 * the avatar looked up and a missing thumbnail created at that point. Writes drop the avatar and
 * pass the row to UserStorage. Each add, save, delete or avatar change emits the user id on a
 * shared flow. The current user is held both in a field and in a StateFlow, which setCurrentUser
 * keeps in step.
 */
package com.torlaria.gymup.user.data

import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.user.domain.CurrentUser
import com.torlaria.gymup.user.domain.User
import com.torlaria.gymup.user.domain.UserAvatar
import com.torlaria.gymup.user.domain.UserRepo

import java.util.UUID

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * {@link UserRepo} implementation
 */
class UserRepoImpl(
    private val userStorage: UserStorage,
    private val userAvatarStorage: UserAvatarStorage,
    private val prefRepo: PrefRepo
) : UserRepo {

    /**
     * setCurrentUser writes this field and currentUserFlow together; writing the field alone would
     * leave collectors of currentUserFlow on the old value.
     */
    private var currentUser: CurrentUser? = null

    //region User change

    private val userChangeFlow =
        MutableSharedFlow<Long>(
            replay = 0,
            extraBufferCapacity = 10,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )


    /**
     * Get informed, when any user change (add/edit/delete), or avatar change
     */
    override fun listenUserChange(): SharedFlow<Long> = userChangeFlow.asSharedFlow()

    /**
     * With no replay, late collectors see only later ids. With DROP_OLDEST, a full buffer of 10
     * discards its oldest id instead of failing, so tryEmit never suspends and returns true.
     */
    private fun registerUserChanged(userId: Long): Boolean = userChangeFlow.tryEmit(userId)
    // endregion

    //region Current user operations

    private val currentUserFlow = MutableStateFlow<CurrentUser?>(null)

    /**
     * Properties and init blocks run in declaration order, so this block must stay below
     * currentUserFlow; placed above it, setCurrentUser would touch a flow not yet initialized.
     */
    init {
        resetCurrentUser()
    }

    override fun getCurrentUser(): CurrentUser? = currentUser

    override fun setCurrentUser(value: CurrentUser?) {
        currentUser = value
        currentUserFlow.value = currentUser
    }

    override fun listenCurrentUser(): StateFlow<CurrentUser?> = currentUserFlow.asStateFlow()

    override fun resetCurrentUser() {
        // Trainer mode starts with a CurrentUser wrapping no user; otherwise there is no current
        // user at all.
        val isTrainerMode = prefRepo.getBoolean("trainerModeEnabled", false)
        setCurrentUser(if (isTrainerMode) CurrentUser(null) else null)
    }

    //endregion


    //region Users operations

    override fun addUser(name: String, comment: String?, avatarPath: String?): User =
        User(
            id = Long.MIN_VALUE,
            guid = UUID.randomUUID().toString(),
            createdAt = System.currentTimeMillis(),
            name = name,
            comment = comment,
            avatar = null
        ).also {
            // Long.MIN_VALUE is only a placeholder, and the storage row id replaces it before the
            // avatar is made and the id is emitted. That row id is -1 if the insert failed.
            it.id = userStorage.addUser(it.toUserSt())
            // createUserAvatar emits its own change, so adding a user with an avatar emits the id
            // twice.
            if (avatarPath != null) createUserAvatar(it, avatarPath)
            registerUserChanged(it.id)
        }

    override fun createUserAvatar(user: User, tmpFilePath: String) {
        userAvatarStorage.useTempImageAsAvatar(user.guid, tmpFilePath)
        // Must follow the move, since the thumbnail is built from the origin file at the guid
        // path.
        userAvatarStorage.createAvatarThumbByOrigin(user.guid)
        registerUserChanged(user.id)
    }

    override fun getUser(userId: Long): User? = userStorage.getUser(userId)?.toUser()

    /**
     * Each mapping calls findUserAvatar, so listing users can write missing thumbnails to disk.
     */
    override fun getUsers(): List<User> = userStorage.getUsers().map { it.toUser() }

    override fun saveUser(user: User) {
        userStorage.saveUser(user.toUserSt())
        registerUserChanged(user.id)
    }

    override fun deleteUser(userId: Long) {
        userStorage.deleteUser(userId)
        registerUserChanged(userId)
        // The current user is reset to the trainer-mode default only when the deleted id is the
        // one held as current.
        getCurrentUser()?.user?.also { currentUser ->
            if (currentUser.id == userId) resetCurrentUser()
        }
    }
    //endregion

    //region Private

    private fun findUserAvatar(guid: String): UserAvatar {
        var origFilePath = userAvatarStorage.getExistOriginPath(guid)
        var thumbFilePath = userAvatarStorage.getExistThumbPath(guid)
        // A thumbnail that is missing, or rejected for its size, is rebuilt whenever the origin
        // exists; without an origin, the thumbnail path is used as found.
        if (origFilePath != null && thumbFilePath == null)
            thumbFilePath = userAvatarStorage.createAvatarThumbByOrigin(guid)

        return UserAvatar(originFilePath = origFilePath, thumbFilePath = thumbFilePath)
    }

    private fun UserSt.toUser(): User {
        return User(
            id = id,
            guid = guid,
            createdAt = createdAt,
            name = name,
            comment = comment,
            avatar = findUserAvatar(guid)
        )
    }

    /**
     * The avatar is dropped here because it lives in files keyed by guid, not in the row.
     */
    private fun User.toUserSt(): UserSt {
        return UserSt(
            id = id,
            guid = guid,
            createdAt = createdAt,
            name = name,
            comment = comment
        )
    }
    //endregion
}
