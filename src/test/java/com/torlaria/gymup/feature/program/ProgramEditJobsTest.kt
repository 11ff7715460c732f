/*
 * Tests for editing a program added from the handbook. They edit its info and rename its second
 * day through the selection action bar. They reorder a day's exercises, combine them into a
 * superset, and open the muscle analysis as a free user. openProgram adds the handbook program,
 * saves it in the program field and opens its screen. Every test must call it before it uses that
 * field. Results are checked through the program, day and exercise repositories.
 */
package com.torlaria.gymup.feature.program

import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperAdapter
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.domain.usecase.AddThProgramToProgramsUseCase
import com.torlaria.gymup.feature.program.presentation.day.main.DayFragment
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.fakes.RoboMenuItem

/** Editing a program added from the handbook (day 1: two exercises and a superset; day 2: exercises 2 and 3). */
class ProgramEditJobsTest : AppTest() {
    private val programRepo get() = get<ProgramRepo>(ProgramRepo::class.java)
    private val dayRepo get() = get<DayRepo>(DayRepo::class.java)
    /**
     * Set only by openProgram.
     */
    private lateinit var program: Program

    private fun openProgram(): MainActivity {
        val activity = launchMain().get()
        get<AddThProgramToProgramsUseCase>(AddThProgramToProgramsUseCase::class.java)
            .invoke(get<ThProgramRepo>(ThProgramRepo::class.java).getThProgramById(1)!!, System.currentTimeMillis())
        program = programRepo.getUserPrograms().single()
        activity.navController.navigate(R.id.programFragment, bundleOf("programId" to program.id, "selectionMode" to false))
        idle()
        return activity
    }

    private val MainActivity.destination get() = navController.currentDestination!!.id

    /**
     * The list is looked up inside the shown fragment's view, so the rows belong to the current
     * screen.
     */
    private fun MainActivity.list() = shown.requireView().findViewById<RecyclerView>(R.id.rv_items).laidOut()

    @Test
    fun programInfoAndADayAreEdited() {
        val activity = openProgram()
        tap(activity.findViewById(R.id.ll_infoArea))
        assertEquals(R.id.programInfoAeFragment, activity.destination)
        activity.findViewById<EditText>(R.id.et_name).setText("Full body")
        activity.findViewById<EditText>(R.id.et_shortDescription).setText("Twice a week")
        tap(activity.findViewById(R.id.bt_mainAction))
        assertEquals(R.id.programFragment, activity.destination)
        assertEquals("Twice a week", programRepo.getProgram(program.id)!!.description)
        assertTrue(activity.findViewById<TextView>(R.id.tv_name).text.contains("Full body"))

        // a long press selects the second day; the action bar's edit opens the day editor
        activity.list().findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        idle()
        activity.actionMode!!.menu.performIdentifierAction(R.id.menu_edit, 0)
        idle()
        assertEquals(R.id.dayInfoAeFragment, activity.destination)
        activity.findViewById<EditText>(R.id.et_name).setText("Back day")
        tap(activity.findViewById(R.id.bt_mainAction))
        assertEquals(R.id.programFragment, activity.destination)
        // drop(1) skips the first day, so the exact list shows that there are two days and only
        // the second was renamed.
        assertEquals(listOf("Back day"), dayRepo.getDays(program.id).drop(1).map { it.name })
    }

    @Test
    fun dayExercisesAreReorderedThenCombinedToSuperset() {
        val activity = openProgram()
        tapRow(activity.list(), 1)
        assertEquals(R.id.dayFragment, activity.destination)
        // Day 2 holds two exercises, the handbook exercises 2 and 3.
        val day = dayRepo.getDays(program.id)[1]
        waitFor { activity.list().adapter!!.itemCount == 2 }
        val rows = activity.list()
        // The result of waitFor above is not asserted, so this line is the check that both rows
        // are there.
        assertEquals(2, rows.adapter!!.itemCount)

        // dragging the second exercise above the first (what the touch helper tells the list)
        (rows.adapter as ItemTouchHelperAdapter).onItemMove(1, 0)
        // both rows selected, then combined from the action bar
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        idle()
        tapRow(rows, 1)
        // Both rows are selected: the long press on row 0, then the tap on row 1.
        activity.actionMode!!.menu.performIdentifierAction(R.id.menu_combineToSuperset, 0)
        idle()

        val repo = get<DExerciseRepo>(DExerciseRepo::class.java)
        val superset = repo.getRootExercises(day.id).single()
        assertTrue(superset.hasChild)
        // After onItemMove(1, 0) the day's order is 3, 2. Only one root exercise is left, and it
        // holds both children in that moved order, which shows the reorder was kept.
        assertEquals(listOf(3L, 2L), repo.getChildExercises(superset.id).map { it.thExerciseId })

        // the free app analyses the day's muscles from the front only, with the limit message
        (activity.shown as DayFragment).onMenuItemSelected(RoboMenuItem(R.id.om_day_analyze))
        idle()
        assertEquals(R.id.muscleAnalyzeFragment, activity.destination)
        // The free app shows the limit message on the analysis screen.
        assertTrue(activity.findViewById<TextView>(R.id.tv_freeLimitMsg).isShown)
    }
}
