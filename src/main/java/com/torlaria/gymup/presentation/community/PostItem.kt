/*
 * Wraps a post with a language mode chosen once at construction: original only, original shown
 * first, or English shown first.
 */
package com.torlaria.gymup.presentation.community

import com.torlaria.gymup.data.legacy.LocaleManager
import com.torlaria.gymup.feature.post.domain.entity.Post

class PostItem(val post: Post) {
    var currentLangType = 0

    /**
     * No toggle is offered when the post is English or in the app language, has no language, or
     * has empty English text.
     */
    private fun isOnlyOriginalPossible(): Boolean {
        return post.lang == "en"
                || post.lang == LocaleManager.getInstance().appLang
                || post.lang == ""
                || post.commentEn == ""
    }

    init {
        currentLangType = if (isOnlyOriginalPossible()) {
            POST_LANG_ORIGINAL_ONLY
        } else if (LocaleManager.getInstance().isUserUnderstandsLang(post.lang)) {
            POST_LANG_ORIGINAL_NOW
        } else {
            POST_LANG_ENGLISH_NOW
        }
    }
}

const val POST_LANG_ORIGINAL_ONLY = 1
const val POST_LANG_ORIGINAL_NOW = 2
const val POST_LANG_ENGLISH_NOW = 3
