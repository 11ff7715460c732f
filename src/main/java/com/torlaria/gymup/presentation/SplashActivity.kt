/*
 * Decides on launch whether to open the intro or the main screen, then closes itself without
 * animation. The intro flag comes from PrefManager; when the intro is pending but a pro version is
 * installed, the flag is saved and the intro skipped.
 */
package com.torlaria.gymup.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutReminderManager
import com.torlaria.gymup.feature.education.presentation.IntroActivity
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var showIntro = !PrefManager.get().getBoolean("isIntroShown", false)
        if (showIntro) {
            // A pro install marks the intro as shown for good, so later launches take the else
            // branch instead.
            if (GymupApp.get().isProVersionInstalled())
 {
                PrefManager.get().save("isIntroShown", true)
                showIntro = false
            }
        } else {
            // Reminders are refreshed only on launches where the intro was already shown, not on
            // the launch that skips it for pro.
            WorkoutReminderManager.get().updateWorkoutReminderAsync()
        }

        startActivity(
            Intent(this, if (showIntro) IntroActivity::class.java else MainActivity::class.java)
        )
        // Passing 0, 0 turns off the transition animation, and finish removes the splash from the
        // back stack.
        overridePendingTransition(0, 0)
        finish()
    }

    companion object {
        @JvmStatic
        fun getIntent(context: Context?): Intent {
            return Intent(context, SplashActivity::class.java).apply {
                // NEW_TASK with CLEAR_TASK wipes the existing task, so the splash becomes its root
                // and the launch decision runs again.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        }
    }
}
