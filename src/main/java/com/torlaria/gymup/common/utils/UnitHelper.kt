/*
 * Maps integer unit codes to display labels and converts float values between units of the same
 * kind. The codes sit in numeric bands by kind: weight 1–3, distance 10–15, intensity 22–23, speed
 * 31–32, quantity 41 and time 52–54. getUnit turns a code into a string resource, and the
 * getValWithUnit variants join that label to toWLN's rendering of the number. convert picks a
 * fixed multiplier or divisor with nested when blocks and returns the input unchanged when a pair
 * is not listed. The object holds no state, so calls can happen in any order.
 */
package com.torlaria.gymup.common.utils

import android.content.res.Resources

import com.torlaria.gymup.common.R

object UnitHelper {
    /**
     * Weight codes; convert covers every ordered pair among these three.
     */
    const val UNIT_WEIGHT_KG = 1
    const val UNIT_WEIGHT_TON = 2
    const val UNIT_WEIGHT_LB = 3

    /**
     * Distance codes; convert covers every ordered pair among these six.
     */
    const val UNIT_DISTANCE_MM = 10
    const val UNIT_DISTANCE_CM = 11
    const val UNIT_DISTANCE_M = 12
    const val UNIT_DISTANCE_KM = 13
    const val UNIT_DISTANCE_IN = 14
    const val UNIT_DISTANCE_MI = 15

    /**
     * Time codes; convert covers every ordered pair among these three.
     */
    const val UNIT_TIME_SEC = 52
    const val UNIT_TIME_MIN = 53
    const val UNIT_TIME_HOURS = 54

    /**
     * Intensity codes; convert only maps these two onto each other.
     */
    const val UNIT_INTENSITY_TON_PER_HOUR = 22
    const val UNIT_INTENSITY_LB_PER_HOUR = 23  // "US" units

    /**
     * Speed codes; convert only maps these two onto each other.
     */
    const val UNIT_SPEED_KM_PER_HOUR = 31
    const val UNIT_SPEED_MI_PER_HOUR = 32

    /**
     * Quantity has a label but no conversions.
     */
    const val UNIT_QUANTITY_ONCE = 41

    /**
     * Null and unknown codes fall to the else branch and yield an empty string, not an exception,
     * so callers always get a String.
     */
    fun getUnit(res: Resources, unit: Int?): String {
        return when (unit) {
            UNIT_WEIGHT_KG -> res.getString(R.string.unit_kg_msg)
            UNIT_WEIGHT_TON -> res.getString(R.string.unit_ton_msg)
            UNIT_WEIGHT_LB -> res.getString(R.string.unit_lb_msg)

            UNIT_DISTANCE_M -> res.getString(R.string.unit_m_msg)
            UNIT_DISTANCE_KM -> res.getString(R.string.unit_km_msg)
            UNIT_DISTANCE_MI -> res.getString(R.string.unit_mi_msg)
            UNIT_DISTANCE_IN -> res.getString(R.string.unit_in_msg)
            UNIT_DISTANCE_CM -> res.getString(R.string.unit_cm_msg)
            UNIT_DISTANCE_MM -> res.getString(R.string.unit_mm_msg)

            UNIT_TIME_SEC -> res.getString(R.string.unit_sec_msg)
            UNIT_TIME_MIN -> res.getString(R.string.unit_min_msg)
            UNIT_TIME_HOURS -> res.getString(R.string.unit_hour_msg)

            UNIT_INTENSITY_TON_PER_HOUR -> res.getString(R.string.unit_tonsPerHour_msg)
            UNIT_INTENSITY_LB_PER_HOUR -> res.getString(R.string.unit_lbsPerHour_msg)

            UNIT_SPEED_KM_PER_HOUR -> res.getString(R.string.unit_kmPerHour_msg)
            UNIT_SPEED_MI_PER_HOUR -> res.getString(R.string.unit_miPerHour_msg)

            // This label is a literal, so getUnit(res, 41) returns "x" without reading any
            // resource.
            UNIT_QUANTITY_ONCE -> "x"

            else -> ""
        }
    }

    /**
     * Puts one space between number and label; with an unknown unit the label is empty and the
     * result ends in that space.
     */
    fun getValWithUnit(res: Resources, param: Float, unit: Int): String {
        return String.format(
            "%s %s",
            toWLN(param), getUnit(res, unit)
        )
    }

    /**
     * Joins number and label with no separator, which suits the "x" quantity label.
     */
    fun getValWithUnit2(res: Resources, param: Float, unit: Int): String {
        return String.format(
            "%s%s",
            toWLN(param), getUnit(res, unit)
        )
    }

    /**
     * @return converted [value]
     */
    fun convert(value: Float, unitFrom: Int?, unitTo: Int?): Float {
        // Null on either side or identical codes return the value untouched.
        if (unitFrom == null || unitTo == null || unitFrom == unitTo) return value  // nothing to convert to
        // Each source branch holds an inner when used as a statement; a matching target returns at
        // once, any other target falls through to the final return, so cross-kind requests such as
        // kg to km leave the value as it was.
        when (unitFrom) {
            UNIT_WEIGHT_KG ->
                when (unitTo) {
                    // For example, 5 kg becomes 5 × 2.20462 = 11.0231 lb.
                    UNIT_WEIGHT_LB -> return value * 2.20462f
                    UNIT_WEIGHT_TON -> return value * 0.001f
                }

            UNIT_WEIGHT_TON ->
                when (unitTo) {
                    UNIT_WEIGHT_KG -> return value * 1000f
                    UNIT_WEIGHT_LB -> return value * 2204.62f
                }

            UNIT_WEIGHT_LB ->
                when (unitTo) {
                    UNIT_WEIGHT_KG -> return value * 0.453592f
                    UNIT_WEIGHT_TON -> return value * 0.000453592f
                }

            UNIT_DISTANCE_MM ->
                when (unitTo) {
                    // For example, 1500 mm becomes 1500 × 0.001 = 1.5 m.
                    UNIT_DISTANCE_M -> return value * 0.001f
                    UNIT_DISTANCE_KM -> return value * 0.000001f
                    UNIT_DISTANCE_MI -> return value * 0.00000062137f
                    UNIT_DISTANCE_IN -> return value * 0.0393701f
                    UNIT_DISTANCE_CM -> return value * 0.1f
                }

            UNIT_DISTANCE_CM ->
                when (unitTo) {
                    UNIT_DISTANCE_M -> return value * 0.01f
                    UNIT_DISTANCE_KM -> return value * 0.00001f
                    UNIT_DISTANCE_MI -> return value * 0.0000062137f
                    UNIT_DISTANCE_IN -> return value * 0.393701f
                    UNIT_DISTANCE_MM -> return value * 10f
                }

            UNIT_DISTANCE_M ->
                when (unitTo) {
                    UNIT_DISTANCE_KM -> return value * 0.001f
                    UNIT_DISTANCE_MI -> return value * 0.000621371f
                    UNIT_DISTANCE_IN -> return value * 39.3701f
                    UNIT_DISTANCE_CM -> return value * 100f
                    UNIT_DISTANCE_MM -> return value * 1000f
                }

            UNIT_DISTANCE_KM ->
                when (unitTo) {
                    UNIT_DISTANCE_M -> return value * 1000f
                    UNIT_DISTANCE_MI -> return value * 0.621371f
                    UNIT_DISTANCE_IN -> return value * 39370.1f
                    UNIT_DISTANCE_CM -> return value * 100000f
                    UNIT_DISTANCE_MM -> return value * 1000000f
                }

            UNIT_DISTANCE_IN ->
                when (unitTo) {
                    UNIT_DISTANCE_M -> return value * 0.0254f
                    UNIT_DISTANCE_KM -> return value * 0.0000254f
                    UNIT_DISTANCE_MI -> return value * 0.000015783f
                    UNIT_DISTANCE_CM -> return value * 2.53999f
                    UNIT_DISTANCE_MM -> return value * 25.4f
                }

            UNIT_DISTANCE_MI ->
                when (unitTo) {
                    UNIT_DISTANCE_M -> return value * 1609.34f
                    UNIT_DISTANCE_KM -> return value * 1.60934f
                    UNIT_DISTANCE_IN -> return value * 63360.0f
                    UNIT_DISTANCE_CM -> return value * 160934f
                    UNIT_DISTANCE_MM -> return value * 1609000f
                }

            // Hours to seconds multiplies twice, so 2 h gives 2 × 60 × 60 = 7200 s.
            UNIT_TIME_HOURS ->
                when (unitTo) {
                    UNIT_TIME_MIN -> return value * 60f
                    UNIT_TIME_SEC -> return value * 60f * 60f
                }

            UNIT_TIME_MIN ->
                when (unitTo) {
                    UNIT_TIME_HOURS -> return value / 60f
                    UNIT_TIME_SEC -> return value * 60f
                }

            // Seconds divide down, so 90 s gives 90 / 60 = 1.5 min.
            UNIT_TIME_SEC ->
                when (unitTo) {
                    UNIT_TIME_HOURS -> return value / 60f / 60f
                    UNIT_TIME_MIN -> return value / 60f
                }

            // Only the mass part changes, so the factor matches the ton-to-lb weight factor.
            UNIT_INTENSITY_TON_PER_HOUR ->
                when (unitTo) {
                    UNIT_INTENSITY_LB_PER_HOUR -> return value * 2204.62f
                }

            UNIT_INTENSITY_LB_PER_HOUR ->
                when (unitTo) {
                    UNIT_INTENSITY_TON_PER_HOUR -> return value * 0.000453592f
                }

            // The hour part cancels, so these factors match km to mi and mi to km for distance.
            UNIT_SPEED_KM_PER_HOUR ->
                when (unitTo) {
                    UNIT_SPEED_MI_PER_HOUR -> return value * 0.621371f
                }

            UNIT_SPEED_MI_PER_HOUR ->
                when (unitTo) {
                    UNIT_SPEED_KM_PER_HOUR -> return value * 1.60934f
                }
        }

        // Reached for unlisted pairs, unknown codes and the quantity code.
        return value  // no conversion
    }

    /**
     * Only the eight listed codes return true; time, quantity, lb, in, mi, the lb-per-hour and
     * mi-per-hour codes, and unknown codes all return false.
     */
    fun isMetricUnit(unit: Int): Boolean {
        return when (unit) {
            UNIT_WEIGHT_KG,
            UNIT_WEIGHT_TON,
            UNIT_DISTANCE_KM,
            UNIT_DISTANCE_M,
            UNIT_DISTANCE_CM,
            UNIT_DISTANCE_MM,
            UNIT_INTENSITY_TON_PER_HOUR,
            UNIT_SPEED_KM_PER_HOUR -> true
            else -> false
        }
    }
}
