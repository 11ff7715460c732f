/*
 * Declares two shared compile-time constants, a minimum thumbnail side and an animation delay.
 */
package com.torlaria.gymup.config.domain

const val THUMBNAIL_MIN_SIDE = 200
const val ANIMATION_DELAY = 250L
