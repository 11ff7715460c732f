package com.torlaria.gymup.post.domain.usecase

class IsUserNameAcceptableUseCase {
    /** Подходит ли это имя пользователя? (минимум 3 символа и не больше 20) */
    fun execute(userName: String?): Boolean {
        return if (userName == null) {
            false
        } else {
            val length = userName.length
            // The upper bound is exclusive: 20 characters pass, 21 fail.
            3 <= length && length < 21
        }
    }

}
