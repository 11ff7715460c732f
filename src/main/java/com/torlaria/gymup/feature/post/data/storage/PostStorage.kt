/*
 * Declares suspending Retrofit endpoints for posts under /api/v2/posts. Reads return PostSt and
 * writes return BackendResponse. Only updatePost and deletePost send an Authorization header.
 */
package com.torlaria.gymup.feature.post.data.storage

import com.torlaria.gymup.appcore.network.data.model.BackendResponse
import com.torlaria.gymup.feature.post.data.storage.model.PostSt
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
     * Takes an Int id, while the routes that write take a Long.
     */
    @GET("/api/v2/posts/{id}")
    suspend fun getPost(@Path("id") id: Int): PostSt

    @POST("/api/v2/posts")
    suspend fun addPost(@Body post: PostSt): BackendResponse

    /**
     * Shares its PUT route with updatePost; the two differ only in the Authorization header.
     */
    @PUT("/api/v2/posts/{id}")
    suspend fun votePost(
        @Path("id") id: Long,
        @Body post: PostSt
    ): BackendResponse

    @PUT("/api/v2/posts/{id}")
    suspend fun updatePost(
        @Path("id") id: Long,
        @Header("Authorization") token: String,
        @Body post: PostSt
    ): BackendResponse

    @DELETE("/api/v2/posts/{id}")
    suspend fun deletePost(
        @Path("id") id: Long,
        @Header("Authorization") token: String,
    ): BackendResponse

    /**
     * next and size are passed through unchanged as query parameters for paging.
     */
    @GET("/api/v2/posts")
    suspend fun getLastPosts(
        @Query("inst_id") instId: String,
        @Query("next") next: Int,
        @Query("size") size: Int
    ): List<PostSt>

    /**
     * Uses the same GET route as getLastPosts and is told apart only by the query parameters it
     * sends.
     */
    @GET("/api/v2/posts")
    suspend fun getPosts(
        @Query("entity_type") entityType: Int,
        @Query("entity_id") entityId: Long,
        @Query("inst_id") instId: String
    ): List<PostSt>

}
