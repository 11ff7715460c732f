/*
 * Handles a publish result: success shares the workout's link, error shows a toast, and both do
 * nothing once the fragment is no longer added.
 */
package com.torlaria.gymup.training.ui

import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.ActionListener

internal class ShareLinkListener(
    private val fragment: WorkoutResultsFragment
) : ActionListener {
    override fun onSuccess() {
        if (!fragment.isAdded) return
        fragment.shareLink(fragment.workout.linkForSharing)
    }

    override fun onError(error: String?) {
        if (!fragment.isAdded) return
        fragment.toast(R.string.error_cantPublish)
    }
}
