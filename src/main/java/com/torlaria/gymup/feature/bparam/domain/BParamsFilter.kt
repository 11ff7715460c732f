/*
 * Holds the filter for BParam lists: a datesType key choosing a date range, custom bounds in
 * milliseconds, and a groupBy key, with the string constants these keys are compared against.
 */
package com.torlaria.gymup.feature.bparam.domain

data class BParamsFilter(
    var datesType: String? = null,
    var customStartTime: Long? = null, // used when datesType is "custom" (msec)
    var customEndTime: Long? = null, // used when datesType is "custom" (msec)
    var groupBy: String? = GROUP_TYPE_DATE
) {

    companion object {
        /**
         * Keys for datesType. A null datesType means no range. "custom" has no constant and is
         * matched as a literal by the extension functions.
         */
        const val DATES_TYPE_7_DAYS = "last7d"
        const val DATES_TYPE_THIS_MONTH = "thisM"
        const val DATES_TYPE_30_DAYS = "last30d"
        const val DATES_TYPE_90_DAYS = "last90d"
        const val DATES_TYPE_LAST_MONTH = "lastM" // prev_month
        const val DATES_TYPE_THIS_YEAR = "thisY"
        const val DATES_TYPE_LAST_YEAR = "lastY" // prev_year

        /**
         * Keys for groupBy. Grouping by date is the default.
         */
        const val GROUP_TYPE_NONE = "none"
        const val GROUP_TYPE_DATE = "byDate"
        const val GROUP_TYPE_PARAM = "byParam"
    }
}
