/*
 * Decides when to ask the user to rate the app. Below Lollipop it shows a custom dialog; otherwise
 * it shows the Play in-app review flow. Each outcome is logged to FbManager, tagged with the
 * caller's place. The throttling state lives in PrefManager. rateSuggestionTime, saved after every
 * suggestion, holds off the next one for ConfigManager.noRateDuration. On old APIs,
 * ratedInDialogTime, saved when the user taps rate, stops further suggestions unless forced.
 * startRatingFlowIfNecessary is the only public entry point; the private methods only present and
 * log.
 */
package com.torlaria.gymup.data.legacy

import android.content.DialogInterface
import android.os.Build

import androidx.core.content.ContextCompat

import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager
import com.torlaria.gymup.presentation.base.activity.My1Activity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.gms.tasks.Task
import com.torlaria.gymup.common.model.PrefManager

object RateManager {
    fun startRatingFlowIfNecessary(act: My1Activity, place: String?, force: Boolean) {
        // force skips all three gates, but the suggestion time is still recorded at the end.
        if (!force) {
            // check that rateSuggestion has been shown
            val rateSuggestionTime =
                PrefManager.get().getLong("rateSuggestionTime", -1)
            // With no saved time, the default -1 makes the difference slightly larger than the
            // current epoch millis. For example, a suggestion made 2 days ago returns here
            // whenever noRateDuration is longer than 2 days.
            if (System.currentTimeMillis() - rateSuggestionTime < ConfigManager.noRateDuration) {
                return
            }

            // check that user rated at least
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Only the old-API dialog ever saves ratedInDialogTime, so the check is limited to
                // the same branch. Any positive value means the user already tapped rate.
                val ratedInDialogTime = PrefManager.get().getLong("ratedInDialogTime", -1)
                if (ratedInDialogTime > 0) return
            }

            // check by the number of workouts
            if (WorkoutManager.get().finishedWorkoutsAmount < ConfigManager.noRateBeforeWorkouts) return
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            showRateDialog(act, place)
        } else {
            // The review request completes asynchronously, so this returns before any review UI
            // appears.
            tryToShowInAppReviewDialog(act, place)
        }

        // remember that rate was suggested
        PrefManager.get().save("rateSuggestionTime", System.currentTimeMillis())
    }

    private fun tryToShowInAppReviewDialog(act: My1Activity, place: String?) {
        val manager = ReviewManagerFactory.create(act)

        val request = manager.requestReviewFlow()
        // Only a successful request carries the ReviewInfo that launchReviewFlow needs; a failure
        // just logs and stops.
        request.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                FbManager.logEventSegment("rate_inAppReview_requestNotSuccess", place)
                return@addOnCompleteListener
            }
            FbManager.logEventSegment("rate_inAppReview_requestSuccess", place)

            // We can get the ReviewInfo object
            val startTime = System.currentTimeMillis()
            val reviewInfo = task.result
            val flow = manager.launchReviewFlow(act, reviewInfo)
            flow.addOnCompleteListener { task1: Task<Void?> ->
                if (!task1.isSuccessful) {
                    FbManager.logEventSegment("rate_inAppReview_flowNotSuccess", place)
                    return@addOnCompleteListener
                }
                FbManager.logEventSegment("rate_inAppReview_flowSuccess", place)

                val totalTime = System.currentTimeMillis() - startTime

                // flow lasted longer than 1s - rating dialog is counted as shown
                if (totalTime > 1000) FbManager.logEventSegment("rate_inAppReview_dialogShown", place)

                // The thresholds are cumulative, not exclusive. A 12000 ms flow logs dialogShown,
                // rated_3s, rated_5s and rated_10s, but not rated_30s or rated_60s.
                if (totalTime > 3000) FbManager.logEventSegment("rate_inAppReview_rated_3s", place)

                if (totalTime > 5000) FbManager.logEventSegment("rate_inAppReview_rated_5s", place)

                if (totalTime > 10000) FbManager.logEventSegment("rate_inAppReview_rated_10s", place)

                if (totalTime > 30000) FbManager.logEventSegment("rate_inAppReview_rated_30s", place)

                if (totalTime > 60000) FbManager.logEventSegment("rate_inAppReview_rated_60s", place)
            }
        }
    }

    /**
     * This is the pre-Lollipop fallback: a plain dialog whose positive button opens the store page
     * for this package.
     */
    private fun showRateDialog(act: My1Activity, place: String?) {
        FbManager.logEventSegment("rate_dialogShown", place)
        val dialog = MaterialAlertDialogBuilder(act)
            .setTitle(R.string.rate_rateSuggestion_title)
            .setMessage(R.string.rate_rateSuggestion_msg)
            .setNegativeButton(
                R.string.action_later
            ) { dialog1: DialogInterface?, which: Int -> FbManager.logEventSegment("rate_later_clicked", place) }
            .setPositiveButton(R.string.rate_rate_action) { dialog1: DialogInterface?, which: Int ->
                FbManager.logEventSegment("rate_rateNow_clicked", place)
                val rateDialogTime = System.currentTimeMillis()
                // The time is stored before the store intent is checked, so tapping rate stops
                // later unforced suggestions on old APIs even when no handler exists.
                PrefManager.get().save("ratedInDialogTime", rateDialogTime)
                val intent = IntentUtils.getGooglePlayIntent("com.torlaria.gymup")
                // The Play intent is started only when act.checkIntent accepts it; otherwise the
                // tap just records the time.
                if (act.checkIntent(intent)) {
                    act.startActivity(intent)
                }
            }
            .setOnCancelListener { FbManager.logEventSegment("rate_dialog_cancelled", place) }.show()

        // set gray color to negative button
        val action2Color = ContextCompat.getColor(act, R.color.gray)
        // show() is called at the end of the builder chain first, because an AlertDialog's buttons
        // exist only once it has been shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(action2Color)
    }
}
