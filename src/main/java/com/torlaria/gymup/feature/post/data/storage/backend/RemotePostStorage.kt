package com.torlaria.gymup.feature.post.data.storage.backend

import com.torlaria.gymup.feature.post.data.storage.PostStorage
import retrofit2.Retrofit

/**
 * Backend implementation of [PostStorage], delegating to a Retrofit-generated client.
 */
class RemotePostStorage(
    private val retrofit: Retrofit,
) : PostStorage by retrofit.create(PostStorage::class.java)
