package com.torlaria.gymup.feature.calc.domain

object CalcHelper {

    const val MAX_HUMAN_PULSE = 220

    /* Рассчитывает одноповторный максимум по формуле Бжицки */
    fun get1pmBrzycki(weight: Float, reps: Float): Float {
        // The denominator reaches zero near 37 reps (1.0278 / 0.0278), which gives Infinity.
        // Example: 100 kg × 10 reps gives 100 / 0.7498 ≈ 133.4.
        return weight / (1.0278F - 0.0278F * reps)
    }

    /* Рассчитывает одноповторный максимум по формуле Эпли */
    fun get1pmEpley(weight: Float, reps: Float): Float {
        return reps * weight * 0.033F + weight
    }

    /* Рассчитывает одноповторный максимум по формуле Ландера */
    fun get1pmLander(weight: Float, reps: Float): Float {
        // The denominator reaches zero near 38 reps (1.013 / 0.0267123).
        return weight / (1.013F - 0.0267123F * reps)
    }

    /**
     * Рассчитывает среднее значение пульса:
     *  ЧСС = (C3 / (m * 0.014 * T) + 7) / 0.12,
     *  где:
     *  C3 - затраченные калории,
     *  m - масса тела,
     *  T - длительность тренировки.
     */
    fun getAvgPulse(bodyWeight: Float, workoutCalories: Float, workoutDuration: Float): Float {
        return (workoutCalories / (bodyWeight * 0.014F * workoutDuration) + 7F) / 0.12F
    }

    /**
     * Рассчитывает калории для данного среднего пульса:
     * C3 = m * 0.014 * T * (0.12 * ЧСС - 7),
     * где:
     * C3 - затраченные калории,
     * m - масса тела,
     * T - длительность тренировки.
     */
    fun getBurnedCalories(bodyWeight: Float, workoutPulse: Float, workoutDuration: Float): Float {
        // This is the inverse of getAvgPulse. The result is negative when the pulse is below about
        // 58.3 (7 / 0.12).
        return bodyWeight * 0.014F * workoutDuration * (workoutPulse * 0.12F - 7F)
    }

}
