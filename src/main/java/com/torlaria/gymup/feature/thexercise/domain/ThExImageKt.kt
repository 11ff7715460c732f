/*
 * Reports GIF when getFileExtension of originSdPath returns ".gif"; a null path gives false.
 */
@file:JvmName("ThExImageKt")

package com.torlaria.gymup.feature.thexercise.domain

import com.torlaria.gymup.appcore.utils.getFileExtension

fun ThExImage.isGif() : Boolean {
    return originSdPath?.getFileExtension() == ".gif"
}
