package com.torlaria.gymup.feature.main

import android.content.DialogInterface
import android.view.Window
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.roomorama.caldroid.CaldroidFragment
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.main.presentation.home.calendar.MyCaldroidGridAdapter
import com.torlaria.gymup.feature.main.presentation.home.home.HomeFragment
import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.feature.note.domain.repository.NoteRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.util.Date

class HomeTest : ShellTest() {

    private val notes get() = GlobalContext.get().get<NoteRepository>()
    private val prefs get() = GlobalContext.get().get<PrefProvider>()

    private fun MainActivity.tapToday() {
        val home = shownOnTop as HomeFragment
        val calendar = home.childFragmentManager.findFragmentById(R.id.fl_calendar) as CaldroidFragment
        calendar.caldroidListener.onSelectDate(Date(), findViewById(R.id.fl_calendar))
        idle()
    }

    private fun MainActivity.menu(id: Int) {
        onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(id))
        idle()
    }

    @Test
    fun dayEventsOpenAndDeleteANote() {
        notes.addNote(Note(0, null, "Stretching plan", "Hips and back", 0, System.currentTimeMillis(), null))
        val activity = launchMain().get()
        activity.tapToday()
        assertEquals(R.id.dateEventsDialog, activity.destination)
        val list = (activity.shownOnTop as DialogFragment).dialog!!.findViewById<ListView>(R.id.lv_items)
        assertEquals(1, list.adapter.count)

        // tap: the note opens
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        idle()
        assertEquals(R.id.noteInfoAeFragment, activity.destination)
        activity.navController.popBackStack()
        idle()
        activity.tapToday()

        // long tap -> Delete -> confirm: the note is gone from the database and from the list
        val dayList = (activity.shownOnTop as DialogFragment).dialog!!.findViewById<ListView>(R.id.lv_items)
        val row = dayList.adapter.getView(0, null, dayList)
        dayList.onItemLongClickListener.onItemLongClick(dayList, row, 0, 0)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_delete))
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val now = System.currentTimeMillis()
        assertTrue(notes.getNotesInPeriod(now - 86_400_000, now + 1).isEmpty())
    }

    @Test
    fun dayEventsAddsAWorkoutOnThatDay() {
        val activity = launchMain().get()
        activity.tapToday()
        val dialog = (activity.shownOnTop as DialogFragment).dialog!!
        tap(dialog.findViewById(R.id.iv_addWorkout))
        assertEquals(R.id.workoutInfoAeFragment, activity.destination)
        val startDate = activity.navController.currentBackStackEntry!!.arguments!!.getLong("startDate")
        assertTrue(Math.abs(startDate - System.currentTimeMillis()) < 60_000)
    }

    @Test
    fun calendarColourModeIsSavedAndDrawn() {
        val activity = launchMain().get()
        activity.menu(R.id.menu_showDayColor)
        assertEquals(3, prefs.getInt("calendarMode", 1))
        assertEquals(3, MyCaldroidGridAdapter.sCalendarMode)
    }

    @Test
    fun statisticsPeriodIsSavedShownAndMonthStatOpens() {
        val activity = launchMain().get()
        activity.menu(R.id.menu_monthStat7days)
        assertEquals(7, prefs.getInt("statisticsPeriod", 30))
        assertEquals(activity.getString(R.string.home_statistics2_title, 7),
            activity.findViewById<TextView>(R.id.tv_statisticsPeriod).text.toString())

        activity.menu(R.id.menu_monthStat)
        assertEquals(R.id.trainingStatFragment, activity.destination)
    }
}
