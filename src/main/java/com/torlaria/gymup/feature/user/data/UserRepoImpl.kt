/*
 * Keeps the user list and the app's current user, turning rows from UserStorage into User objects
 * and storing avatar files through UserAvatarStorage. Each write (add, save, delete, avatar
 * change) emits the affected id on a change stream, and assigning currentUser pushes the value
 * into a StateFlow. Both are exposed read-only. Reading a user also looks up its avatar files and
 * may rebuild a missing thumbnail.
 */
package com.torlaria.gymup.feature.user.data

import com.torlaria.gymup.core.pref.PrefProvider
import com.torlaria.gymup.feature.user.domain.CurrentUser
import com.torlaria.gymup.feature.user.domain.User
import com.torlaria.gymup.feature.user.domain.UserAvatar
import com.torlaria.gymup.feature.user.domain.UserRepo
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.UUID

/**
 * Implementation of [UserRepo] interface which operates by other data classes (storages, prefs, etc.)
 */
internal class UserRepoImpl(
    private val userStorage: UserStorage,
    private val userAvatarStorage: UserAvatarStorage,
    private val prefProvider: PrefProvider,
) : UserRepo {
    /**
     * With no replay, emissions made while nobody collects are lost. The ten-slot buffer with
     * DROP_OLDEST means tryEmit never fails, and slow collectors lose the oldest ids first.
     */
    private val userChangeFlow =
        MutableSharedFlow<Long>(extraBufferCapacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val currentUserFlow = MutableStateFlow<CurrentUser?>(null)

    /**
     * Every assignment is mirrored into currentUserFlow, so collectors of listenCurrentUser see
     * the change. Being a StateFlow, assigning an equal value again emits nothing new.
     */
    override var currentUser: CurrentUser? = null
        set(value) {
            field = value
            currentUserFlow.value = value
        }

    /**
     * This runs after the flows above are initialized, which the currentUser setter relies on.
     */
    init {
        resetCurrentUser()
    }

    override fun listenUserChange(): SharedFlow<Long> = userChangeFlow.asSharedFlow()

    private fun registerUserChanged(userId: Long) = userChangeFlow.tryEmit(userId)

    override fun listenCurrentUser(): StateFlow<CurrentUser?> = currentUserFlow.asStateFlow()
    override fun resetCurrentUser() {
        val isTrainerEnabled =
            prefProvider.getBoolean("trainerModeEnabled", false)
        // Trainer mode on gives a CurrentUser with no user, and off gives null.
        currentUser = if (isTrainerEnabled) CurrentUser(user = null) else null
    }

    override fun addUser(name: String, comment: String?, avatarPath: String?): User {
        val user = User(
            id = Long.MIN_VALUE,
            guid = UUID.randomUUID().toString(),
            createdAt = System.currentTimeMillis(),
            name = name,
            comment = comment,
            avatar = null,
        )
        // Long.MIN_VALUE is only a placeholder until storage returns the real id. The avatar step
        // below needs that id, so an avatar add emits the change twice.
        user.id = userStorage.addUser(user.toUserSt())

        if (avatarPath != null) {
            createUserAvatar(user, avatarPath)
        }
        registerUserChanged(user.id)
        return user
    }

    override fun createUserAvatar(user: User, tmpFilePath: String) {
        userAvatarStorage.useTempImageAsAvatar(user.guid, tmpFilePath)
        userAvatarStorage.createAvatarThumbByOrigin(user.guid)
        registerUserChanged(user.id)
    }

    override fun getUser(userId: Long): User? = userStorage.getUser(userId)?.toUser()

    override fun getUsers(): List<User> = userStorage.getUsers().map { it.toUser() }

    override fun saveUser(user: User) =
        userStorage.saveUser(user.toUserSt()).also { registerUserChanged(user.id) }

    override fun deleteUser(userId: Long) =
        userStorage.deleteUser(userId).also {
            registerUserChanged(userId)
            // Deleting the user who is current falls back to the preference-based default.
            if (currentUser?.user?.id == userId) resetCurrentUser()
        }

    private fun UserSt.toUser(): User = User(
        id = id,
        guid = guid,
        createdAt = createdAt,
        name = name,
        comment = comment,
        avatar = findUserAvatar(guid)
    )

    /**
     * A UserAvatar is always returned, with null paths where the files are missing.
     */
    private fun findUserAvatar(guid: String): UserAvatar {
        val originPath = userAvatarStorage.getExistOriginPath(guid)
        var thumbPath = userAvatarStorage.getExistThumbPath(guid)

        // An original without a thumbnail gets its thumbnail regenerated, so reads can write to
        // disk.
        if (originPath != null && thumbPath == null) {
            // restore lost thumb
            thumbPath = userAvatarStorage.createAvatarThumbByOrigin(guid)
        }
        return UserAvatar(originPath, thumbPath)
    }

    private fun User.toUserSt() = UserSt(
        id = id,
        guid = guid,
        createdAt = createdAt,
        name = name,
        comment = comment
    )
}
