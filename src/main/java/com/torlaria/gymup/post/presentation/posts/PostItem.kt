/*
 * Wraps a Post with a mutable display-language state, chosen once at construction from the post's
 * language and the user's locale through the Koin-injected LocaleRepo.
 */
package com.torlaria.gymup.post.presentation.posts

import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.post.domain.entity.Post
import org.koin.java.KoinJavaComponent

class PostItem(
    val post: Post
) {
    private val localeRepo: LocaleRepo by KoinJavaComponent.inject(LocaleRepo::class.java)
    /**
     * Original-only is checked first; otherwise a null language is treated as English when asking
     * whether the user understands it, and English is shown if not.
     */
    var currentLangType = if (isOnlyOriginalPossible())
        POST_LANG_ORIGINAL_ONLY
    else if (localeRepo.isUserUnderstandsLang(post.lang ?: "en"))
        POST_LANG_ORIGINAL_NOW
    else
        POST_LANG_ENGLISH_NOW

    private fun isOnlyOriginalPossible() =
        post.lang == "en" || post.lang == localeRepo.langApplied
                || post.lang == "" || post.commentEn == ""  // for records without translations
}
