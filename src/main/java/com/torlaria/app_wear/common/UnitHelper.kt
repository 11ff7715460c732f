/*
 * Maps integer unit codes to localized unit labels, formats a number with its label, converts a
 * value between two unit codes and tells metric codes apart. The codes are plain Int constants
 * grouped by kind, and getUnit and convert both switch on the raw Int without knowing the group.
 * getValUnit and getValUnit2 format the number with toWLN and append the label from getUnit, so
 * any code getUnit does not list yields an empty label. convert holds no state and checks a fixed
 * list of from/to pairs in order, returning the first matching product or quotient; a pair it does
 * not list, such as two codes of different kinds, passes the value through unchanged.
 */
package com.torlaria.app_wear.common

import android.content.Context
import com.example.app_wear.R
import com.torlaria.app_wear.utils.toWLN

// Единая точка работы с единицами измерения
object UnitHelper {
    // ========== Distance ==========
    const val UNIT_DISTANCE_MM = 10
    const val UNIT_DISTANCE_CM = 11
    const val UNIT_DISTANCE_M = 12
    const val UNIT_DISTANCE_KM = 13
    const val UNIT_DISTANCE_IN = 14
    const val UNIT_DISTANCE_MI = 15

    // ========== Speed ==========
    const val UNIT_SPEED_KM_PER_HOUR = 31
    const val UNIT_SPEED_MI_PER_HOUR = 32

    // ========== Time ==========
    const val UNIT_TIME_SEC = 52
    const val UNIT_TIME_MIN = 53
    const val UNIT_TIME_HOURS = 54

    // ========== Weight ==========
    const val UNIT_WEIGHT_KG = 1
    /**
     * A stored 0 or any other value outside these constants gets an empty label from getUnit and
     * no conversion from convert.
     */
    const val UNIT_WEIGHT_TON = 2
    const val UNIT_WEIGHT_LB = 3

    // ========== Weight per Time (Intensity) ==========
    const val UNIT_INTENSITY_TON_PER_HOUR = 22
    const val UNIT_INTENSITY_LB_PER_HOUR = 23

    // ========== Quantity ==========
    const val UNIT_QUANTITY_ONCE = 41

    /**
     * Resolves a code to its string resource through the given Context; null and every unlisted
     * code, including -1, fall to the else branch and give an empty string, while the quantity
     * code gives a fixed "x" that is not taken from resources.
     */
    @JvmStatic
    fun getUnit(context: Context, unit: Int?): String {
        return when (unit) {
            UNIT_WEIGHT_KG -> context.getString(R.string.unit_kg_msg)
            UNIT_WEIGHT_TON -> context.getString(R.string.unit_ton_msg)
            UNIT_WEIGHT_LB -> context.getString(R.string.unit_lb_msg)

            UNIT_DISTANCE_M -> context.getString(R.string.unit_m_msg)
            UNIT_DISTANCE_KM -> context.getString(R.string.unit_km_msg)
            UNIT_DISTANCE_MI -> context.getString(R.string.unit_mi_msg)
            UNIT_DISTANCE_IN -> context.getString(R.string.unit_in_msg)
            UNIT_DISTANCE_CM -> context.getString(R.string.unit_cm_msg)
            UNIT_DISTANCE_MM -> context.getString(R.string.unit_mm_msg)

            UNIT_TIME_SEC -> context.getString(R.string.unit_sec_msg)
            UNIT_TIME_MIN -> context.getString(R.string.unit_min_msg)
            UNIT_TIME_HOURS -> context.getString(R.string.unit_hour_msg)

            UNIT_INTENSITY_TON_PER_HOUR -> context.getString(R.string.unit_tonsPerHour_msg)
            UNIT_INTENSITY_LB_PER_HOUR -> context.getString(R.string.unit_lbsPerHour_msg)

            UNIT_SPEED_KM_PER_HOUR -> context.getString(R.string.unit_kmPerHour_msg)
            UNIT_SPEED_MI_PER_HOUR -> context.getString(R.string.unit_miPerHour_msg)

            UNIT_QUANTITY_ONCE -> "x"
            else -> ""
        }
    }

    /**
     * Joins the toWLN text and the label with one space; with an unknown code the label is empty,
     * so the result ends in a bare trailing space.
     */
    @JvmStatic
    fun getValUnit(context: Context, value: Float, unit: Int): String {
        //"10 кг"
        val res = value.toWLN()
        return String.format("%s %s", res, getUnit(context, unit))
    }

    /**
     * Same as getValUnit but with no separator, so with an unknown code only the toWLN text
     * remains.
     */
    @JvmStatic
    fun getValUnit2(context: Context, value: Float, unit: Int): String {
        // "10кг"
        val res = value.toWLN()
        return String.format("%s%s", res, getUnit(context, unit))
    }

    // ============================================================
    // Конвертация единиц
    // ============================================================

    @JvmStatic
    fun convert(value: Float, unitFrom: Int, unitTo: Int): Float {
        // -1 — единица не задана
        if (unitFrom == -1 || unitTo == -1 || unitFrom == unitTo) {
            // Equal codes and the -1 marker on either side return the input untouched before any
            // pair is tested.
            return value
        }

        // Масса: КГ -> ЛБС
        if (unitFrom == UNIT_WEIGHT_KG && unitTo == UNIT_WEIGHT_LB) {
            // Each branch below handles one ordered pair with a fixed factor, and only the first
            // matching pair applies; all six ordered pairs of the three weight codes are listed,
            // e.g. convert(5f, KG, LB) returns 5 × 2.20462 = 11.0231.
            return value * 2.20462f
        }
        // Масса: КГ -> ТОННЫ
        if (unitFrom == UNIT_WEIGHT_KG && unitTo == UNIT_WEIGHT_TON) {
            return value * 0.001f
        }
        // Масса: ЛБС -> КГ
        if (unitFrom == UNIT_WEIGHT_LB && unitTo == UNIT_WEIGHT_KG) {
            return value * 0.453592f
        }
        // Масса: ЛБС -> ТОННЫ
        if (unitFrom == UNIT_WEIGHT_LB && unitTo == UNIT_WEIGHT_TON) {
            return value * 0.000453592f
        }
        // Масса: ТОННЫ -> КГ
        if (unitFrom == UNIT_WEIGHT_TON && unitTo == UNIT_WEIGHT_KG) {
            return value * 1000f
        }
        // Масса: ТОННЫ -> ЛБС
        if (unitFrom == UNIT_WEIGHT_TON && unitTo == UNIT_WEIGHT_LB) {
            return value * 2204.62f
        }

        // Расстояние: КМ -> М
        if (unitFrom == UNIT_DISTANCE_KM && unitTo == UNIT_DISTANCE_M) {
            // Distance covers every ordered pair of the six distance codes, 30 branches in all;
            // e.g. convert(5f, KM, MI) = 5 × 0.621371 ≈ 3.1069.
            return value * 1000f
        }
        // Расстояние: КМ -> МИЛЯ
        if (unitFrom == UNIT_DISTANCE_KM && unitTo == UNIT_DISTANCE_MI) {
            return value * 0.621371f
        }
        // Расстояние: КМ -> ДЮЙМ
        if (unitFrom == UNIT_DISTANCE_KM && unitTo == UNIT_DISTANCE_IN) {
            return value * 39370.1f
        }
        // Расстояние: КМ -> СМ
        if (unitFrom == UNIT_DISTANCE_KM && unitTo == UNIT_DISTANCE_CM) {
            return value * 100000f
        }
        // Расстояние: КМ -> ММ
        if (unitFrom == UNIT_DISTANCE_KM && unitTo == UNIT_DISTANCE_MM) {
            return value * 1000000f
        }
        // Расстояние: М -> КМ
        if (unitFrom == UNIT_DISTANCE_M && unitTo == UNIT_DISTANCE_KM) {
            return value * 0.001f
        }
        // Расстояние: М -> МИЛЯ
        if (unitFrom == UNIT_DISTANCE_M && unitTo == UNIT_DISTANCE_MI) {
            return value * 0.000621371f
        }
        // Расстояние: М -> ДЮЙМ
        if (unitFrom == UNIT_DISTANCE_M && unitTo == UNIT_DISTANCE_IN) {
            return value * 39.3701f
        }
        // Расстояние: М -> СМ
        if (unitFrom == UNIT_DISTANCE_M && unitTo == UNIT_DISTANCE_CM) {
            return value * 100f
        }
        // Расстояние: М -> ММ
        if (unitFrom == UNIT_DISTANCE_M && unitTo == UNIT_DISTANCE_MM) {
            return value * 1000f
        }
        // Расстояние: МИЛЯ -> М
        if (unitFrom == UNIT_DISTANCE_MI && unitTo == UNIT_DISTANCE_M) {
            // Mile-based factors start from 1 mi = 1609.34 m, e.g. 3 mi → 3 × 1609.34 = 4828.02 m.
            return value * 1609.34f
        }
        // Расстояние: МИЛЯ -> КМ
        if (unitFrom == UNIT_DISTANCE_MI && unitTo == UNIT_DISTANCE_KM) {
            return value * 1.60934f
        }
        // Расстояние: МИЛЯ -> ДЮЙМ
        if (unitFrom == UNIT_DISTANCE_MI && unitTo == UNIT_DISTANCE_IN) {
            return value * 63360f
        }
        // Расстояние: МИЛЯ -> СМ
        if (unitFrom == UNIT_DISTANCE_MI && unitTo == UNIT_DISTANCE_CM) {
            return value * 160934f
        }
        // Расстояние: МИЛЯ -> ММ
        if (unitFrom == UNIT_DISTANCE_MI && unitTo == UNIT_DISTANCE_MM) {
            return value * 1609000f
        }
        // Расстояние: ДЮЙМ -> М
        if (unitFrom == UNIT_DISTANCE_IN && unitTo == UNIT_DISTANCE_M) {
            return value * 0.0254f
        }
        // Расстояние: ДЮЙМ -> КМ
        if (unitFrom == UNIT_DISTANCE_IN && unitTo == UNIT_DISTANCE_KM) {
            return value * 0.0000254f
        }
        // Расстояние: ДЮЙМ -> МИЛЯ
        if (unitFrom == UNIT_DISTANCE_IN && unitTo == UNIT_DISTANCE_MI) {
            return value * 0.0000157830f
        }
        // Расстояние: ДЮЙМ -> СМ
        if (unitFrom == UNIT_DISTANCE_IN && unitTo == UNIT_DISTANCE_CM) {
            return value * 2.53999f
        }
        // Расстояние: ДЮЙМ -> ММ
        if (unitFrom == UNIT_DISTANCE_IN && unitTo == UNIT_DISTANCE_MM) {
            return value * 25.4f
        }
        // Расстояние: СМ -> М
        if (unitFrom == UNIT_DISTANCE_CM && unitTo == UNIT_DISTANCE_M) {
            return value * 0.01f
        }
        // Расстояние: СМ -> КМ
        if (unitFrom == UNIT_DISTANCE_CM && unitTo == UNIT_DISTANCE_KM) {
            return value * 0.00001f
        }
        // Расстояние: СМ -> МИЛЯ
        if (unitFrom == UNIT_DISTANCE_CM && unitTo == UNIT_DISTANCE_MI) {
            return value * 0.00000621370f
        }
        // Расстояние: СМ -> ДЮЙМ
        if (unitFrom == UNIT_DISTANCE_CM && unitTo == UNIT_DISTANCE_IN) {
            return value * 0.393701f
        }
        // Расстояние: СМ -> ММ
        if (unitFrom == UNIT_DISTANCE_CM && unitTo == UNIT_DISTANCE_MM) {
            return value * 10f
        }
        // Расстояние: ММ -> М
        if (unitFrom == UNIT_DISTANCE_MM && unitTo == UNIT_DISTANCE_M) {
            return value * 0.001f
        }
        // Расстояние: ММ -> КМ
        if (unitFrom == UNIT_DISTANCE_MM && unitTo == UNIT_DISTANCE_KM) {
            return value * 0.000001f
        }
        // Расстояние: ММ -> МИЛЯ
        if (unitFrom == UNIT_DISTANCE_MM && unitTo == UNIT_DISTANCE_MI) {
            return value * 0.00000062137f
        }
        // Расстояние: ММ -> ДЮЙМ
        if (unitFrom == UNIT_DISTANCE_MM && unitTo == UNIT_DISTANCE_IN) {
            return value * 0.0393701f
        }
        // Расстояние: ММ -> СМ
        if (unitFrom == UNIT_DISTANCE_MM && unitTo == UNIT_DISTANCE_CM) {
            return value * 0.1f
        }

        // Время: СЕК -> МИН
        if (unitFrom == UNIT_TIME_SEC && unitTo == UNIT_TIME_MIN) {
            // Time conversions divide or multiply by 60 per step, so moving two steps applies it
            // twice: 7200 s to hours is 7200 / 60 / 60 = 2.
            return value / 60f
        }
        // Время: СЕК -> ЧАС
        if (unitFrom == UNIT_TIME_SEC && unitTo == UNIT_TIME_HOURS) {
            return value / 60f / 60f
        }

        // Время: МИН -> СЕК
        if (unitFrom == UNIT_TIME_MIN && unitTo == UNIT_TIME_SEC) {
            return value * 60f
        }
        // Время: МИН -> ЧАС
        if (unitFrom == UNIT_TIME_MIN && unitTo == UNIT_TIME_HOURS) {
            return value / 60f
        }

        // Время: ЧАС -> СЕК
        if (unitFrom == UNIT_TIME_HOURS && unitTo == UNIT_TIME_SEC) {
            return value * 60f * 60f
        }
        // Время: ЧАС -> МИН
        if (unitFrom == UNIT_TIME_HOURS && unitTo == UNIT_TIME_MIN) {
            return value * 60f
        }

        // Интенсивность: Т/Ч -> ЛБС/Ч (единицы времени пересчитываются так же)
        if ((unitFrom == UNIT_INTENSITY_TON_PER_HOUR || unitFrom == UNIT_TIME_SEC ||
                    unitFrom == UNIT_TIME_MIN || unitFrom == UNIT_TIME_HOURS) &&
            unitTo == UNIT_INTENSITY_LB_PER_HOUR
        ) {
            return value * 2204.62f
        }
        // Per-hour intensity reuses the lb-to-ton weight factor because the hour part is the same
        // on both sides, e.g. 2000 lb/h × 0.000453592 ≈ 0.907 t/h.
        if (unitFrom == UNIT_INTENSITY_LB_PER_HOUR && unitTo == UNIT_INTENSITY_TON_PER_HOUR) {
            return value * 0.000453592f
        }

        // Скорость: КМ -> МИЛЯ
        if (unitFrom == UNIT_SPEED_KM_PER_HOUR && unitTo == UNIT_SPEED_MI_PER_HOUR) {
            // Speed only swaps km/h and mi/h; the hour part cancels, so the distance factor is
            // used as is: 60 km/h × 0.621371 ≈ 37.28 mi/h.
            return value * 0.621371f
        }
        // Скорость: МИЛЯ -> КМ
        if (unitFrom == UNIT_SPEED_MI_PER_HOUR && unitTo == UNIT_SPEED_KM_PER_HOUR) {
            return value * 1.60934f
        }

        // Что конвертации небыло - верко значение
        return value
    }

    // ============================================================
    // Проверки
    // ============================================================

    @JvmStatic
    fun isMetricUnit(unit: Int): Boolean {
        // True for the two metric weight codes, the four metric distance codes, ton per hour and
        // km per hour; inch, mile, lb-based, time, quantity and unknown codes all give false,
        // since only these eight values are checked.
        return unit == UNIT_WEIGHT_KG || unit == UNIT_WEIGHT_TON ||
                unit == UNIT_DISTANCE_MM || unit == UNIT_DISTANCE_CM ||
                unit == UNIT_DISTANCE_M || unit == UNIT_DISTANCE_KM ||
                unit == UNIT_INTENSITY_TON_PER_HOUR || unit == UNIT_SPEED_KM_PER_HOUR
    }
}
