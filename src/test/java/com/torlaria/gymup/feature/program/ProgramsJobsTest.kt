/*
 * Covers the programs list and its editors: making an own program, adding one from the handbook,
 * and the add sheet during rotation. It also adds a day and then an exercise found by search, and
 * pastes copied programs and exercises. openProgramsAndChooseWay opens the programs list through
 * the notebooks screen, taps the FAB for AddProgramBottomSheetFragment and clicks a row of its
 * list. The tests use row 1 for an own program and row 0 for the handbook. The other tests build
 * programs, days and exercises straight through repositories from Koin, and drive only the screen
 * or ClipboardManager under test.
 */
package com.torlaria.gymup.feature.program

import android.widget.EditText
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.presentation.program.addway.AddProgramBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.torlaria.gymup.feature.clipboard.domain.ClipboardManager
import com.torlaria.gymup.feature.program.presentation.programs.ProgramsFragment
import org.robolectric.fakes.RoboMenuItem
import com.torlaria.gymup.feature.main.presentation.notebooks.NotebooksFragmentDirections
import org.koin.java.KoinJavaComponent.get

class ProgramsJobsTest : AppTest() {
    /**
     * The getters resolve from Koin on each use, so they follow the container of the current test.
     */
    private val programRepo get() = get<ProgramRepo>(ProgramRepo::class.java)
    private val dayRepo get() = get<DayRepo>(DayRepo::class.java)

    private fun openProgramsAndChooseWay(position: Int) = launchMain().get().also { activity ->
        activity.navController.navigate(R.id.notebooksFragment)
        // notebooksFragment is opened first, so the programs list is reached through its generated
        // action.
        activity.navController.navigate(NotebooksFragmentDirections.actionNotebooksFragmentToProgramsFragment(Long.MIN_VALUE, false, false))
        idle()
        tap(activity.findViewById(R.id.fab))
        // single fails if the FAB opened no sheet or more than one.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<AddProgramBottomSheetFragment>().single()
        val list = sheet.requireView().findViewById<ListView>(R.id.lvItems)
        list.performItemClick(list, position, position.toLong())
        idle()
    }

    @Test
    fun makeOwnProgramFromTheList() {
        val activity = openProgramsAndChooseWay(1)
        assertEquals(R.id.programInfoAeFragment, activity.navController.currentDestination!!.id)
        activity.findViewById<EditText>(R.id.et_name).setText("Push pull")
        tap(activity.findViewById(R.id.bt_mainAction))
        assertEquals(R.id.programFragment, activity.navController.currentDestination!!.id)
        // The previous back stack entry is the list, so saving replaced the editor rather than
        // stacking the program on top of it.
        assertEquals(R.id.programsFragment, activity.navController.previousBackStackEntry!!.destination.id)  // the editor is gone
        assertEquals(listOf("Push pull"), programRepo.getUserPrograms().map { it.name })
    }

    @Test
    fun addProgramFromTheHandbook() {
        val activity = openProgramsAndChooseWay(0)
        assertEquals(R.id.thProgramsFragment, activity.navController.currentDestination!!.id)
        tapRow(activity.shown.requireView().findViewById<RecyclerView>(R.id.rv_items), 0)
        assertEquals(R.id.programsFragment, activity.navController.currentDestination!!.id)
        // Exactly one user program: the handbook row was copied once.
        val added = programRepo.getUserPrograms().single()
        // srcProgramManualId of 1 ties the copy to the program behind the first handbook row, and
        // its two days come along.
        assertEquals(1L, added.srcProgramManualId)
        assertEquals(2, dayRepo.getDays(added.id).size)
    }

    @Test
    fun anAddProgramSheetOpenWhileTheScreenRotatesClosesInsteadOfCrashing() {
        val main = launchMain()
        main.get().navController.navigate(R.id.notebooksFragment)
        main.get().navController.navigate(NotebooksFragmentDirections.actionNotebooksFragmentToProgramsFragment(Long.MIN_VALUE, false, false))
        idle()
        tap(main.get().findViewById(R.id.fab))
        assertTrue(main.get().supportFragmentManager.fragments.any { it is AddProgramBottomSheetFragment })

        // the rebuilt sheet has neither the activity nor the listener: it closes, and the list stays
        main.recreate()
        // As with the post dialog, the restored sheet must close itself and leave the programs
        // list on top.
        idle()
        assertTrue(main.get().supportFragmentManager.fragments.none { it is AddProgramBottomSheetFragment })
        assertEquals(R.id.programsFragment, main.get().navController.currentDestination!!.id)
    }

    @Test
    fun addDayToProgramThenExerciseToDay() {
        val activity = launchMain().get()
        val program = com.torlaria.gymup.feature.program.domain.entity.Program(
            Long.MIN_VALUE, null, null, "Split", null, null, null, null)
        // program.id is read after addProgram, both for the navigation argument and for the day
        // lookup.
        programRepo.addProgram(program)
        activity.navController.navigate(R.id.programFragment, bundleOf("programId" to program.id, "selectionMode" to false))
        idle()
        tap(activity.findViewById(R.id.fab))
        assertEquals(R.id.dayInfoAeFragment, activity.navController.currentDestination!!.id)
        activity.findViewById<EditText>(R.id.et_name).setText("Legs")
        tap(activity.findViewById(R.id.bt_mainAction))
        assertEquals(R.id.dayFragment, activity.navController.currentDestination!!.id)
        // After saving, the program sits under the day on the back stack, not the editor.
        assertEquals(R.id.programFragment, activity.navController.previousBackStackEntry!!.destination.id)  // the editor is gone
        val day = dayRepo.getDays(program.id).single()
        assertEquals("Legs", day.name)

        // the exercise editor opens the handbook to pick from; a search finds the squat
        tap(activity.findViewById(R.id.fab))
        assertEquals(R.id.thExercisesFragment, activity.navController.currentDestination!!.id)
        // setQuery with submit false only sets the text; waitFor below polls until the filtered
        // list holds a single exercise item.
        val search = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu
            .findItem(R.id.menu_search).actionView as androidx.appcompat.widget.SearchView
        search.setQuery("squat", false)
        val rv = activity.shown.requireView().findViewById<RecyclerView>(R.id.rv_items)
        val adapter = rv.adapter as androidx.recyclerview.widget.ListAdapter<*, *>
        // The list mixes exercise items with other kinds, so only ThExerciseItem entries are
        // counted, and exactly one must match.
        assertTrue(waitFor { adapter.currentList.count { it is com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.ThExerciseItem } == 1 })
        val pos = adapter.currentList.indexOfFirst { it is com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.ThExerciseItem }
        tapRow(rv, pos)
        assertEquals(R.id.exerciseInfoAeFragment, activity.navController.currentDestination!!.id)
        tap(activity.findViewById(R.id.bt_mainAction))
        assertEquals(R.id.dayFragment, activity.navController.currentDestination!!.id)
        // The chosen exercise is stored as the day's only top-level exercise, with thExerciseId 2.
        assertEquals(listOf(2L), get<DExerciseRepo>(DExerciseRepo::class.java).getRootExercises(day.id).map { it.thExerciseId })
    }

    @Test
    fun copiedProgramIsPastedFromTheListMenu() {
        val activity = launchMain().get()
        val program = com.torlaria.gymup.feature.program.domain.entity.Program(
            Long.MIN_VALUE, null, null, "Split", null, null, null, null)
        programRepo.addProgram(program)
        // The program is in the clipboard before the list opens. The paste item, called on the
        // fragment directly, then adds a second Split to the user's programs.
        get<ClipboardManager>(ClipboardManager::class.java).addProgramsToCopied(listOf(program))
        activity.navController.navigate(R.id.notebooksFragment)
        activity.navController.navigate(NotebooksFragmentDirections.actionNotebooksFragmentToProgramsFragment(Long.MIN_VALUE, false, false))
        idle()
        (activity.shown as ProgramsFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_paste))
        assertEquals(listOf("Split", "Split"), programRepo.getUserPrograms().map { it.name })
    }

    @Test
    fun exercisePastedIntoASupersetThenIntoTheDayLandsAtTopLevel() {
        launchMain().get()
        val program = com.torlaria.gymup.feature.program.domain.entity.Program(
            Long.MIN_VALUE, null, null, "Split", null, null, null, null)
        programRepo.addProgram(program)
        val day = com.torlaria.gymup.feature.program.domain.entity.Day(programId = program.id, name = "Legs", description = null, orderNum = 1)
        dayRepo.addDayToProgram(program.id, day)
        val dExerciseRepo = get<DExerciseRepo>(DExerciseRepo::class.java)
        // Each call builds a new exercise for the same day and handbook exercise 2, so the target
        // and the copied one are separate rows.
        fun exercise() = com.torlaria.gymup.feature.program.domain.entity.Exercise(Long.MIN_VALUE, false, null,
            true, false, false, true, null, System.currentTimeMillis(), 2L, null, null, null, null, null, day.id)
        val target = exercise().also { dExerciseRepo.addExerciseToDay(day, it) }
        val clipboard = get<ClipboardManager>(ClipboardManager::class.java)
        // Both exercises are added to the day first, so the day has two top-level exercises before
        // any paste.
        clipboard.addExercisesToCopied(listOf(exercise().also { dExerciseRepo.addExerciseToDay(day, it) }))

        clipboard.pasteExercisesToDaySuperset(target)
        // Pasting into the target's superset adds one child under it.
        assertEquals(1, dExerciseRepo.getChildExercises(target.id).size)
        // the same buffer pasted plainly into the day adds a third top-level exercise
        clipboard.pasteExercisesToDay(day)
        // Two originals plus the pasted copy make three top-level exercises, and the superset
        // keeps its one child.
        assertEquals(3, dExerciseRepo.getRootExercises(day.id).size)
        assertEquals(1, dExerciseRepo.getChildExercises(target.id).size)
    }
}
