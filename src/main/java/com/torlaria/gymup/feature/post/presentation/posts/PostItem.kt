package com.torlaria.gymup.feature.post.presentation.posts

import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.feature.post.domain.entity.Post
import org.koin.java.KoinJavaComponent.inject

const val POST_LANG_ORIGINAL_ONLY = 1 // is used only original post language
const val POST_LANG_ORIGINAL_NOW = 2 // is used post original language which is translatable to English (need to change to English)
const val POST_LANG_ENGLISH_NOW = 3 // is used English (need to change to original)

/**
 * POJO class for presentation layer (see domain layer for data implementation)
 */
class PostItem(
        val post: Post
) {
    private val localeManager by inject<LocaleManager>(LocaleManager::class.java)

    // which post language type is used now?
    var currentLangType = if (isOnlyOriginalPossible()) {
        POST_LANG_ORIGINAL_ONLY
    } else if (localeManager.isUserUnderstandsLang(post.lang ?: "en")){
        POST_LANG_ORIGINAL_NOW
    } else {
        POST_LANG_ENGLISH_NOW
    }

    // if post is in English or if user lang is post lang or missing translation
    private fun isOnlyOriginalPossible() =
            post.lang == "en" || post.lang == localeManager.langApplied
                    || post.lang == "" || post.commentEn == ""
}
