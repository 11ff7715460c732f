/*
 * Models one post as PostStorage sends and receives it; Moshi's generated adapter maps each
 * snake_case key to its property.
 */
package com.torlaria.gymup.feature.post.data.storage.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only mark has a default, so it may be absent from the JSON; the generated adapter rejects input
 * that lacks any other non-null property.
 */
@JsonClass(generateAdapter = true)
data class PostSt(
    @Json(name = "id") var id: Long,
    @Json(name = "entity_type") var entityType: Int,
    @Json(name = "entity_id") var entityId: Long,
    @Json(name = "parent_id") var parentId: Long,
    @Json(name = "username") var username: String?,
    @Json(name = "username_en") var usernameEn: String?,
    @Json(name = "comment") var comment: String?,
    @Json(name = "comment_en") var commentEn: String?,
    @Json(name = "lang") var lang: String?,
    @Json(name = "adddatetime") var addDateTime: Long,
    @Json(name = "is_owner") var isOwner: Boolean,
    @Json(name = "is_pro") var isPro: Boolean,
    @Json(name = "up") var upAmount: Int,
    @Json(name = "down") var downAmount: Int,
    @Json(name = "mark") var mark: Int = 0,
    @Json(name = "inst_id") var instId: String?
)
