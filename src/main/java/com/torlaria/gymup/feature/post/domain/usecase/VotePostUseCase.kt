package com.torlaria.gymup.feature.post.domain.usecase

import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.repository.PostRepository

class VotePostUseCase(private val repository: PostRepository) {
  /**
   * Обновляет голосование комментария на сервере и в заданном объекте и возвращает успешность операции
   */
  suspend fun execute(post: Post, newMark: Int): Boolean {
    // refresh post rating
    when (post.mark) {
      -1 -> post.downAmount--
      1 -> post.upAmount--
      else -> {
        // do nothing
      }
    }
    // Old mark is undone first, so switching 1 to -1 moves one vote across.
    when (newMark) {
      -1 -> post.downAmount++
      1 -> post.upAmount++
      else -> {
        // do nothing
      }
    }
    post.mark = newMark
    // Counts and mark are already changed here and stay so if this returns false.
    return repository.votePost(post)
  }
}
