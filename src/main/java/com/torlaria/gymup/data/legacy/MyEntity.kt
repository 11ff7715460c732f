package com.torlaria.gymup.data.legacy

// todo state, rename to LocalEntity
abstract class MyEntity {
    @JvmField
    var _id = -1L //id записи (из БД)
    @JvmField
    var selected: Boolean = false
}
