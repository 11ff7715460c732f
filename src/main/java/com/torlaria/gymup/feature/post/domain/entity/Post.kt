package com.torlaria.gymup.feature.post.domain.entity

data class Post(
  var id: Long,
  var entityType: Int,  // 1-program, 2-exercise
  var entityId: Long,  // id of program/exercise on server
  var parentId: Long,  // id of parent post on server, 0 for a root post
  var username: String?,  // name of post creator in russian if exists
  var usernameEn: String?,  // name of post creator in english if exists
  var comment: String?,  // comment of post in russian
  var commentEn: String?,  // comment of post in english
  var lang: String?,  // comment language
  var addDateTime: Long,  // time when post was added on server
  var isOwner: Boolean,  // author of post
  var isPro: Boolean,  // activation pro feature
  var upAmount: Int,
  var downAmount: Int,
  var mark: Int,  // my already set mark
) {
  /**
   * Net score can be negative, e.g. 3 up and 5 down gives -2.
   */
  fun getRating(): Int {
    return upAmount - downAmount
  }

  /**
   * parentId 0 marks a root post; replies carry their parent's server id.
   */
  fun isRoot(): Boolean {
    return parentId == 0L
  }
}
