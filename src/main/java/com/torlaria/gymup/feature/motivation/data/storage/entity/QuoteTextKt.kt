/*
 * Picks the translation for a language code and falls back to en; for example, "fr" or a null "de"
 * both give en.
 */
@file:JvmName("QuoteTextKt")

package com.torlaria.gymup.feature.motivation.data.storage.entity

fun QuoteText.getTextForLang(lang: String): String {
    return when (lang) {
        "ru" -> ru
        "en" -> en
        "de" -> de
        "es" -> es
        "pl" -> pl
        "uk" -> uk
        else -> null
    } ?: en
}
