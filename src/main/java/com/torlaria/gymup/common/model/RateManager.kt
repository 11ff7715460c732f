/*
 * Decides when to ask the user to rate the app, and then asks in one of two ways.
 * startRatingFlowIfNecessary checks a stored last-suggestion time and a count of finished
 * workouts. Below API 21 it also checks whether the user already pressed rate, and a forced call
 * skips all of these checks. On API 21 and above it requests and launches the Play in-app review
 * flow, logging analytics at each step. Below that it shows its own dialog, which can open the
 * Play store page. Either way the suggestion time is saved at the end, which throttles the next
 * unforced call.
 */
package com.torlaria.gymup.common.model

import android.os.Build

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.ui.base.activity.My1Activity
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.training.model.WorkoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * 2 ways to rate:
 * - OS dialog;
 * - rate with redirect to Google Play.
 */
object RateManager {

    /**
     * On API >= 21 show OS rate dialog.
     *
     * @param act
     * @param place (will be used as analytics parameter)
     * @param force don't check "don't rate" periods
     */
    fun startRatingFlowIfNecessary(act: My1Activity, place: String?, force: Boolean) {
        if (!force) {
            val rateSuggestionTime = PrefManager.get().getLong("rateSuggestionTime", -1)
            // With no stored time the default of -1 makes the difference the whole current clock
            // value, so a first call passes this check. Example: a suggestion 1000 ms ago with
            // noRateDuration 5000 gives 1000 < 5000, so the method returns.
            if (System.currentTimeMillis() - rateSuggestionTime < ConfigManager.noRateDuration) {
                return  // too often
            }
            // Only the legacy dialog saves ratedInDialogTime, so this check is limited to the API
            // levels that use that dialog.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val ratedInDialogTime = PrefManager.get().getLong("ratedInDialogTime", -1)
                if (ratedInDialogTime > 0) {
                    return  // already rated
                }
            }
            if (WorkoutManager.getFinishedWorkoutsAmount() < ConfigManager.noRateBeforeWorkouts) {
                return
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tryToShowInAppReviewDialog(act, place)
        } else {
            showRateDialog(act, place)
        }
        // This is saved as soon as the prompt is started, not when it finishes, because the review
        // flow completes asynchronously and reports no rating. A request that later fails still
        // counts as a suggestion.
        PrefManager.get().save("rateSuggestionTime", System.currentTimeMillis())
    }

    private fun tryToShowInAppReviewDialog(act: My1Activity, place: String?) {
        val manager = ReviewManagerFactory.create(act)
        val request = manager.requestReviewFlow()
        // Both listeners run later, so act must still be usable when launchReviewFlow is called
        // inside this one.
        request.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                AnalyticManager.logEvent("rate_inAppReview_requestNotSuccess", place)
                return@addOnCompleteListener
            }
            AnalyticManager.logEvent("rate_inAppReview_requestSuccess", place)
            // We got the ReviewInfo object
            val startTime = System.currentTimeMillis()
            val reviewInfo = task.result
            val flow = manager.launchReviewFlow(act, reviewInfo)
            flow.addOnCompleteListener {
                if (!it.isSuccessful) {
                    AnalyticManager.logEvent("rate_inAppReview_flowNotSuccess", place)
                    return@addOnCompleteListener
                }
                AnalyticManager.logEvent("rate_inAppReview_flowSuccess", place)
                // The flow has finished. The API does not indicate whether the user
                // reviewed or not. Or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
                val duration = System.currentTimeMillis() - startTime
                // Elapsed time is the only signal available here, and the thresholds are
                // cumulative. Example: a 12 s flow logs dialogShown plus the 3s, 5s and 10s
                // events, but not the 30s or 60s events.
                if (duration > 1000) {
                    AnalyticManager.logEvent("rate_inAppReview_dialogShown", place)
                }
                if (duration > 3000) {
                    AnalyticManager.logEvent("rate_inAppReview_rated_3s", place)
                }
                if (duration > 5000) {
                    AnalyticManager.logEvent("rate_inAppReview_rated_5s", place)
                }
                if (duration > 10000) {
                    AnalyticManager.logEvent("rate_inAppReview_rated_10s", place)
                }
                if (duration > 30000) {
                    AnalyticManager.logEvent("rate_inAppReview_rated_30s", place)
                }
                if (duration > 60000) {
                    AnalyticManager.logEvent("rate_inAppReview_rated_60s", place)
                }
            }
        }
    }

    private fun showRateDialog(act: My1Activity, place: String?) {
        AnalyticManager.logEvent("rate_dialogShown", place)
        val rateDialog = MaterialAlertDialogBuilder(act)
            .setTitle(R.string.rate_rateSuggestion_title)
            .setMessage(R.string.rate_rateSuggestion_msg)
            .setNegativeButton(R.string.action_later) { _, _ ->
                AnalyticManager.logEvent("rate_later_clicked", place)
            }
            .setPositiveButton(R.string.rate_rate_action) { _, _ ->
                AnalyticManager.logEvent("rate_rateNow_clicked", place)
                // This is saved before the store is opened, so later unforced calls below API 21
                // stop at the already-rated check even if the store cannot be launched.
                PrefManager.get().save("ratedInDialogTime", System.currentTimeMillis())
                val markedIntent = IntentUtils.getGooglePlayIntent("com.torlaria.gymup")
                // The Play intent is started only when checkIntent accepts it; otherwise the click
                // only records the rated time.
                if (act.checkIntent(markedIntent))
                    act.startActivity(markedIntent)
            }
            .setOnCancelListener {
                AnalyticManager.logEvent("rate_dialog_cancelled", place)
            }
            .show()
        // getButton returns the button only after show(), which is why the color is set on the
        // shown dialog.
        rateDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
            ContextCompat.getColor(act, R.color.gray)
        )
    }
}
