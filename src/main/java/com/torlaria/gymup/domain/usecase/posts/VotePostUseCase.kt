/*
 * Moves a post's vote mark to a new value, adjusts its counts, then asks the repository to store
 * the vote.
 */
package com.torlaria.gymup.domain.usecase.posts

import com.torlaria.gymup.domain.model.Post
import com.torlaria.gymup.domain.repository.PostRepository

class VotePostUseCase(
    private val repository: PostRepository,
) {
    // mark: -1 is a down vote, 1 is an up vote
    suspend fun execute(post: Post, newMark: Int): Boolean {
        // Undo the old mark first, then apply the new one: switching from 1 to -1 turns upAmount 5
        // into 4 and downAmount 2 into 3. Any mark other than -1 or 1 changes no count. The post
        // stays changed even if votePost returns false.
        if (post.mark == -1) post.downAmount--
        else if (post.mark == 1) post.upAmount--
        if (newMark == -1) post.downAmount++
        else if (newMark == 1) post.upAmount++
        post.mark = newMark

        return repository.votePost(post)
    }
}
