package com.torlaria.gymup.presentation.tools.calcs;

public class CalcHelper {

    // Человеческий макс. пульс
    public static final int MAX_HUMAN_PULSE = 220;

    /**
     * 1 повторный максимум (1ПМ) для пауэрлифтинга > 6 повт. (формула Эпли)
     */
    public static float get1PM_Epley(float kg, float reps) {
        // Example: 100 kg for 10 reps gives 100 + 10 * 100 * 0.033 = 133 kg.
        return kg + reps * kg * 0.033f;
    }

    /**
     * 1 повторный максимум (1ПМ) для пауэрлифтинга < 6 повт. (формула Бжицки)
     */
    public static float get1PM_Brzycki(float kg, float reps) {
        // Example: 100 kg for 10 reps gives 100 / 0.7498 ≈ 133.4 kg. The divisor reaches zero near
        // 37 reps, and the result turns negative after that.
        return kg / (1.0278f - 0.0278f * reps);
    }

    /**
     * 1 повторный максимум (1ПМ) (формула Лэндера)
     */
    public static float get1PM_Lander(float kg, float reps) {
        // The divisor reaches zero near 37.9 reps.
        return kg / (1.0130f - 0.0267123f * reps);
    }

    /**
     * Вычисление средней частоты сердечного ритма (ЧСС).
     *
     * @param age          возраст, лет
     * @param burnCalories расход калорий, ккал
     * @param doingTime    время действия, мин
     * @return ЧСС (уд./мин)
     */
    public static float getAvgPulse(float age, float burnCalories, float doingTime) {
        // This is getBurnedCalories solved for pulse. A zero age or time divides by zero and gives
        // an infinite float.
        return ((burnCalories / (0.014f * age * doingTime)) + 7) / 0.12f;
    }

    /**
     * Вычисление сожженных калорий (ккал)
     *
     * @param age     возраст, лет
     * @param pulse   средний пульс, уд/мин
     * @param minutes продолжительность упражнения,в минутах
     * @return burned kalories ( ккал)
     */
    public static float getBurnedCalories(float age, float pulse, float minutes) {
        // Example: age 30, pulse 150, 60 minutes gives 0.014 * 30 * 60 * 11 = 277.2 kcal. A pulse
        // under about 58.3 gives a negative result.
        return 0.014f * age * minutes * (0.12f * pulse - 7);
    }
}
