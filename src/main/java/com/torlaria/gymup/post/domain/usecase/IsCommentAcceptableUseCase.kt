package com.torlaria.gymup.post.domain.usecase

class IsCommentAcceptableUseCase constructor() {

    /** Подходит ли этот комментарий? (хотя бы 5 слов и не более 500 символов) */
    fun execute(comment: String?): Boolean {
        return if (comment == null) {
            false
        } else {
            // Words are counted by single spaces, so a double space adds an empty word.
            comment.split(" ").size >= 5 && comment.length <= 500
        }
    }
}
