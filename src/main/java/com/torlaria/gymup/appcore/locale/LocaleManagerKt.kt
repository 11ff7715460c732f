/*
 * Holds the ISO 639-1 language code for English.
 */
@file:JvmName("LocaleManagerKt")

package com.torlaria.gymup.appcore.locale

const val LANGUAGE_ENGLISH = "en"
