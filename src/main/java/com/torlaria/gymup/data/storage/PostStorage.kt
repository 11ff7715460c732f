/*
 * Describes the remote post API as Retrofit suspend calls, so each method must be called from a
 * coroutine, and Retrofit builds every HTTP request from the annotations. Request bodies go out as
 * PostSt, and replies come back as PostSt lists, a single PostSt or a BackendResultSt, converted
 * by the Retrofit instance's converter.
 */
package com.torlaria.gymup.data.storage

import com.torlaria.gymup.data.storage.model.BackendResultSt
import com.torlaria.gymup.data.storage.model.PostSt

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PostStorage {
    /**
     * Retrofit leaves out a query parameter whose value is null, so a null instId sends only
     * entity_type and entity_id.
     */
    @GET("/api/v2/posts")
    suspend fun getPosts(@Query("entity_type") entityType: Int,
                         @Query("entity_id") entityId: Long,
                         @Query("inst_id") instId: String?
    ): List<PostSt>

    /**
     * Same path as getPosts; the two calls differ only in the query keys they send.
     */
    @GET("/api/v2/posts")
    suspend fun getLastPosts(@Query("inst_id") instId: String,
                             @Query("next") next: Int,
                             @Query("size") size: Int
    ): List<PostSt>

    @GET("/api/v2/posts/{id}")
    suspend fun getPost(@Path("id") id: Int): PostSt

    @POST("/api/v2/posts")
    suspend fun addPost(@Body post: PostSt): BackendResultSt

    @PUT("/api/v2/posts/{id}")
    suspend fun votePost(@Path("id") id: Long,
                         @Body post: PostSt
    ): BackendResultSt

    /**
     * Same PUT path as votePost, but this call also sends the token in the Authorization header.
     */
    @PUT("/api/v2/posts/{id}")
    suspend fun updatePost(@Path("id") id: Long,
                           @Header("Authorization") token: String,
                           @Body post: PostSt
    ): BackendResultSt

    @DELETE("/api/v2/posts/{id}")
    suspend fun deletePost(@Path("id") id: Long,
                           @Header("Authorization") token: String
    ): BackendResultSt
}
