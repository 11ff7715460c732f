/*
 * Holds shared constants for the animation delay and the minimum thumbnail side.
 */
package com.torlaria.gymup.core.config

const val ANIMATION_DELAY = 250L
const val THUMBNAIL_MIN_SIDE = 200
