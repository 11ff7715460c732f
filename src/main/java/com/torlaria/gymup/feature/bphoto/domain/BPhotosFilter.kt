package com.torlaria.gymup.feature.bphoto.domain

data class BPhotosFilter(
    /**
     * тип какой-нибудь предопределенный набор дат, DATES_TYPE_... или
     * "custom" - пользовательский,
     * null - всё (без ограничений)
     */
    var datesType: String? = null,
    var customStartTime: Long? = null,
    var customEndTime: Long? = null,

    /** GROUP_TYPE_NONE, GROUP_TYPE_DATE, GROUP_TYPE_POSE */
    var groupBy: String? = GROUP_TYPE_DATE,

    /** если not null, то фоточки относятся только к этой позе */
    var thBPoseId: Long? = null,
) {
    companion object {
        /**
         * Any non-null datesType other than these and "custom" makes both range functions fall
         * back to today, from 0:00 to 23:59:59.
         */
        const val DATES_TYPE_LAST_YEAR = "lastY"
        const val DATES_TYPE_THIS_YEAR = "thisY"
        const val DATES_TYPE_LAST_MONTH = "lastM"
        const val DATES_TYPE_THIS_MONTH = "thisM"
        const val DATES_TYPE_7_DAYS = "last7d"
        const val DATES_TYPE_30_DAYS = "last30d"
        const val DATES_TYPE_90_DAYS = "last90d"

        const val GROUP_TYPE_NONE = "none"
        const val GROUP_TYPE_DATE = "byDate"
        const val GROUP_TYPE_POSE = "byPose"
    }
}
