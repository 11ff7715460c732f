/*
 * Returns the comments stored on programs, each copied with favorite set to whether its text
 * occurs among the favorite program comments; order is kept as the repository gives it, and a
 * comment matching no favorite gets false.
 */
package com.torlaria.gymup.feature.program.domain.usecase

import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo

internal class GetProgramsCommentsUseCase(
    private val programRepo: ProgramRepo,
    private val commentRepo: CommentRepo,
) {

    operator fun invoke(): List<Comment> {
        val favoriteComments = commentRepo.getFavoriteComments(CommentType.TYPE_PROGRAM)
        val comments = programRepo.getProgramsComments()
        return comments.map { comment ->
            comment.copy(favorite = favoriteComments.contains(comment.text))
        }
    }
}
