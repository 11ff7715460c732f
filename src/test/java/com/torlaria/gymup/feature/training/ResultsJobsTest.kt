/*
 * Checks the screens that compare results: a finished workout's results against the previous
 * workout of the same program day, an exercise's history, records and progress pages, and the
 * new-record screen reached when a set beats earlier ones. Each test builds its data through the
 * app's own screens with the shared helpers, such as finishWorkout and openExercise, and then
 * reads the fragments' views. Views fill in asynchronously, so each check waits with waitFor
 * before asserting.
 */
package com.torlaria.gymup.feature.training

import android.content.DialogInterface
import android.view.View
import android.widget.HeaderViewListAdapter
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.presentation.wexercise.history.WExerciseHistoryFragment
import com.torlaria.gymup.feature.training.presentation.wexercise.progress.WExerciseProgressFragment
import com.torlaria.gymup.feature.training.presentation.wexercise.records.WExerciseRecordsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** Results of a workout and of an exercise, compared with earlier ones. */
class ResultsJobsTest : TrainingAppTest() {

    /**
     * Counts only the data rows: when a ListView wraps its adapter for headers or footers, the
     * wrapped adapter's count is used. With no adapter the count is 0.
     */
    private val ListView.rows: Int
        get() = (adapter as? HeaderViewListAdapter)?.wrappedAdapter?.count ?: (adapter as ListAdapter?)?.count ?: 0

    @Test
    fun workoutResultsCompareWithThePreviousWorkoutOfTheSameDay() {
        // results compare with the last finished workout of the same program day
        val program = Program(Long.MIN_VALUE, null, null, "Split", null, null, null, null)
        // program.id is read from the same object after adding, for the day and the workouts
        // below.
        koin<ProgramRepo>().addProgram(program)
        // The day belongs to the program just added; its id ties both finished workouts to it.
        val day = Day(programId = program.id, name = "Push", description = null, orderNum = 1)
        koin<DayRepo>().addDayToProgram(program.id, day)
        // 60 × 5 first and 80 × 5 second give tonnages 300 and 400 in the typed unit, so the
        // second workout's difference must be positive.
        finishWorkout("Push A", "Bench press", "60", "5", day.id)
        val (activity, _) = finishWorkout("Push B", "Bench press", "80", "5", day.id)

        // finishWorkout leaves the activity on the second workout's results screen.
        val view = activity.shown.requireView()
        val tonnageDiff = view.findViewById<View>(R.id.vg_tonnageSection).findViewById<TextView>(R.id.tv_diff)
        // The difference text is filled asynchronously; an empty text means it is not ready yet.
        assertTrue(waitFor { tonnageDiff.text.isNotEmpty() })
        // The message is the diff text itself, so a failure shows what was displayed.
        assertTrue(tonnageDiff.text.toString(), tonnageDiff.text.startsWith("+"))
        val remark = view.findViewById<TextView>(R.id.tv_previousWorkout)
        // The remark naming the previous workout must be shown and filled.
        assertTrue(remark.isVisible && remark.text.isNotEmpty())
    }

    @Test
    fun previousResultsShowHistoryProgressAndRecordsOfTheExercise() {
        // One finished workout gives the exercise earlier results to show.
        finishWorkout("Push A", "Bench press", "60", "5")
        val (activity, _) = openExercise("Push B")
        (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_prevResults))
        // Runs the navigation that the menu action queued.
        idle()
        assertEquals(R.id.wExerciseResultsFragment, activity.navController.currentDestination!!.id)

        // The results screen holds its history, progress and records pages as child fragments.
        val pages = activity.shown.childFragmentManager
        // The pager creates its pages asynchronously; all three must exist before they are looked
        // up.
        assertTrue(waitFor { pages.fragments.size == 3 })
        val history = pages.fragments.filterIsInstance<WExerciseHistoryFragment>().single()
            .requireView().findViewById<ListView>(R.id.lv_items)
        val records = pages.fragments.filterIsInstance<WExerciseRecordsFragment>().single()
            .requireView().findViewById<ListView>(R.id.lv_items)
        val maxWeightGraph = pages.fragments.filterIsInstance<WExerciseProgressFragment>().single()
            .requireView().findViewById<android.view.ViewGroup>(R.id.fl_graphMaxWeight)
        // Every page must show content: history rows, record rows and a drawn max-weight graph.
        assertTrue(waitFor { history.rows > 0 && records.rows > 0 && maxWeightGraph.childCount > 0 })
    }

    @Test
    fun aSetBeatingTheBestResultIsReportedAsANewRecord() {
        // setting: records are reported once one workout with the exercise lies behind
        koin<PrefProvider>().saveInt("defaultWorkoutAmountForShowingRecordMsg", 1)
        // This single earlier workout meets the threshold of 1 set just above.
        finishWorkout("Push A", "Bench press", "60", "5")
        val (activity, _) = openExercise("Push B")
        tap(activity.findViewById(R.id.fab))
        // 80 × 5 beats the earlier 60 × 5, so it counts as a record.
        enterSet(activity, "80", "5")
        (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_finish))
        idle()
        // Answers the finish question positively, as finishWorkout does with the dialog's positive
        // button.
        confirm()

        // With a record, finishing leads to the new-records screen instead of the results screen.
        assertEquals(R.id.wExerciseNewRecordsFragment, activity.navController.currentDestination!!.id)
        // The repository keeps the records found on finishing, and the list shows them.
        assertTrue(koin<WorkoutRepo>().newRecords.isNotEmpty())
        assertTrue(activity.shown.requireView().findViewById<ListView>(R.id.lv_items).rows > 0)
    }
}
