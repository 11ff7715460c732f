/*
 * Turns storage records into domain users and back, attaching avatar files that are looked up by
 * each user's guid. It reports changes on a shared flow: adding a user, creating an avatar, saving
 * or deleting a user each emits that user's id to whoever is collecting at that moment. User data
 * goes through userStorage, and image files go through userAvatarStorage.
 */
package com.torlaria.gymup.feature.user.data.repository

import com.torlaria.gymup.feature.user.data.UserAvatarStorage
import com.torlaria.gymup.feature.user.data.UserSt
import com.torlaria.gymup.feature.user.data.UserStorage
import com.torlaria.gymup.feature.user.domain.User
import com.torlaria.gymup.feature.user.domain.UserAvatar
import com.torlaria.gymup.feature.user.domain.UserRepo
import java.util.UUID
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class UserRepoImpl(
    private val userStorage: UserStorage,
    private val userAvatarStorage: UserAvatarStorage
) : UserRepo {

    /**
     * With no replay, only collectors already subscribed see an id. Up to 10 ids wait for slow
     * collectors, and an 11th drops the oldest instead of suspending, so tryEmit never has to
     * wait.
     */
    private val userChangeFlow = MutableSharedFlow<Long>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override fun listenUserChange(): SharedFlow<Long> = userChangeFlow.asSharedFlow()
    private fun registerUserChanged(userId: Long): Boolean {
        return userChangeFlow.tryEmit(userId)
    }

    /**
     * The placeholder id is replaced by the one storage returns. When avatarPath is given,
     * createUserAvatar emits the id too, so listeners receive it twice.
     */
    override fun addUser(name: String, comment: String?, avatarPath: String?): User {
        // the real id is assigned by the storage below
        val user = User(
            Long.MIN_VALUE,
            UUID.randomUUID().toString(),
            System.currentTimeMillis(),
            name,
            comment,
            null
        )
        // The real id must be set before createUserAvatar and registerUserChanged run, because
        // both emit user.id.
        user.id = userStorage.addUser(toUserSt(user))

        if (avatarPath != null) {
            createUserAvatar(user, avatarPath)
        }
        registerUserChanged(user.id)
        return user
    }

    override fun createUserAvatar(user: User, tmpFilePath: String) {
        // The thumbnail is built from the original, so the original must be stored first.
        userAvatarStorage.useTempImageAsAvatar(user.guid, tmpFilePath)
        userAvatarStorage.createAvatarThumbByOrigin(user.guid)
        registerUserChanged(user.id)
    }

    override fun getUser(userId: Long): User? {
        val userSt = userStorage.getUser(userId)

        return userSt?.let { toUser(it) }
    }

    override fun getUsers(): List<User> =
        userStorage.getUsers().map { toUser(it) }

    override fun saveUser(user: User) {
        userStorage.saveUser(toUserSt(user))
        registerUserChanged(user.id)
    }

    override fun deleteUser(userId: Long) {
        userStorage.deleteUser(userId)
        registerUserChanged(userId)
    }

    /**
     * Either path may be null. If an original exists with no thumbnail, one is created, so reading
     * users can write files. With neither file, the result is UserAvatar(null, null).
     */
    private fun findUserAvatar(guid: String): UserAvatar {
        val originPath = userAvatarStorage.getExistOriginPath(guid)
        var thumbPath = userAvatarStorage.getExistThumbPath(guid)
        if (originPath != null && thumbPath == null) { // we have really origin but have not thumb avatar
            thumbPath = userAvatarStorage.createAvatarThumbByOrigin(guid)
        }
        return UserAvatar(originPath, thumbPath)
    }

    private fun toUser(userSt: UserSt): User {
        // The avatar is looked up for each record, so getUsers checks avatar storage once per
        // user.
        return User(userSt.id, userSt.guid, userSt.createdAt, userSt.name, userSt.comment, findUserAvatar(userSt.guid))
    }

    private fun toUserSt(user: User): UserSt {
        // The avatar is not stored with the record. It is found again by guid whenever the user is
        // loaded.
        return UserSt(user.id, user.guid, user.createdAt, user.name, user.comment)
    }
}
