/*
 * Stores and reads favorite comment texts through FavoriteCommentStorage, turning each CommentType
 * into a fixed integer code that goes into the storage's type field. getFavoriteComments fetches
 * the records for a type's code and returns only their text. saveFavorite either inserts the
 * comment and writes the returned id back into the Comment, or deletes the record with that id.
 */
package com.torlaria.gymup.feature.comment.data

import com.torlaria.gymup.feature.comment.data.storage.FavoriteCommentStorage
import com.torlaria.gymup.feature.comment.data.storage.entity.FavoriteCommentSt
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.comment.domain.CommentType

class CommentRepoImpl(
    private val favoriteCommentStorage: FavoriteCommentStorage
) : CommentRepo {

    override fun getFavoriteComments(type: CommentType): List<String> {
        return favoriteCommentStorage.getFavoriteComments(getDbId(type))
            .map { it.comment }
    }

    /**
     * When favorite is false or null, favoriteCommentId is used for the delete, so it should hold
     * the id assigned by an earlier add.
     */
    override fun saveFavorite(comment: Comment) {
        if (comment.favorite == true) comment.favoriteCommentId =
            favoriteCommentStorage.addFavoriteComment(toFavoriteCommentSt(comment))
        else favoriteCommentStorage.deleteFavoriteComment(comment.favoriteCommentId)
    }

    private fun toFavoriteCommentSt(comment: Comment) =
        FavoriteCommentSt(
            id = comment.favoriteCommentId,
            comment = comment.text,
            type = getDbId(comment.type)
        )

    /**
     * These codes are persisted, so changing one hides rows saved earlier. For example,
     * TYPE_WORKOUT maps to 4, so workout favorites are found only by querying type 4.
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
