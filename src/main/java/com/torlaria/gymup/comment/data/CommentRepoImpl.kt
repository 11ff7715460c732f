/*
 * Connects domain comments to favorite-comment storage. Reading returns only the texts of the
 * favorites for one comment type. Saving adds or deletes the stored favorite, depending on the
 * comment's favorite flag. getDbId turns each type into the integer code used for both reads and
 * writes.
 */
package com.torlaria.gymup.comment.data

import com.torlaria.gymup.comment.data.storage.FavoriteCommentStorage
import com.torlaria.gymup.comment.data.storage.entity.FavoriteCommentSt
import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.comment.domain.CommentType

class CommentRepoImpl(
    private val favoriteCommentStorage: FavoriteCommentStorage
) : CommentRepo {

    override fun getFavoriteComments(type: CommentType): List<String> {
        return favoriteCommentStorage.getFavoriteComments(getDbId(type)).map {
            it.comment
        }
    }

    override fun saveFavorite(comment: Comment) {
        if (comment.favorite) {
            // The id returned by storage is written back onto the comment, so a later un-favorite
            // can delete that row. If the insert returns 42, the comment keeps 42, and switching
            // favorite off deletes _id 42.
            comment.favoriteCommentId = favoriteCommentStorage.addFavoriteComment(
                comment.toFavoriteCommentSt()
            )
        } else {
            // Depends on favoriteCommentId having been set by an earlier favorite save.
            favoriteCommentStorage.deleteFavoriteComment(comment.favoriteCommentId)
        }
    }

    private fun Comment.toFavoriteCommentSt() = FavoriteCommentSt(
        id = favoriteCommentId,
        comment = text,
        type = getDbId(type)
    )

    /**
     * Codes 1 to 10 are stored in the database, so renumbering one would detach the rows already
     * saved under it. Because the when has no else, a new CommentType will not compile until it is
     * given a code.
     */
    private fun getDbId(type: CommentType) = when (type) {
        CommentType.TYPE_PROGRAM -> 1
        CommentType.TYPE_DAY -> 2
        CommentType.TYPE_MONTH -> 3
        CommentType.TYPE_WORKOUT -> 4
        CommentType.TYPE_WEXERCISE -> 5
        CommentType.TYPE_FIXDAY -> 6
        CommentType.TYPE_BPARAM -> 7
        CommentType.TYPE_BPHOTO -> 8
        CommentType.TYPE_SET -> 9
        CommentType.TYPE_EXERCISE_STRATEGY -> 10
    }
}
