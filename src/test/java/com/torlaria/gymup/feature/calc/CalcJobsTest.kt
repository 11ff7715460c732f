/*
 * Runs two of the calculators reached through the openCalcs launch command. It checks the rep-max
 * calculator's output for a given lift, and that the metabolism calculator restores the lifestyle
 * saved earlier. Rows of the calculators list are clicked by position, so the tests depend on the
 * list order: row 0 opens rep max and row 6 the metabolism calculator.
 */
package com.torlaria.gymup.feature.calc

import android.content.Intent
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.training.TrainingAppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

class CalcJobsTest : TrainingAppTest() {

    @Test
    fun repMaxCalculatorGivesTheThreeEstimatesAndTheirMean() {
        val activity = launchMain(Intent().putExtra("command", "openCalcs")).get()
        assertEquals(R.id.calcsFragment, activity.navController.currentDestination!!.id)
        val list = activity.shown.requireView().findViewById<ListView>(R.id.lv_items)
        // The click passes the list itself as the row view; idle lets the navigation to the
        // calculator run.
        list.performItemClick(list, 0, 0)
        idle()
        assertEquals(R.id.calcFragment, activity.navController.currentDestination!!.id)

        val view = activity.shown.requireView()
        view.findViewById<EditText>(R.id.et_liftWeight).setText("100")
        view.findViewById<EditText>(R.id.et_liftReps).setText("10")
        tap(view.findViewById<android.view.View>(R.id.btn_calculate))
        // Worked numbers: 100/0.7498 ≈ 133.37 shows as 133.4, 100+33 as 133, 100/0.745877 ≈ 134.07
        // as 134.1, and (133.37+133+134.07)/3 ≈ 133.48 as 133.5. The trailing space makes 133
        // match only as a whole number, not as the start of 133.4.
        val result = view.findViewById<TextView>(R.id.tv_result).text.toString()
        // Brzycki 100/(1.0278-0.278), Epley 100*10*0.033+100, Lander 100/(1.013-0.267123), and their mean
        for (value in listOf("133.4 ", "133 ", "134.1 ", "133.5 ")) assertTrue(result, result.contains(value))
    }

    @Test
    fun metabolismCalculatorOpensOnTheLifestyleSavedBefore() {
        // an earlier calculation was made with the fourth lifestyle
        val prefs = GlobalContext.get().get<PrefProvider>()
        // Saved with lifestyle 3, which is the fourth spinner position since positions count from
        // 0.
        prefs.saveCalcParams_RBM(30f, 80f, 180f, 3)
        val activity = launchMain(Intent().putExtra("command", "openCalcs")).get()
        val list = activity.shown.requireView().findViewById<ListView>(R.id.lv_items)
        list.performItemClick(list, 6, 6)
        idle()
        assertEquals(R.id.calcFragment, activity.navController.currentDestination!!.id)

        assertEquals(3, activity.shown.requireView().findViewById<Spinner>(R.id.sp_lifestyle).selectedItemPosition)
        // Read back under the key spelled calc_lifystyle: opening the screen kept the saved value.
        assertEquals(3, prefs.getInt("calc_lifystyle", 0))
    }
}
