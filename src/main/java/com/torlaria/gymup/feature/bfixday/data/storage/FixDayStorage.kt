/*
 * Row-level access for day entries: time-range reads and deletes filtered by user, an insert that
 * returns a row id, and comment texts with their counts.
 */
package com.torlaria.gymup.feature.bfixday.data.storage

import com.torlaria.gymup.feature.bfixday.data.storage.entity.FixDaySt
import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.user.domain.CurrentUser

internal interface FixDayStorage {

    fun getFixDays(start: Long, end: Long, user: CurrentUser?): List<FixDaySt>

    fun addFixDay(fixDay: FixDaySt): Long

    fun deleteFixDays(start: Long, end: Long, user: CurrentUser?)

    fun getComments(): List<CommentSt>
}
