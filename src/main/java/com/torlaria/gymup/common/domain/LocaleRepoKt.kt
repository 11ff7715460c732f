/*
 * Holds a shared language code constant, exposed to Java as LocaleRepoKt.
 */
@file:JvmName("LocaleRepoKt")

package com.torlaria.gymup.common.domain

const val LANGUAGE_ENGLISH = "en"
