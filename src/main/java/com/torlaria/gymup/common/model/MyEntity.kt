package com.torlaria.gymup.common.model

abstract class MyEntity {
    @JvmField
    var selected = false  // used to mark item as selected
    @JvmField
    var _id = -1L
}
