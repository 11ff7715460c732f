/*
 * Declares shared app constants and the contract for fetching remote configuration.
 */
package com.torlaria.gymup.appcore.config

const val THUMBNAIL_MIN_SIDE = 200
const val ANIMATION_DELAY = 250L

interface ConfigProvider {
    var config: ConfigParams

    fun fetch(onCompleted: (() -> Unit)?)
}
