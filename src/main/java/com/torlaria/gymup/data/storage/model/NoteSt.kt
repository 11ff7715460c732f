/*
 * Mutable note row; addNote overwrites id with the inserted row id.
 */
package com.torlaria.gymup.data.storage.model

data class NoteSt(var id: Long = -1, var title: String?, var text: String?,
                  var orderNum: Long = -1, var addingTime: Long = -1,
                  var color: Int = -1
)
