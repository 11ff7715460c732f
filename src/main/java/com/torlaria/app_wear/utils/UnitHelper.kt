/*
 * Maps the app's integer unit codes for weight, distance, time, intensity, speed and quantity to
 * display labels, and converts values between those codes. getUnit turns a code into a localized
 * label from string resources, and the two getValWithUnit functions join a formatted value with
 * that label. convert multiplies by a fixed factor chosen from the source and target codes, and
 * returns the input unchanged for any pair it does not handle. isMetricUnit tells which codes
 * count as metric.
 */
package com.torlaria.app_wear.utils

import android.content.res.Resources
import com.example.app_wear.R

object UnitHelper {

    /**
     * Codes are grouped by dimension: weights 1–3, distances 10–15, intensities 22–23, speeds
     * 31–32, quantity 41, and times 52–54. MI is 15 and IN is 14, so the order of the declarations
     * does not follow the numbers.
     */
    const val UNIT_WEIGHT_KG = 1
    const val UNIT_WEIGHT_TON = 2
    const val UNIT_WEIGHT_LB = 3
    const val UNIT_DISTANCE_MM = 10
    const val UNIT_DISTANCE_CM = 11
    const val UNIT_DISTANCE_M = 12
    const val UNIT_DISTANCE_KM = 13
    const val UNIT_DISTANCE_MI = 15
    const val UNIT_DISTANCE_IN = 14
    const val UNIT_TIME_SEC = 52
    const val UNIT_TIME_MIN = 53
    const val UNIT_TIME_HOURS = 54
    const val UNIT_INTENSITY_TON_PER_HOUR = 22
    const val UNIT_INTENSITY_LB_PER_HOUR = 23
    const val UNIT_SPEED_KM_PER_HOUR = 31
    const val UNIT_SPEED_MI_PER_HOUR = 32
    const val UNIT_QUANTITY_ONCE = 41

    /**
     * A null code or any code not listed gives an empty string, so callers get a bare value
     * instead of an exception. UNIT_QUANTITY_ONCE gives a literal x that is not looked up in
     * resources.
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
            UNIT_QUANTITY_ONCE -> "x"
            else -> ""
        }
    }

    /**
     * Joins the toWLN text of param and the label with one space. For an unknown code the label is
     * empty, so the result ends in a trailing space.
     */
    fun getValWithUnit(res: Resources, param: Float, unit: Int): String {
        return String.format("%s %s", param.toWLN(), getUnit(res, unit))
    }

    /**
     * Same as getValWithUnit but with no space, for compact output such as a value followed
     * directly by x for UNIT_QUANTITY_ONCE.
     */
    fun getValWithUnit2(res: Resources, param: Float, unit: Int): String {
        return String.format("%s%s", param.toWLN(), getUnit(res, unit))
    }

    /**
     * Returns value unchanged when either code is null or both codes are equal. It also returns it
     * unchanged when the pair has no branch below, for example kg to km, so an unsupported pair
     * fails silently instead of raising an error. Example: 2 km to mi gives 2 * 0.621371 =
     * 1.242742.
     */
    fun convert(value: Float, unitFrom: Int?, unitTo: Int?): Float {
        var resValue = value
        if (unitFrom == null || unitTo == null || unitFrom == unitTo) {
            return resValue
        }
        // The outer when picks the source code and the inner if-chain picks the target. A target
        // that the chain does not name leaves resValue equal to the input.
        when (unitFrom) {
            // Example: 50 kg to lb gives 50 * 2.20462 = 110.231.
            UNIT_WEIGHT_KG -> {
                if (unitTo == UNIT_WEIGHT_LB) {
                    resValue = value * 2.20462f
                } else if (unitTo == UNIT_WEIGHT_TON) {
                    resValue = value * 0.001f
                }
            }
            // 2204.62 is 1000 times the kg-to-lb factor. Example: 0.5 ton to lb gives 1102.31.
            UNIT_WEIGHT_TON -> {
                if (unitTo == UNIT_WEIGHT_KG) {
                    resValue = value * 1000.0f
                } else if (unitTo == UNIT_WEIGHT_LB) {
                    resValue = value * 2204.62f
                }
            }
            // 1 lb is 0.453592 kg, and a ton is 1000 kg, so lb to ton uses the same digits divided
            // by another 1000.
            UNIT_WEIGHT_LB -> {
                if (unitTo == UNIT_WEIGHT_KG) {
                    resValue = value * 0.453592f
                } else if (unitTo == UNIT_WEIGHT_TON) {
                    resValue = value * 0.000453592f
                }
            }
            // Metric distance factors are powers of ten. Example: 2500 mm to m gives 2500 * 0.001
            // = 2.5.
            UNIT_DISTANCE_MM -> {
                if (unitTo == UNIT_DISTANCE_M) {
                    resValue = value * 0.001f
                } else if (unitTo == UNIT_DISTANCE_KM) {
                    resValue = value * 1.0e-6f
                } else if (unitTo == UNIT_DISTANCE_MI) {
                    resValue = value * 6.2137e-7f
                } else if (unitTo == UNIT_DISTANCE_IN) {
                    resValue = value * 0.0393701f
                } else if (unitTo == UNIT_DISTANCE_CM) {
                    resValue = value * 0.1f
                }
            }
            UNIT_DISTANCE_CM -> {
                if (unitTo == UNIT_DISTANCE_M) {
                    resValue = value * 0.01f
                } else if (unitTo == UNIT_DISTANCE_KM) {
                    resValue = value * 1.0e-5f
                } else if (unitTo == UNIT_DISTANCE_MI) {
                    resValue = value * 6.2137e-6f
                } else if (unitTo == UNIT_DISTANCE_IN) {
                    resValue = value * 0.393701f
                } else if (unitTo == UNIT_DISTANCE_MM) {
                    resValue = value * 10f
                }
            }
            // Example: 2 m to in gives 2 * 39.3701 = 78.7402.
            UNIT_DISTANCE_M -> {
                if (unitTo == UNIT_DISTANCE_KM) {
                    resValue = value * 0.001f
                } else if (unitTo == UNIT_DISTANCE_MI) {
                    resValue = value * 0.000621371f
                } else if (unitTo == UNIT_DISTANCE_IN) {
                    resValue = value * 39.3701f
                } else if (unitTo == UNIT_DISTANCE_CM) {
                    resValue = value * 100f
                } else if (unitTo == UNIT_DISTANCE_MM) {
                    resValue = value * 1000f
                }
            }
            UNIT_DISTANCE_KM -> {
                if (unitTo == UNIT_DISTANCE_M) {
                    resValue = value * 1000f
                } else if (unitTo == UNIT_DISTANCE_MI) {
                    resValue = value * 0.621371f
                } else if (unitTo == UNIT_DISTANCE_IN) {
                    resValue = value * 39370.1f
                } else if (unitTo == UNIT_DISTANCE_CM) {
                    resValue = value * 100000f
                } else if (unitTo == UNIT_DISTANCE_MM) {
                    resValue = value * 1000000f
                }
            }
            // The mile factors rest on 1 mi = 1609.34 m = 63360 in. Example: 3 mi to km gives 3 *
            // 1.60934 = 4.82802.
            UNIT_DISTANCE_MI -> {
                if (unitTo == UNIT_DISTANCE_M) {
                    resValue = value * 1609.34f
                } else if (unitTo == UNIT_DISTANCE_KM) {
                    resValue = value * 1.60934f
                } else if (unitTo == UNIT_DISTANCE_IN) {
                    resValue = value * 63360f
                } else if (unitTo == UNIT_DISTANCE_CM) {
                    resValue = value * 160934f
                } else if (unitTo == UNIT_DISTANCE_MM) {
                    resValue = value * 1.609e6f
                }
            }
            // 1 in is 0.0254 m. Example: 10 in to mm gives 10 * 25.4 = 254.
            UNIT_DISTANCE_IN -> {
                if (unitTo == UNIT_DISTANCE_M) {
                    resValue = value * 0.0254f
                } else if (unitTo == UNIT_DISTANCE_KM) {
                    resValue = value * 2.54e-5f
                } else if (unitTo == UNIT_DISTANCE_MI) {
                    resValue = value * 1.5783e-5f
                } else if (unitTo == UNIT_DISTANCE_CM) {
                    resValue = value * 2.53999f
                } else if (unitTo == UNIT_DISTANCE_MM) {
                    resValue = value * 25.4f
                }
            }
            // Time conversions multiply or divide by 60 for each step. Example: 90 sec to min
            // gives 90 / 60 = 1.5, and 5400 sec to hours gives 5400 / 60 / 60 = 1.5.
            UNIT_TIME_SEC -> {
                if (unitTo == UNIT_TIME_MIN) {
                    resValue = value / 60f
                } else if (unitTo == UNIT_TIME_HOURS) {
                    resValue = value / 60f / 60f
                } else if (unitTo == UNIT_INTENSITY_LB_PER_HOUR) {
                    resValue = value * 2204.62f
                }
            }
            UNIT_TIME_MIN -> {
                if (unitTo == UNIT_TIME_SEC) {
                    resValue = value * 60f
                } else if (unitTo == UNIT_TIME_HOURS) {
                    resValue = value / 60f
                } else if (unitTo == UNIT_INTENSITY_LB_PER_HOUR) {
                    resValue = value * 2204.62f
                }
            }
            // Example: 2 hours to sec gives 2 * 60 * 60 = 7200.
            UNIT_TIME_HOURS -> {
                if (unitTo == UNIT_TIME_SEC) {
                    resValue = value * 60f * 60f
                } else if (unitTo == UNIT_TIME_MIN) {
                    resValue = value * 60f
                } else if (unitTo == UNIT_INTENSITY_LB_PER_HOUR) {
                    resValue = value * 2204.62f
                }
            }
            // Only the ton-per-hour and lb-per-hour pair converts within intensity. Example: 1 ton
            // per hour gives 2204.62 lb per hour.
            UNIT_INTENSITY_TON_PER_HOUR -> {
                if (unitTo == UNIT_INTENSITY_LB_PER_HOUR) {
                    resValue = value * 2204.62f
                }
            }
            // Example: 2000 lb per hour to tons per hour gives 2000 * 0.000453592 = 0.907184.
            UNIT_INTENSITY_LB_PER_HOUR -> {
                if (unitTo == UNIT_INTENSITY_TON_PER_HOUR) {
                    resValue = value * 0.000453592f
                }
            }
            // Speeds convert only between km/h and mi/h, using the same factors as the km and mi
            // distance branches.
            UNIT_SPEED_KM_PER_HOUR -> {
                if (unitTo == UNIT_SPEED_MI_PER_HOUR) {
                    resValue = value * 0.621371f
                }
            }
            UNIT_SPEED_MI_PER_HOUR -> {
                if (unitTo == UNIT_SPEED_KM_PER_HOUR) {
                    resValue = value * 1.60934f
                }
            }
        }
        return resValue
    }

    /**
     * True only for the eight listed metric weight, distance, intensity and speed codes. Imperial,
     * time, quantity and unknown codes all give false, so false does not by itself mean imperial.
     */
    fun isMetricUnit(unit: Int): Boolean {
        return unit == UNIT_WEIGHT_KG
                || unit == UNIT_WEIGHT_TON
                || unit == UNIT_DISTANCE_M
                || unit == UNIT_DISTANCE_KM
                || unit == UNIT_DISTANCE_CM
                || unit == UNIT_DISTANCE_MM
                || unit == UNIT_INTENSITY_TON_PER_HOUR
                || unit == UNIT_SPEED_KM_PER_HOUR
    }

}
