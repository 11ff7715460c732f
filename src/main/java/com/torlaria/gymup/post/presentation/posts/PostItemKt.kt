/*
 * Display-language states shared by PostItem.currentLangType and the toggle in PostsAdapter.
 */
@file:JvmName("PostItemKt")

package com.torlaria.gymup.post.presentation.posts

const val POST_LANG_ORIGINAL_ONLY = 1
const val POST_LANG_ORIGINAL_NOW = 2
const val POST_LANG_ENGLISH_NOW = 3
