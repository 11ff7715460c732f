package com.torlaria.gymup.rate.domain

import android.app.Activity

/**
 * The in-app review request of the old presentation generation (RateUiRepoImpl implements it).
 */
interface RateUiRepo {
    /**
     * Shows the store's review dialog from [activity] when it is time to (or always, with
     * [force]); [place] names the screen for the analytics events.
     */
    fun startRatingFlowIfNecessary(activity: Activity, place: String?, force: Boolean)
}
