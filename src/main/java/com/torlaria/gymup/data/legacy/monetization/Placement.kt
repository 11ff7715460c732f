package com.torlaria.gymup.data.legacy.monetization

import kotlin.random.Random

/**
 * A place in the app where an ad may be shown, with the probability (0..1, from the remote config)
 * that it is shown there.
 */
class Placement(val name: String, var prob: Double) {

    /**
     * Drawn anew on every read: true with the probability prob.
     */
    val isLucky: Boolean
        get() = Random.nextDouble() < prob
}
