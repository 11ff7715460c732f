/*
 * Base for list entities, with an id defaulting to -1 and a mutable selection flag.
 */
package com.torlaria.gymup.common.domain

abstract class MyEntity {
    var id: Long = -1
    var selected: Boolean = false
}
