/*
 * Holds the photo list filter: a period code with optional custom bounds, a grouping mode that
 * defaults to by-date, and an optional pose id.
 */
package com.torlaria.gymup.bphoto.domain

data class BPhotosFilter(
    var datesType: String? = null,
    var customStartTime: Long? = null,
    var customEndTime: Long? = null,
    var groupBy: String? = GROUP_TYPE_DATE,
    var thBPoseId: Long? = null
) {
    /**
     * These codes go into datesType and groupBy; the time helpers also accept "custom", which has
     * no constant here.
     */
    companion object {
        const val DATES_TYPE_7_DAYS = "last7d"
        const val DATES_TYPE_30_DAYS = "last30d"
        const val DATES_TYPE_90_DAYS = "last90d"
        const val DATES_TYPE_THIS_MONTH = "thisM"
        const val DATES_TYPE_LAST_MONTH = "lastM"
        const val DATES_TYPE_THIS_YEAR = "thisY"
        const val DATES_TYPE_LAST_YEAR = "lastY"
        const val GROUP_TYPE_NONE = "none"
        const val GROUP_TYPE_DATE = "byDate"
        const val GROUP_TYPE_POSE = "byPose"
    }
}
