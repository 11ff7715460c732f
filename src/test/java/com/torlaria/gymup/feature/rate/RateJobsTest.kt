/*
 * Checks both sides of the remote-config gate on the rating request. With noRateBeforeWorkouts set
 * to 1, the results of a finished workout store rateSuggestionTime in prefs; with no such setting,
 * nothing is stored. The stored time is the observable sign that the request ran.
 */
package com.torlaria.gymup.feature.rate

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.backend.BackendTest
import com.torlaria.gymup.feature.training.finishWorkout
import com.torlaria.gymup.feature.training.koin
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/** The rating request the results screen makes, as the remote config's rules allow it. */
class RateJobsTest : BackendTest() {

    @Test
    fun resultsOfAFinishedWorkoutAskForARating() {
        // remote config: ask once one workout is finished
        setting("gymup.config.noRateBeforeWorkouts", "1")
        finishWorkout("Legs day", "Front squat", "100", "5")
        // the request comes a second after the results open; it registers the suggestion and asks the store's review flow
        assertTrue(waitFor { koin<PrefProvider>().getLongOrNull("rateSuggestionTime") != null })
    }

    @Test
    fun noRatingIsAskedBeforeEnoughWorkouts() {
        finishWorkout("Legs day", "Front squat", "100", "5")
        // Two seconds of simulated main-looper time outlast the one-second delay, so a null
        // afterwards means no request was made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(koin<PrefProvider>().getLongOrNull("rateSuggestionTime"))
    }
}
