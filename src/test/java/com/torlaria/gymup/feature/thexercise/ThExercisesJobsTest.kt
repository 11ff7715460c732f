package com.torlaria.gymup.feature.thexercise

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.ThExercisesFragment
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.Group
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.ThExerciseItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.widget.EditText
import com.torlaria.gymup.appcore.ui.dialog.Enter1ValueBottomFragment
import com.torlaria.gymup.feature.main.presentation.handbooks.HandbooksFragmentDirections
import org.robolectric.fakes.RoboMenuItem

class ThExercisesJobsTest : AppTest() {

    private fun openHandbook(activity: com.torlaria.gymup.feature.main.presentation.activity.MainActivity): ThExercisesFragment {
        activity.navController.navigate(R.id.handbooksFragment)
        activity.navController.navigate(HandbooksFragmentDirections.actionHandbooksFragmentToThExercisesFragment(Long.MIN_VALUE, false))
        idle()
        return activity.shown as ThExercisesFragment
    }

    @Test
    fun ownExerciseIsAddedWithItsNameAndListed() {
        val activity = launchMain().get()
        val list = openHandbook(activity)
        list.onMenuItemSelected(RoboMenuItem(R.id.menu_add))
        assertTrue(waitFor { activity.navController.currentDestination!!.id == R.id.thExerciseFragment })
        tap(activity.findViewById(R.id.tv_customName))
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<Enter1ValueBottomFragment>().single()
        dialog.requireView().findViewById<EditText>(R.id.et_value).setText("Farmer walk")
        tap(dialog.requireView().findViewById(R.id.iv_add))
        tap(activity.findViewById(R.id.bt_mainAction))
        assertTrue(waitFor { activity.navController.currentDestination!!.id == R.id.thExercisesFragment })
        val shown = activity.shown as ThExercisesFragment
        val adapter = shown.requireView().findViewById<RecyclerView>(R.id.rv_items).adapter as ListAdapter<*, *>
        shown.onMenuItemSelected(RoboMenuItem(R.id.menu_noGrouping))
        assertTrue(waitFor { adapter.currentList.any { it is ThExerciseItem && it.thExercise.bestName == "Farmer walk" && it.thExercise.isAddedByUser } })
    }

    @Test
    fun handbookListsExercisesAndGroupsThemByLevel() {
        val activity = launchMain().get()
        val fragment = openHandbook(activity)
        fragment.onMenuItemSelected(RoboMenuItem(R.id.menu_noGrouping))
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.rv_items).adapter as ListAdapter<*, *>
        assertTrue(waitFor { adapter.currentList.count { it is ThExerciseItem } == 6 })

        fragment.onMenuItemSelected(RoboMenuItem(R.id.menu_byLevel))
        assertTrue(waitFor { adapter.currentList.count { it is Group } == 3 })
    }

    @Test
    fun freeUserCannotGroupByEquipmentButCanByMuscle() {
        val activity = launchMain().get()
        val fragment = openHandbook(activity)
        fragment.onMenuItemSelected(RoboMenuItem(R.id.menu_noGrouping))
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.rv_items).adapter as ListAdapter<*, *>
        assertTrue(waitFor { adapter.currentList.count { it is ThExerciseItem } == 6 })

        fragment.onMenuItemSelected(RoboMenuItem(R.id.menu_byEquipment))
        waitFor { false }
        assertEquals(0, adapter.currentList.count { it is Group })

        // every muscle of the handbook gets a group, with or without exercises
        fragment.onMenuItemSelected(RoboMenuItem(R.id.menu_byMuscle))
        assertTrue(waitFor { adapter.currentList.count { it is Group } == 10 })
    }
}
