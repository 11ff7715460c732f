package com.torlaria.gymup.feature.post.domain.entity

data class Post(
  var id: Long = 0,
  var entityType: Int,  // 1-program, 2-exercise
  var entityId: Long,  // id of program/exercise on server
  var parentId: Long = 0,  // id of parent post on server, 0 for a root post
  var username: String? = null,  // name of post creator in russian if exists
  var usernameEn: String? = null,  // name of post creator in english if exists
  var comment: String? = null,  // comment of post in russian
  var commentEn: String? = null,  // comment of post in english
  var lang: String? = null,  // comment language
  var addDateTime: Long = 0,  // time when post was added on server
  var isOwner: Boolean = false,  // author of post
  var isPro: Boolean = false,  // activation pro feature
  var upAmount: Int = 0,
  var downAmount: Int = 0,
  var mark: Int = 0,  // my already set mark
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
  val isRoot: Boolean
    get() = parentId == 0L
}
