/*
 * Records a changed vote by editing the post's counters in place, then sending the post on.
 */
package com.torlaria.gymup.post.domain.usecase

import com.torlaria.gymup.post.domain.entity.Post
import com.torlaria.gymup.post.domain.repository.PostRepository

class VotePostUseCase constructor(
    private val repository: PostRepository
) {
    /**
     * Example: going from mark 1 to -1 turns up 5, down 2 into up 4, down 3, while a mark of 0
     * changes no counter.
     */
    suspend fun execute(post: Post, newMark: Int): Boolean {
        // Remove old mark
        when (post.mark) {
            -1 -> post.downAmount--
            1 -> post.upAmount--
        }

        // Add new mark
        when (newMark) {
            -1 -> post.downAmount++
            1 -> post.upAmount++
        }

        post.mark = newMark

        return repository.votePost(post)
    }
}
