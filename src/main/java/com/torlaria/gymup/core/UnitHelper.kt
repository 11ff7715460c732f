/*
 * Maps integer unit codes to localized labels, formats values with those labels, and converts
 * values between units of the same kind. The integer constants are the shared vocabulary: getUnit,
 * convert and isMetricUnit all dispatch on them. The two formatting helpers combine getUnit with
 * the Float extension toWLN. Conversion uses a fixed multiplier for each source/target pair rather
 * than routing through a base unit, so only pairs written out in convert change the value. The
 * object holds no state, so its methods can be called in any order.
 */
package com.torlaria.gymup.core

import android.content.res.Resources
import com.torlaria.gymup.R

/**
 * Единицы измерения и конвертация между метрической и имперской системами.
 */
object UnitHelper {
    /**
     * Codes are grouped by kind into separate numeric ranges: weight 1–3, distance 10–15,
     * intensity 22–23, speed 31–32, quantity 41 and time 52–54. Every branch in this object
     * matches on these exact values, so changing one changes which label, factor and metric flag
     * that unit gets.
     */
    const val UNIT_WEIGHT_KG = 1
    const val UNIT_WEIGHT_TON = 2
    const val UNIT_WEIGHT_LB = 3
    const val UNIT_DISTANCE_MM = 10
    const val UNIT_DISTANCE_CM = 11
    const val UNIT_DISTANCE_M = 12
    const val UNIT_DISTANCE_KM = 13
    const val UNIT_DISTANCE_IN = 14
    const val UNIT_DISTANCE_MI = 15
    const val UNIT_INTENSITY_TON_PER_HOUR = 22
    const val UNIT_INTENSITY_LB_PER_HOUR = 23
    const val UNIT_SPEED_KM_PER_HOUR = 31
    const val UNIT_SPEED_MI_PER_HOUR = 32
    const val UNIT_TIME_SEC = 52
    const val UNIT_TIME_MIN = 53
    const val UNIT_TIME_HOURS = 54
    const val UNIT_QUANTITY_ONCE = 41

    /**
     * The quantity code gets the literal "x" rather than a string resource. Null or any code not
     * listed falls to an empty string, so an unknown unit gives a blank label and no exception.
     */
    fun getUnit(res: Resources, unit: Int?): String {
        return when (unit) {
            UNIT_QUANTITY_ONCE -> "x"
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

            else -> ""
        }
    }

    /**
     * Joins the toWLN form of the value and the unit label with one space. For an unknown unit the
     * label is empty, so the result ends in a trailing space.
     */
    fun getValWithUnit(res: Resources, param: Float, unit: Int): String {
        return java.lang.String.format(
            "%s %s", param.toWLN(), getUnit(res, unit)
        )
    }

    /**
     * Same as getValWithUnit but with no separator, so the quantity code gives the value followed
     * directly by "x".
     */
    fun getValWithUnit2(res: Resources, param: Float, unit: Int): String {
        return java.lang.String.format(
            "%s%s", param.toWLN(), getUnit(res, unit)
        )
    }

    /**
     * Converts [value] in [unitFrom] to [unitTo]
     */
    fun convert(value: Float, unitFrom: Int?, unitTo: Int?): Float {
        // A null code on either side, or identical codes, needs no factor, so the input comes back
        // unchanged.
        if (unitFrom == null || unitTo == null || unitFrom == unitTo) {
            return value
        }
        // Each branch below multiplies or divides this copy by one fixed factor. Any pair without
        // a branch, such as weight to distance or a source code not listed, leaves the input
        // unchanged. Example: 5 kg to lb gives 5 × 2.20462 ≈ 11.02.
        var result = value
        when (unitFrom) {
            UNIT_WEIGHT_KG -> {
                if (unitTo == UNIT_WEIGHT_TON) {
                    result *= 0.001f
                } else if (unitTo == UNIT_WEIGHT_LB) {
                    result *= 2.20462f
                }
            }

            // Pound factors mirror the kilogram ones: 0.453592 to kg, and the same value divided
            // by 1000 to tons, which pairs with the ton-to-lb factor of 2204.62 below.
            UNIT_WEIGHT_LB -> {
                if (unitTo == UNIT_WEIGHT_KG) {
                    result *= 0.453592f
                } else if (unitTo == UNIT_WEIGHT_TON) {
                    result *= 0.000453592f
                }
            }

            UNIT_WEIGHT_TON -> {
                if (unitTo == UNIT_WEIGHT_KG) {
                    result *= 1000f
                } else if (unitTo == UNIT_WEIGHT_LB) {
                    result *= 2204.62f
                }
            }

            // Every distance branch has a direct factor to each other distance code, so no chained
            // conversion is needed. For example, 2 m to cm is 2 × 100 = 200, and 1 in to cm is
            // 2.53999.
            UNIT_DISTANCE_MM -> {
                if (unitTo == UNIT_DISTANCE_M) {
                    result *= 0.001f
                } else if (unitTo == UNIT_DISTANCE_KM) {
                    result *= 0.000001f
                } else if (unitTo == UNIT_DISTANCE_MI) {
                    result *= 6.2137e-7f
                } else if (unitTo == UNIT_DISTANCE_IN) {
                    result *= 0.0393701f
                } else if (unitTo == UNIT_DISTANCE_CM) {
                    result *= 0.1f
                }
            }

            UNIT_DISTANCE_CM -> {
                if (unitTo == UNIT_DISTANCE_M) {
                    result *= 0.01f
                } else if (unitTo == UNIT_DISTANCE_KM) {
                    result *= 0.00001f
                } else if (unitTo == UNIT_DISTANCE_MI) {
                    result *= 6.2137e-6f
                } else if (unitTo == UNIT_DISTANCE_IN) {
                    result *= 0.393701f
                } else if (unitTo == UNIT_DISTANCE_MM) {
                    result *= 10f
                }
            }

            UNIT_DISTANCE_M -> {
                if (unitTo == UNIT_DISTANCE_KM) {
                    result *= 0.001f
                } else if (unitTo == UNIT_DISTANCE_MI) {
                    result *= 0.000621371f
                } else if (unitTo == UNIT_DISTANCE_IN) {
                    result *= 39.3701f
                } else if (unitTo == UNIT_DISTANCE_CM) {
                    result *= 100f
                } else if (unitTo == UNIT_DISTANCE_MM) {
                    result *= 1000f
                }
            }

            UNIT_DISTANCE_KM -> {
                if (unitTo == UNIT_DISTANCE_M) {
                    result *= 1000f
                } else if (unitTo == UNIT_DISTANCE_MI) {
                    result *= 0.621371f
                } else if (unitTo == UNIT_DISTANCE_IN) {
                    result *= 39370.1f
                } else if (unitTo == UNIT_DISTANCE_CM) {
                    result *= 100000f
                } else if (unitTo == UNIT_DISTANCE_MM) {
                    result *= 1000000f
                }
            }

            UNIT_DISTANCE_IN -> {
                if (unitTo == UNIT_DISTANCE_M) {
                    result *= 0.0254f
                } else if (unitTo == UNIT_DISTANCE_KM) {
                    result *= 0.0000254f
                } else if (unitTo == UNIT_DISTANCE_MI) {
                    result *= 1.5783e-5f
                } else if (unitTo == UNIT_DISTANCE_CM) {
                    result *= 2.53999f
                } else if (unitTo == UNIT_DISTANCE_MM) {
                    result *= 25.4f
                }
            }

            UNIT_DISTANCE_MI -> {
                if (unitTo == UNIT_DISTANCE_M) {
                    result *= 1609.34f
                } else if (unitTo == UNIT_DISTANCE_KM) {
                    result *= 1.60934f
                } else if (unitTo == UNIT_DISTANCE_IN) {
                    result *= 63360f
                } else if (unitTo == UNIT_DISTANCE_CM) {
                    result *= 160934f
                } else if (unitTo == UNIT_DISTANCE_MM) {
                    result *= 1609000f
                }
            }

            // Time steps in factors of 60. For example, 90 seconds to minutes gives 1.5, and 7200
            // seconds to hours divides twice: 7200 / 60 / 60 = 2.
            UNIT_TIME_SEC -> {
                if (unitTo == UNIT_TIME_MIN) {
                    result /= 60f
                } else if (unitTo == UNIT_TIME_HOURS) {
                    result /= 60f
                    result /= 60f
                }
            }

            UNIT_TIME_MIN -> {
                if (unitTo == UNIT_TIME_SEC) {
                    result *= 60f
                } else if (unitTo == UNIT_TIME_HOURS) {
                    result /= 60f
                }
            }

            UNIT_TIME_HOURS -> {
                if (unitTo == UNIT_TIME_SEC) {
                    result *= 60f
                    result *= 60f
                } else if (unitTo == UNIT_TIME_MIN) {
                    result *= 60f
                }
            }

            // Intensity and speed each have only two units, so each branch has a single target,
            // and any other target falls through unchanged. Example: 10 km/h to mi/h gives
            // 6.21371.
            UNIT_INTENSITY_TON_PER_HOUR -> {
                if (unitTo == UNIT_INTENSITY_LB_PER_HOUR) {
                    result *= 2204.62f
                }
            }

            UNIT_INTENSITY_LB_PER_HOUR -> {
                if (unitTo == UNIT_INTENSITY_TON_PER_HOUR) {
                    result *= 0.000453592f
                }
            }

            UNIT_SPEED_KM_PER_HOUR -> {
                if (unitTo == UNIT_SPEED_MI_PER_HOUR) {
                    result *= 0.621371f
                }
            }

            UNIT_SPEED_MI_PER_HOUR -> {
                if (unitTo == UNIT_SPEED_KM_PER_HOUR) {
                    result *= 1.60934f
                }
            }
        }
        return result
    }

    /**
     * Determines whether [unit] belongs to the metric system
     *
     * @return true - metric, false - otherwise
     */
    fun isMetricUnit(unit: Int) =
        unit == UNIT_WEIGHT_KG || unit == UNIT_WEIGHT_TON ||
                unit == UNIT_DISTANCE_M || unit == UNIT_DISTANCE_CM || unit == UNIT_DISTANCE_MM || unit == UNIT_DISTANCE_KM ||
                unit == UNIT_SPEED_KM_PER_HOUR ||
                unit == UNIT_INTENSITY_TON_PER_HOUR
}
