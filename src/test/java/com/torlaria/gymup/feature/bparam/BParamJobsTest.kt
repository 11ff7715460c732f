/*
 * Tests the body measurement screens started from MainActivity: creating and editing a
 * measurement, the graphs for all body parts and for one day, the purchase screen for graphs
 * beyond the free ones, and deleting measurements selected together. Measurements are put straight
 * into BParamRepo with addMeasurement, and openMeasurements reaches the list through the notebooks
 * tab. Each step checks the current destination and then reads the result back from the
 * repository. Lists load in the background, so rows are reached with holder() and waitUntil, which
 * wait for them to appear.
 */
package com.torlaria.gymup.feature.bparam

import android.content.Intent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.main.presentation.notebooks.NotebooksFragmentDirections
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowPopupMenu
import com.torlaria.gymup.feature.purchase.presentation.PurchaseActivity
import org.robolectric.Shadows.shadowOf
import org.koin.java.KoinJavaComponent.get

class BParamJobsTest : BodyAppTest() {

    /**
     * Getters, so the repositories are looked up in Koin each time they are used.
     */
    private val bParamRepo get() = get<BParamRepo>(BParamRepo::class.java)
    private val thBParamRepo get() = get<ThBParamRepo>(ThBParamRepo::class.java)

    /**
     * Selects the notebooks tab first, because the measurement list is opened from that screen's
     * navigation action.
     */
    private fun openMeasurements(): MainActivity {
        val activity = launchMain().get()
        activity.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.notebooksFragment
        idle()
        activity.navController.navigate(NotebooksFragmentDirections.actionNotebooksFragmentToBParamsFragment())
        idle()
        return activity
    }

    /**
     * Defaults to the current time; tests pass older times when they need separate days.
     */
    private fun addMeasurement(thBParamId: Long, size: Float, time: Long = System.currentTimeMillis()) =
        bParamRepo.addBParam(BParam(Long.MIN_VALUE, null, time, thBParamId, size, null))

    /**
     * The "createBParam" command goes through the body part picker to the editor; saving stores
     * exactly one measurement with the typed size.
     */
    @Test
    fun createBParamCommandPicksPartAndStoresMeasurement() {
        val activity = launchMain(Intent().putExtra("command", "createBParam")).get()
        // a new measurement opens the body-part picker first
        assertEquals(R.id.thBParamsFragment, activity.destination())
        tap(activity.findViewById<RecyclerView>(R.id.rv_items).holder("ThBParamHolder").itemView)
        assertEquals(R.id.bParamInfoAeFragment, activity.destination())
        activity.findViewById<EditText>(R.id.et_size).setText("81.5")
        activity.tapMainAction()
        val saved = bParamRepo.getBParams()
        assertEquals(1, saved.size)
        // "81.5" is exact in binary, so it compares equal to 81.5f.
        assertEquals(81.5f, saved[0].size)
    }

    /**
     * Opens a stored measurement, changes its size, and expects the same single record to be
     * updated, not a second one added.
     */
    @Test
    fun measurementsListOpensMeasurementForEditing() {
        val thBParamId = thBParamRepo.getThBParams().first().id
        addMeasurement(thBParamId, 70f)
        val activity = openMeasurements()
        assertEquals(R.id.bParamsFragment, activity.destination())
        tap(activity.findViewById<RecyclerView>(R.id.rv_items).holder("BParamHolder").itemView)
        assertEquals(R.id.bParamInfoAeFragment, activity.destination())
        // The stored 70f appears as "70", with no ".0".
        assertEquals("70", activity.findViewById<EditText>(R.id.et_size).text.toString())
        activity.findViewById<EditText>(R.id.et_size).setText("69.5")
        activity.tapMainAction()
        assertEquals(R.id.bParamsFragment, activity.destination())
        // A list of one size, so an edit that added a record instead of changing it would fail
        // here.
        assertEquals(listOf(69.5f), bParamRepo.getBParams().map { it.size })
    }

    /**
     * Two measurements of the same body part, a day apart, give one graph whose history lists
     * both.
     */
    @Test
    fun allGraphsOpenOneParametersHistory() {
        val thBParamId = thBParamRepo.getThBParams().first().id
        addMeasurement(thBParamId, 70f, System.currentTimeMillis() - 86_400_000L)
        addMeasurement(thBParamId, 71f)
        val activity = openMeasurements()
        activity.menu(R.id.menu_showStat)
        assertEquals(R.id.bodyGraphicsFragment, activity.destination())
        val graphs = activity.findViewById<ListView>(R.id.lv_items)
        assertEquals(1, graphs.adapter.count)
        val row = graphs.shownRow(0)
        tap(row.findViewById<ViewGroup>(R.id.fl_graph).getChildAt(0))
        assertEquals(R.id.thBParamHistoryFragment, activity.destination())
        // The history lists both measurements: the one from a day earlier and today's.
        assertEquals(2, activity.findViewById<ListView>(R.id.lv_pastResults).adapter.count)
    }

    /**
     * Four body parts with a measurement each give four graphs; tapping the fourth keeps the user
     * on the graph screen and starts PurchaseActivity.
     */
    @Test
    fun freeUserGetsPurchaseScreenForGraphsBeyondTheFreeOnes() {
        // free users see maxBodyGraphs (3) graphs; the fourth is locked
        thBParamRepo.getThBParams().take(4).forEach { addMeasurement(it.id, 50f) }
        val activity = openMeasurements()
        activity.menu(R.id.menu_showStat)
        val graphs = activity.findViewById<ListView>(R.id.lv_items)
        assertEquals(4, graphs.adapter.count)
        // shownRow(3) is the fourth graph, the first one beyond the free ones.
        tap(graphs.shownRow(3).findViewById<ViewGroup>(R.id.fl_graph).getChildAt(0))
        assertEquals(R.id.bodyGraphicsFragment, activity.destination())
        // The started activity is identified by its class name, so the test needs no intent to
        // compare against.
        assertEquals(PurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * Selects two measurements, checks the selection bar, then deletes both at once.
     */
    @Test
    fun selectedMeasurementsAreDeletedTogether() {
        val (waist, chest) = thBParamRepo.getThBParams().take(2)
        addMeasurement(waist.id, 70f)
        addMeasurement(chest.id, 100f)
        val activity = openMeasurements()
        val list = activity.findViewById<RecyclerView>(R.id.rv_items)
        // A long press starts selection with one row, and the action mode's title shows the count.
        list.holder("BParamHolder").itemView.performLongClick()
        idle()
        assertEquals("1", activity.actionMode!!.title)
        // the selection reaches the list through a reload off the main thread and a diff: its rows are read once it has
        waitUntil { (list.adapter as ListAdapter<*, *>).currentList.any { it is BParam && it.selected } }
        // a tap while selecting adds the other row instead of opening it
        val other = (0 until list.adapter!!.itemCount).map { list.laidOut().findViewHolderForAdapterPosition(it)!! }
            .filter { it.javaClass.simpleName == "BParamHolder" }[1]
        tap(other.itemView)
        assertEquals(R.id.bParamsFragment, activity.destination())
        assertEquals("2", activity.actionMode!!.title)
        // With two rows selected, edit is hidden, since it works on one measurement only.
        assertFalse(activity.actionMode!!.menu.findItem(R.id.menu_edit).isVisible)

        activity.actionItem(R.id.menu_delete)
        confirm()
        // The delete happens after confirmation and in the background, so the test polls the
        // repository; once it is done, the selection bar is gone.
        waitUntil { bParamRepo.getBParams().isEmpty() }
        assertNull(activity.actionMode)
    }

    /**
     * Two body parts on different days: the day menu's graphs cover only that day's part, and its
     * history can add a measurement.
     */
    @Test
    fun dayGraphsShowThatDaysPartsAndHistoryAddsMeasurement() {
        val (waist, chest) = thBParamRepo.getThBParams().take(2)
        // The waist is two days old, so it lands on a different day from the chest measured now.
        addMeasurement(waist.id, 70f, System.currentTimeMillis() - 2 * 86_400_000L)
        addMeasurement(chest.id, 100f)
        val activity = openMeasurements()
        // the newest day comes first: today, with the chest only
        val title = activity.findViewById<RecyclerView>(R.id.rv_items).holder("TitleDateHolder").itemView
        tap(title.findViewById(R.id.ib_more))
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_showGraphs))
        idle()
        assertEquals(R.id.bodyGraphicsFragment, activity.destination())
        val graphs = activity.findViewById<ListView>(R.id.lv_items)
        // One graph, because only the chest was measured today.
        assertEquals(1, graphs.adapter.count)

        tap(graphs.shownRow(0).findViewById<ViewGroup>(R.id.fl_graph).getChildAt(0))
        assertEquals(R.id.thBParamHistoryFragment, activity.destination())
        activity.menu(R.id.menu_add)
        assertEquals(R.id.bParamInfoAeFragment, activity.destination())
        activity.findViewById<EditText>(R.id.et_size).setText("101")
        activity.tapMainAction()
        // The chest sizes are sorted before comparing, so the check does not depend on the order
        // the repository returns them in.
        assertEquals(listOf(100f, 101f), bParamRepo.getBParams().filter { it.thBParamId == chest.id }.map { it.size }.sorted())
    }
}
