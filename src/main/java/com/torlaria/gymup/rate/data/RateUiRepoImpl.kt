/*
 * Decides when to ask the user for a Google Play in-app review and logs each step of that flow as
 * analytics events. startRatingFlowIfNecessary is the entry point. Unless forced, it checks a
 * stored preference timestamp and the finished-workout count against config limits, then starts
 * the review request and saves the current time. tryToShowInAppReviewDialog chains the
 * asynchronous request and launch tasks. It logs the success or failure of each under the given
 * place segment, and uses how long the flow stayed open to guess whether the dialog was shown and
 * rated.
 */
package com.torlaria.gymup.rate.data

import android.app.Activity
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.rate.domain.RateUiRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.google.android.play.core.review.ReviewManagerFactory

class RateUiRepoImpl(
    private val workoutRepo: WorkoutRepo,
    private val configRepo: ConfigRepo,
    private val prefRepo: PrefRepo,
    private val analyticRepo: AnalyticRepo
) : RateUiRepo {

    /**
     * Runs asynchronously: the method returns at once, and all logging happens later in completion
     * listeners on the Play review tasks.
     */
    private fun tryToShowInAppReviewDialog(activity: Activity, place: String?) {
        val manager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                analyticRepo.logEvent(
                    eventName = "rate_inAppReview_requestSuccess",
                    segment = place
                )
            } else {
                analyticRepo.logEvent(
                    eventName = "rate_inAppReview_requestNotSuccess",
                    segment = place
                )
                return@addOnCompleteListener
            }
            // Taken before the launch so that showTime spans from launch until the flow task
            // completes.
            val startShowingTime = System.currentTimeMillis()
            val reviewInfo = task.result
            // A null result ends the chain silently, after the requestSuccess event has already
            // been logged.
            val flow = manager.launchReviewFlow(activity, reviewInfo ?: return@addOnCompleteListener)
            flow.addOnCompleteListener { flowTask ->
                if (!flowTask.isSuccessful) {
                    analyticRepo.logEvent(
                        eventName = "rate_inAppReview_flowNotSuccess",
                        segment = place
                    )
                } else {
                    analyticRepo.logEvent(
                        eventName = "rate_inAppReview_flowSuccess",
                        segment = place
                    )
                    val showTime = System.currentTimeMillis() - startShowingTime
                    // The thresholds are cumulative, not exclusive. A flow open for 4500 ms logs
                    // dialogShown and rated_3s, but not rated_5s or any later one.
                    if (showTime > 1000) {
                        analyticRepo.logEvent(
                            eventName = "rate_inAppReview_dialogShown",
                            segment = place
                        )
                    }
                    // user may manually close the dialog, but if more than 3 sec - consider it as a rate
                    if (showTime > 3000) {
                        analyticRepo.logEvent(
                            eventName = "rate_inAppReview_rated_3s",
                            segment = place
                        )
                    }
                    if (showTime > 5000) {
                        analyticRepo.logEvent(
                            eventName = "rate_inAppReview_rated_5s",
                            segment = place
                        )
                    }
                    if (showTime > 10000) {
                        analyticRepo.logEvent(
                            eventName = "rate_inAppReview_rated_10s",
                            segment = place
                        )
                    }
                    if (showTime > 30000) {
                        analyticRepo.logEvent(
                            eventName = "rate_inAppReview_rated_30s",
                            segment = place
                        )
                    }
                    if (showTime > 60000) {
                        analyticRepo.logEvent(
                            eventName = "rate_inAppReview_rated_60s",
                            segment = place
                        )
                    }
                }
            }
        }
    }

    override fun startRatingFlowIfNecessary(activity: Activity, place: String?, force: Boolean) {
        // force skips both checks. Otherwise, a recent suggestion or too few finished workouts
        // returns without any review attempt or timestamp update.
        if (!force) {
            val lastRateSuggestionTime = prefRepo.getLongOrNull("rateSuggestionTime")
            if (lastRateSuggestionTime.diffToNow() < configRepo.noRateDuration) return
            val finishedWorkoutsAmount = workoutRepo.getFinishedWorkoutsAmount()
            if (finishedWorkoutsAmount < configRepo.noRateBeforeWorkouts) return
        }

        tryToShowInAppReviewDialog(activity, place)
        // Saved right after the request starts, before the async result is known. A failed request
        // therefore still counts as a suggestion and delays the next one by noRateDuration.
        prefRepo.saveLong("rateSuggestionTime", System.currentTimeMillis())
    }
}
