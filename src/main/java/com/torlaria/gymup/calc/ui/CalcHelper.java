package com.torlaria.gymup.calc.ui;

public class CalcHelper {
    public static final int MAX_HUMAN_PULSE = 220;
    
    /**
     * @return  计算最大力量。
     */
    public static float get1PM_Brzycki(float weight, float reps) {
        // Example: 100 kg × 10 reps = 100 / 0.7498 ≈ 133.4. The divisor reaches zero near 37 reps
        // and turns negative beyond it.
        return (weight / (1.0278F - reps * 0.0278F) );
    }
    public static float get1PM_Epley(float weight, float reps) {
        // Example: 100 kg × 10 reps = 100 + 33 = 133.
        return (weight + weight * reps * (float)(0.033) );
    }
    public static float get1PM_Lander(float weight, float reps) {
        // The divisor reaches zero near 37.9 reps.
        return weight / (1.013F - reps * 0.0267123F);
    }
    
    /**
     * 活动热量计算器
     * 
     * @param weight 体重, kg
     * @param bpm    心跳, bit/min
     * @param mins   时间, min
     * @return burned kcal
     */
    public static float getBurnedCalories(float weight, float bpm, float mins) {
    	float x = weight * 0.014F * mins; // 中间变量
    	// Negative below about 58.3 bpm (7 / 0.12). Example: 70 kg, 30 min, 141.7 bpm ≈ 294 kcal.
    	return x * (bpm * 0.12F - 7.0F);
    }
    
    /**
     * 由上面的公式反推平均心率
     * 
     * @param weight 体重, kg 
     * @param kcal   热量, kcal
     * @param mins   时间, min
     * @return bpm, bit/min
     */
    public static float getAvgPulse(float weight, float kcal, float mins) {
    	float x = weight * 0.014F * mins; // 中间变量
    	// Example: 70 kg, 30 min, 294 kcal gives (10 + 7) / 0.12 ≈ 141.7 bpm. Zero weight or
    	// minutes gives Infinity or NaN.
    	return (( kcal / x ) + 7.0F)/(0.12F);
    }
}
