package com.torlaria.gymup.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torlaria.gymup.feature.education.presentation.IntroActivity;
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity;

/**
 * Активити без контента. В зависимости от значения isIntroShown переходит на IntroActivity
 * (если пользователь не видел обучающий экран) либо на MainActivity
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "gymup-" + SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;
        // A missing isIntroShown preference counts as false, so a fresh install goes to
        // IntroActivity. Only a stored true goes straight to MainActivity.
        if (GymupApplication.getInstance().getBooleanPref("isIntroShown", false)) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, IntroActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(0, 0); // отключаем анимацию
        finish(); // закрываем splash из стека
    }
}
