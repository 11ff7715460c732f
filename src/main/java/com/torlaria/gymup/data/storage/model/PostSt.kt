/*
 * Holds one post as it is exchanged with the post API, and each field is bound to its JSON key
 * through Gson's SerializedName. All fields are mutable, and the nullable String fields accept
 * missing values.
 */
package com.torlaria.gymup.data.storage.model

import com.google.gson.annotations.SerializedName

/**
 * Only mark has a default value, 0, so every other field must be given when one is built in
 * Kotlin.
 */
data class PostSt(
        @SerializedName("id") var id: Long,
        @SerializedName("entity_type") var entityType: Int,
        @SerializedName("entity_id") var entityId: Long,
        @SerializedName("parent_id") var parentId: Long,
        @SerializedName("username") var username: String?,
        @SerializedName("username_en") var usernameEn: String?,
        @SerializedName("comment") var comment: String?,
        @SerializedName("comment_en") var commentEn: String?,
        @SerializedName("lang") var lang: String?,
        @SerializedName("adddatetime") var addDateTime: Long,
        @SerializedName("is_owner") var isOwner: Boolean,
        @SerializedName("is_pro") var isPro: Boolean,
        @SerializedName("up") var upAmount: Int,
        @SerializedName("down") var downAmount: Int,
        @SerializedName("mark") var mark: Int=0,
        @SerializedName("inst_id") var instId: String?
)
