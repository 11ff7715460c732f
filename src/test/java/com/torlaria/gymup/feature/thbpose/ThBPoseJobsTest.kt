/*
 * Adds a user pose from the handbook list and checks it twice: in ThBPoseRepo, where it must be
 * the only user pose, and in the list, whose row count must grow by exactly one.
 */
package com.torlaria.gymup.feature.thbpose

import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.bparam.BodyAppTest
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent.get

class ThBPoseJobsTest : BodyAppTest() {

    @Test
    fun ownPoseIsAddedToHandbookAndListed() {
        val activity = launchMain().get()
        activity.navController.navigate(R.id.thBPosesFragment, bundleOf("selectionMode" to false))
        idle()
        // Read anew on every call, since the adapter's count changes after the list reloads.
        fun rows() = activity.findViewById<RecyclerView>(R.id.rv_items).adapter!!.itemCount
        val before = rows()
        activity.menu(R.id.mThBPoses_add)
        assertEquals(R.id.thBPoseInfoAeFragment, activity.destination())
        activity.findViewById<EditText>(R.id.et_name).setText("Side, arms up")
        activity.tapMainAction()
        assertEquals(R.id.thBPosesFragment, activity.destination())
        val own = get<ThBPoseRepo>(ThBPoseRepo::class.java).getUserThBPoses().single()
        assertEquals("Side, arms up", own.name)
        // The list may refresh after the repository write, so the count is polled first and then
        // asserted for a clear failure message.
        waitFor { rows() == before + 1 }
        assertEquals(before + 1, rows())
    }
}
