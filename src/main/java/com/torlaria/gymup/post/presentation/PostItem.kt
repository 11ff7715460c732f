/*
 * Wraps a post with the language to display, chosen once in init: original only, original because
 * the user understands it, or English.
 */
package com.torlaria.gymup.post.presentation

import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.post.domain.model.Post

const val POST_LANG_ORIGINAL_ONLY = 1
const val POST_LANG_ORIGINAL_NOW = 2
const val POST_LANG_ENGLISH_NOW = 3

class PostItem(val post: Post) {
    var currentLangType: Int

    init {
        currentLangType = if (isOnlyOriginalPossible) POST_LANG_ORIGINAL_ONLY
        else if (LocaleManager.getInstance().isUserUnderstandsLang(post.lang)) POST_LANG_ORIGINAL_NOW
        else POST_LANG_ENGLISH_NOW
    }

    /**
     * Getter only, reading post, so init can use it before this declaration; true when no distinct
     * English text exists.
     */
    private val isOnlyOriginalPossible : Boolean
        get() = (post.lang == "en" || post.lang == LocaleManager.getInstance().appLang
                || post.lang == "" || post.commentEn == "")

}
