/*
 * Finishes a workout, then asks for its AI analysis from the results screen. The test waits until
 * the backend's answer is both stored on the workout and shown in tv_response.
 */
package com.torlaria.gymup.feature.ai

import android.widget.TextView
import androidx.core.view.isVisible
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.backend.BackendTest
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.finishWorkout
import com.torlaria.gymup.feature.training.koin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.Before
import android.provider.Settings

class AiJobsTest : BackendTest() {

    /** The phone's device id, set before the app starts (Robolectric's settings hold none; the app reads it at start). */
    @Before fun deviceId() = Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5f1c2a9e0b7d4e61").let { }

    @Test
    fun aJustFinishedWorkoutIsAnalysedByTheBackend() {
        val (activity, workout) = finishWorkout("Legs day", "Front squat", "100", "5")
        val view = activity.shown.requireView()
        assertTrue(view.findViewById<android.view.View>(R.id.ll_aiHelper).isVisible)
        tap(view.findViewById(R.id.bt_analyzeByAi))

        // Polls the repository until aiAnalysis is non-null. The assertion then requires the
        // answer to name the exercise that was logged.
        val answer = await("the analysis") { koin<WorkoutRepo>().getWorkout(workout.id)!!.aiAnalysis }
        assertTrue(answer, answer.contains("Front squat"))
        // The screen may update after the repository does, so the text is polled before the exact
        // comparison.
        assertTrue(waitFor { view.findViewById<TextView>(R.id.tv_response).text.toString() == answer })
        assertEquals(answer, view.findViewById<TextView>(R.id.tv_response).text.toString())
    }
}
