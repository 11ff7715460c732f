/*
 * Shows the records in WorkoutManager.newRecords as a list and shares a record's link when the
 * user acts on one. A record without a link is published first, and its link is shared only if
 * publishing succeeds. Setup happens once in onActivityCreated, which may also start the rating
 * flow when the config flag is set.
 */
package com.torlaria.gymup.training.ui

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.RateManager
import com.torlaria.gymup.common.ui.base.fragment.MyListFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.training.model.RecordNew
import com.torlaria.gymup.training.model.WorkoutManager
import kotlinx.coroutines.launch

/**
 * Shows new records (PRs) and lets the user share them.
 */
class WExerciseNewRecordsFragment : MyListFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter gets the shared WorkoutManager.newRecords collection directly, so the list
        // shows whatever that collection holds when the fragment is created.
        val adapter = RecordNewAdapter(act, WorkoutManager.newRecords)
        adapter.setActionListener { rn: RecordNew ->
            val link = rn.currentRecord.linkForSharing
            if (link != null) {
                shareLink(link)
            } else {
                // Publish first to obtain a link, then share it
                lifecycleScope.launch {
                    // Runs inside a coroutine launched on lifecycleScope, so it stops when the
                    // fragment's lifecycle is destroyed. A true result is taken to mean the record
                    // now has a link, and the !! below throws if it is still null.
                    if (WorkoutManager.publishRecord(rn.currentRecord)) {
                        shareLink(rn.currentRecord.linkForSharing!!)
                    } else {
                        toast(R.string.error_cantPublish)
                    }
                }
            }
        }
        listAdapter = adapter

        // This runs on every onActivityCreated while the flag is set, each time with the
        // "newRecord" trigger.
        if (ConfigManager.rateAfterNewRecord) {
            RateManager.startRatingFlowIfNecessary(act, "newRecord", false)
        }
    }

    fun shareLink(link: String) {
        val sendMsgIntent = IntentUtils.getSendMsgIntent(link)
        // When checkIntent returns false, no chooser is started and the user sees nothing.
        if (act.checkIntent(sendMsgIntent)) {
            val chooserIntent = Intent.createChooser(
                sendMsgIntent, getString(R.string.action_shareLinkShort)
            )
            startActivity(chooserIntent)
        }
    }
}
