/*
 * Tests that a fact opened through the repository is the only entry on the facts screen, shown as
 * the group with its question.
 */
package com.torlaria.gymup.feature.fact

import android.widget.ExpandableListView
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.fact.domain.FactRepo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent.get

class FactsJobsTest : AppTest() {

    @Test
    fun factOpenedByAWorkoutIsListed() {
        val activity = launchMain().get()
        // The !! fails the test if getNewFact gives no fact for this argument.
        val fact = get<FactRepo>(FactRepo::class.java).getNewFact(7)!!
        activity.navController.navigate(R.id.factsFragment)
        idle()
        val list = activity.findViewById<ExpandableListView>(R.id.elv_items)
        assertEquals(1, list.expandableListAdapter.groupCount)
        // Groups are maps, and the question is stored under the "groupName" key.
        assertEquals(mapOf("groupName" to fact.question), list.expandableListAdapter.getGroup(0))
    }
}
