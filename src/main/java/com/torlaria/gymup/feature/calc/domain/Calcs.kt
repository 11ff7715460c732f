package com.torlaria.gymup.feature.calc.domain

/**
 * The entry order matches the row positions mapped in CalcsFragment's click listener.
 */
enum class Calcs {
    CALC_REP_MAX,
    CALC_BODY_TYPE,
    CALC_IDEAL_PROPORTIONS,
    CALC_FAT_PERCENT, //Расчет процента жира в теле
    CALC_STEPS_AMOUNT, //Подсчет количества шагов
    CALC_OPTIMAL_PULSE,
    CALC_METABOLISM,
    CALC_BURNED_CALORIES
}
