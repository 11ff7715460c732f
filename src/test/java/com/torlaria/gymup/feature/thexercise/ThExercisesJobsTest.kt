/*
 * Exercises the exercise handbook list against a seeded handbook of six exercises: adding own
 * exercises, grouping, filtering and the long-press action mode. Every test reaches the list
 * through openHandbook. It then switches to no grouping, so the adapter's currentList holds plain
 * ThExerciseItem rows that can be counted or mapped to ids. List updates arrive asynchronously, so
 * each check polls with waitFor, and repository state is read from ThExerciseRepo in Koin. The
 * free user's grouping limits are covered too: equipment grouping yields no groups, muscle
 * grouping does.
 */
package com.torlaria.gymup.feature.thexercise

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.ThExercisesFragment
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.ThExercisesFragmentDirections
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.Group
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.ThExerciseItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.widget.EditText
import com.torlaria.gymup.appcore.ui.dialog.Enter1ValueBottomFragment
import com.torlaria.gymup.feature.main.presentation.handbooks.HandbooksFragmentDirections
import org.robolectric.fakes.RoboMenuItem
import android.view.View
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.koin.java.KoinJavaComponent.get

class ThExercisesJobsTest : AppTest() {

    /**
     * Navigates to the handbooks screen and from there to the exercise list, then returns the
     * fragment now shown, cast to ThExercisesFragment.
     */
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
        // The menu handler is called directly with a RoboMenuItem carrying the add id.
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
        // Without grouping the list holds only item rows, so the new exercise is found by its name
        // and its isAddedByUser flag.
        shown.onMenuItemSelected(RoboMenuItem(R.id.menu_noGrouping))
        assertTrue(waitFor { adapter.currentList.any { it is ThExerciseItem && it.thExercise.bestName == "Farmer walk" && it.thExercise.isAddedByUser } })
    }

    @Test
    fun exerciseAddedFromASearchKeepsTheNameTypedForIt() {
        // the handbook's "add" on a search that found nothing opens the new exercise with the searched text as its name
        val activity = launchMain().get()
        openHandbook(activity)
        // The third argument carries the searched text, "Farmer", into the new exercise screen;
        // the name is then replaced with the full name before saving.
        activity.navController.navigate(ThExercisesFragmentDirections.actionThExercisesFragmentToThExerciseFragment(Long.MIN_VALUE, false, "Farmer"))
        idle()
        tap(activity.findViewById(R.id.tv_customName))
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<Enter1ValueBottomFragment>().single()
        dialog.requireView().findViewById<EditText>(R.id.et_value).setText("Farmer walk")
        tap(dialog.requireView().findViewById(R.id.iv_add))
        tap(activity.findViewById(R.id.bt_mainAction))
        val repo = get<ThExerciseRepo>(ThExerciseRepo::class.java)
        // Checks the repository directly, since this test does not wait for the list to return.
        assertTrue(waitFor { repo.getThExercises(null).any { it.isAddedByUser && it.customName == "Farmer walk" } })
    }

    @Test
    fun handbookListsExercisesAndGroupsThemByLevel() {
        val activity = launchMain().get()
        val fragment = openHandbook(activity)
        fragment.onMenuItemSelected(RoboMenuItem(R.id.menu_noGrouping))
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.rv_items).adapter as ListAdapter<*, *>
        // Six seeded exercises without grouping; grouping by level must then add three Group rows.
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
        // A never-true condition makes waitFor spend its whole wait, giving any late regrouping
        // time to arrive before the count is taken. Zero groups means the free user's choice was
        // not applied.
        waitFor { false }
        assertEquals(0, adapter.currentList.count { it is Group })

        // every muscle of the handbook gets a group, with or without exercises
        fragment.onMenuItemSelected(RoboMenuItem(R.id.menu_byMuscle))
        // Ten Group rows, one per handbook muscle, including muscles no exercise uses.
        assertTrue(waitFor { adapter.currentList.count { it is Group } == 10 })
    }

    /**
     * Ids of the exercise rows in list order, skipping Group rows.
     */
    private fun ListAdapter<*, *>.exerciseIds() = currentList.filterIsInstance<ThExerciseItem>().map { it.thExercise.id }

    @Test
    fun filterByEquipmentNarrowsTheList() {
        val activity = launchMain().get()
        val fragment = openHandbook(activity)
        fragment.onMenuItemSelected(RoboMenuItem(R.id.menu_noGrouping))
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.rv_items).adapter as ListAdapter<*, *>
        assertTrue(waitFor { adapter.exerciseIds().size == 6 })

        // The fab opens the filter screen; checking one chip and pressing the main action returns
        // to the list with the filter applied.
        tap(activity.findViewById(R.id.fab))
        assertEquals(R.id.thExercisesFilterFragment, activity.navController.currentDestination!!.id)
        val equipment = activity.findViewById<ChipGroup>(R.id.cg_equipment)
        (0 until equipment.childCount).map { equipment.getChildAt(it) as Chip }.single { it.text == "Body weight" }.isChecked = true
        tap(activity.findViewById(R.id.bt_mainAction))
        assertEquals(R.id.thExercisesFragment, activity.navController.currentDestination!!.id)
        val shown = (activity.shown as ThExercisesFragment).requireView().findViewById<RecyclerView>(R.id.rv_items).adapter as ListAdapter<*, *>
        // Only exercises 4 and 6 pass the body-weight filter; sorting makes the check independent
        // of list order.
        assertTrue(waitFor { shown.exerciseIds().sorted() == listOf(4L, 6L) })
    }

    @Test
    fun selectedExerciseIsMadeFavouriteColouredAndArchived() {
        val activity = launchMain().get()
        val fragment = openHandbook(activity)
        fragment.onMenuItemSelected(RoboMenuItem(R.id.menu_noGrouping))
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.rv_items)
        val adapter = rv.adapter as ListAdapter<*, *>
        assertTrue(waitFor { adapter.exerciseIds().size == 6 })
        val repo = get<ThExerciseRepo>(ThExerciseRepo::class.java)
        // Long-presses the row of the exercise with the given id. Its adapter position is looked
        // up by id, so the helper still works after rows move or vanish. The list is laid out
        // first, because findViewHolderForAdapterPosition returns null for rows that are not
        // bound.
        fun longPress(id: Long) {
            // a user's pause: the action bar ends the previous action mode once its hide animation is over
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
            rv.laidOut().findViewHolderForAdapterPosition(adapter.currentList.indexOfFirst { it is ThExerciseItem && it.thExercise.id == id })!!
                .itemView.performLongClick()
            idle()
        }

        // Exercise 3 is long-pressed again before every menu action, since each action ends the
        // action mode it was chosen from.
        longPress(3)
        activity.actionMode!!.menu.performIdentifierAction(R.id.menu_setColor, 0)
        idle()
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<PickColorFragment>().single()
        // Choosing blue in the picker stores a non-null color on exercise 3.
        tap(picker.dialog!!.findViewById<View>(R.id.acb_blue))
        assertTrue(waitFor { repo.getThExercise(3)!!.color != null })

        longPress(3)
        activity.actionMode!!.menu.performIdentifierAction(R.id.menu_addToFavorite, 0)
        assertTrue(waitFor { repo.getThExercise(3)!!.isFavorite })

        longPress(3)
        activity.actionMode!!.menu.performIdentifierAction(R.id.menu_addToArch, 0)
        // Archiving drops exercise 3 from the list, leaving five of six, and sets its archTime.
        // Exercise 4 staying non-favourite shows that the actions touched only the selected row.
        assertTrue(waitFor { 3L !in adapter.exerciseIds() && adapter.exerciseIds().size == 5 })
        assertNotNull(repo.getThExercise(3)!!.archTime)
        assertFalse(repo.getThExercise(4)!!.isFavorite)
    }
}
