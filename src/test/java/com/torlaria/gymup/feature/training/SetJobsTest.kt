/*
 * Checks the set editor: adding a set, editing a saved one and stepping a weight down. Each test
 * opens an exercise with openExercise, enters values through enterSet and reads the stored set
 * back from SetRepo. The first test converts the typed weight from pounds to kilograms before
 * comparing, because the screen works in the test locale's unit.
 */
package com.torlaria.gymup.feature.training

import android.widget.EditText
import androidx.core.view.MenuProvider
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.presentation.wexercise.main.WExerciseFragmentDirections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem

/**
 * Tests of the set editor reached from the exercise screen's FAB.
 */
class SetJobsTest : TrainingAppTest() {

    @Test
    fun addsASetThroughTheSetEditor() {
        val (activity, wExercise) = openExercise()
        tap(activity.findViewById<android.view.View>(R.id.fab))
        // The FAB opens the set editor.
        assertEquals(R.id.setFragment, activity.navController.currentDestination!!.id)
        enterSet(activity, "80", "5")

        // Saving returns to the exercise screen.
        assertEquals(R.id.wExerciseFragment, activity.navController.currentDestination!!.id)
        // single() also checks that exactly one set was stored.
        val set = koin<SetRepo>().getSets(wExercise.id).single()
        // typed in the screen's unit (pounds under the test's US locale), stored in kg
        val kg = com.torlaria.gymup.core.UnitHelper.convert(80f, com.torlaria.gymup.core.UnitHelper.UNIT_WEIGHT_LB, com.torlaria.gymup.core.UnitHelper.UNIT_WEIGHT_KG)
        // A tolerance of 0.01 absorbs float rounding in the pound-to-kilogram conversion.
        assertEquals(kg, set.weightKg!!, 0.01f)
        assertEquals(5f, set.reps)
        // the exercise's statistics follow the new set
        assertEquals(kg * 5, koin<WExerciseRepo>().getWExercise(wExercise.id)!!.tonnageKg!!, 0.05f)
    }

    @Test
    fun editsASavedSet() {
        val (activity, wExercise) = openExercise()
        tap(activity.findViewById<android.view.View>(R.id.fab))
        enterSet(activity, "80", "5")
        // This set's id is passed below so the editor opens the saved set.
        val set = koin<SetRepo>().getSets(wExercise.id).single()

        // Opens the editor for the saved set directly, through the same action the exercise screen
        // uses.
        activity.navController.navigate(
            WExerciseFragmentDirections.actionWExerciseFragmentToSetFragment(set.id, Long.MIN_VALUE, wExercise.id, 1, 13)
        )
        idle()
        enterSet(activity, "85", "4")
        // single() again: editing must overwrite the set, not add a second one.
        val saved = koin<SetRepo>().getSets(wExercise.id).single()
        assertEquals(85f, saved.weightKg)
        assertEquals(4f, saved.reps)
    }

    @Test
    fun aNegativeWeightInPoundsStepsFurtherDown() {
        val (activity, _) = openExercise()
        tap(activity.findViewById<android.view.View>(R.id.fab))
        val weight = activity.findViewById<EditText>(R.id.et_weight)
        // Starts from a weight that is already negative.
        weight.setText("-10")
        tap(activity.findViewById(R.id.ib_decreaseWeight))
        // One step down from −10 must give a lower number; the message shows the field's text.
        assertTrue(weight.text.toString(), weight.text.toString().toFloat() < -10f)
    }
}
