/*
 * Tests the home screen. The calendar's day dialog opens or deletes a note and adds a workout.
 * Menu items save the calendar mode and the statistics and loaded-muscles periods. The
 * active-workout card and the FAB navigate, and the server suggestion card opens its link or
 * closes. Data is seeded through repositories before launch, and asynchronous views are awaited
 * with waitFor. Two helpers reach the calendar listener and a private field, so the tests do not
 * depend on the grid layout.
 */
package com.torlaria.gymup.feature.main

import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.view.ViewGroup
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
import com.torlaria.gymup.feature.profile.data.entity.Suggestion
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.note.domain.repository.NoteRepository
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.util.Calendar
import java.util.Date

class HomeTest : ShellTest() {

    /**
     * Each getter resolves from Koin's global context on every access, so it uses the current
     * test's instances.
     */
    private val notes get() = GlobalContext.get().get<NoteRepository>()
    private val prefs get() = GlobalContext.get().get<PrefProvider>()
    private val profiles get() = GlobalContext.get().get<ProfileManager>()
    private val workouts get() = GlobalContext.get().get<WorkoutRepo>()
    private val wExercises get() = GlobalContext.get().get<WExerciseRepo>()
    private val users get() = GlobalContext.get().get<CurrentUserManager>()

    /**
     * Calls the Caldroid listener directly with today's date, the same as a tap on today's cell,
     * without locating that cell in the grid.
     */
    private fun MainActivity.tapToday() {
        val home = shownOnTop as HomeFragment
        val calendar = home.childFragmentManager.findFragmentById(R.id.fl_calendar) as CaldroidFragment
        calendar.caldroidListener.onSelectDate(Date(), findViewById(R.id.fl_calendar))
        idle()
    }

    private fun MainActivity.menu(id: Int) {
        // Routes the item through the activity's options-panel handler, so the home fragment's
        // menu provider receives it.
        onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(id))
        idle()
    }

    @Test
    fun dayEventsOpenAndDeleteANote() {
        // The note's timestamp is now, so it is listed under today.
        notes.addNote(Note(0, null, "Stretching plan", "Hips and back", 0, System.currentTimeMillis(), null))
        val activity = launchMain().get()
        activity.tapToday()
        assertEquals(R.id.dateEventsDialog, activity.destination)
        val list = (activity.shownOnTop as DialogFragment).dialog!!.findViewById<ListView>(R.id.lv_items)
        // The note is the only event today.
        assertEquals(1, list.adapter.count)

        // tap: the note opens
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        idle()
        assertEquals(R.id.noteInfoAeFragment, activity.destination)
        activity.navController.popBackStack()
        idle()
        // The day dialog closed when the note opened, so it is opened again.
        activity.tapToday()

        // long tap -> Delete -> confirm: the note is gone from the database and from the list
        val dayList = (activity.shownOnTop as DialogFragment).dialog!!.findViewById<ListView>(R.id.lv_items)
        val row = dayList.adapter.getView(0, null, dayList)
        // A long click shows a popup menu rather than opening the note.
        dayList.onItemLongClickListener.onItemLongClick(dayList, row, 0, 0)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup item is sent through the shadow's listener, which is what a real tap on it
        // would call.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_delete))
        idle()
        // Deletion waits for this confirmation.
        confirm()
        val now = System.currentTimeMillis()
        // The window runs from one day ago to 1 ms past now, so it covers the note's timestamp.
        assertTrue(notes.getNotesInPeriod(now - 86_400_000, now + 1).isEmpty())
    }

    @Test
    fun dayEventsAddsAWorkoutOnThatDay() {
        val activity = launchMain().get()
        activity.tapToday()
        val dialog = (activity.shownOnTop as DialogFragment).dialog!!
        tap(dialog.findViewById(R.id.iv_addWorkout))
        // The add-workout icon opens the new-workout form for the tapped day.
        assertEquals(R.id.workoutInfoAeFragment, activity.destination)
        val startDate = activity.navController.currentBackStackEntry!!.arguments!!.getLong("startDate")
        // The start date passed on is today's current time, within a minute.
        assertTrue(Math.abs(startDate - System.currentTimeMillis()) < 60_000)
    }

    @Test
    fun calendarColourModeIsSavedAndDrawn() {
        val activity = launchMain().get()
        activity.menu(R.id.menu_showDayColor)
        // The preference default is 1, and this item stores 3.
        assertEquals(3, prefs.getInt("calendarMode", 1))
        // The grid adapter reads the mode from a static field, so drawing uses the new mode
        // without reloading preferences.
        assertEquals(3, MyCaldroidGridAdapter.sCalendarMode)
    }

    @Test
    fun statisticsPeriodIsSavedShownAndMonthStatOpens() {
        // The workout finished 10 days ago falls inside the default 30-day period.
        finishedWorkout(daysAgo = 10)
        val activity = launchMain().get()
        val workoutsShown = activity.findViewById<TextView>(R.id.tv_workouts)
        // The count loads asynchronously.
        assertTrue(waitFor { workoutsShown.text.toString() == "1" })
        activity.menu(R.id.menu_monthStat7days)
        // The statistics period default is 30 days, and this item stores 7.
        assertEquals(7, prefs.getInt("statisticsPeriod", 30))
        assertEquals(activity.getString(R.string.home_statistics2_title, 7),
            activity.findViewById<TextView>(R.id.tv_statisticsPeriod).text.toString())
        // the workout of 10 days ago is outside the last 7 days
        assertTrue(waitFor { workoutsShown.text.toString() == "0" })

        // month statistics: the shown calendar month, from its first day
        activity.menu(R.id.menu_monthStat)
        // The month-statistics item opens the training statistics.
        assertEquals(R.id.trainingStatFragment, activity.destination)
        // Midnight on the first day of the current month, in the default time zone.
        val monthStart = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val startTime = activity.navController.currentBackStackEntry!!.arguments!!.getLong("startTime")
        // startTime may be up to 999 ms after the month start, which allows for milliseconds that
        // are not zeroed.
        assertTrue(startTime - monthStart in 0..999)
    }

    @Test
    fun workoutCardOpensOrFinishesTheActiveWorkoutAndTheFabStartsANewOne() {
        // The workout has a start and no finish, so the home card shows it as the active workout.
        val workout = Workout(Long.MIN_VALUE, users.currUserId, null, System.currentTimeMillis() - 600_000, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
        workouts.addWorkout(workout)
        val activity = launchMain().get()
        // The workout section appears only after the active workout loads.
        assertTrue(waitFor { activity.findViewById<View>(R.id.ll_workoutSection).visibility == View.VISIBLE })
        assertEquals(activity.getString(R.string.home_activeWorkout_title),
            activity.findViewById<TextView>(R.id.tv_workoutTitle).text.toString())

        // the card opens the workout; its button opens it to finish
        tap(activity.findViewById<ViewGroup>(R.id.fl_workout).getChildAt(0))
        // A plain open passes Int.MIN_VALUE as actionOnStart, while the finish button below passes
        // 1.
        assertEquals(R.id.workoutFragment, activity.destination)
        assertEquals(workout.id, activity.args.getLong("workoutId"))
        assertEquals(Int.MIN_VALUE, activity.args.getInt("actionOnStart"))
        // Returns to home before the next tap on the card.
        activity.back()
        tap(activity.findViewById(R.id.btn_workoutAction))
        assertEquals(R.id.workoutFragment, activity.destination)
        assertEquals(1, activity.args.getInt("actionOnStart"))
        activity.back()

        tap(activity.findViewById(R.id.fab))
        assertEquals(R.id.workoutInfoAeFragment, activity.destination)
        // Long.MIN_VALUE as workoutId means a new, not yet stored workout.
        assertEquals(Long.MIN_VALUE, activity.args.getLong("workoutId"))
    }

    @Test
    fun loadedMusclesPeriodIsSavedAndLimitsTheMusclesAnalyzed() {
        // a workout finished 4 days ago with one finished handbook exercise
        finishedWorkout(daysAgo = 4, thExerciseId = 1)
        val activity = launchMain().get()
        // The fragment is kept so that its private exercise set can be read through analyzed().
        val home = activity.shownOnTop as HomeFragment
        // the default 5 days take it in: the muscles header opens the analyzer with it
        assertTrue(waitFor { home.analyzed() == setOf(1L) })
        // The muscles header passes the same exercise ids to the analyzer.
        tap(activity.findViewById(R.id.fl_muscleHeader))
        assertEquals(R.id.muscleAnalyzeFragment, activity.destination)
        assertEquals(listOf(1L), activity.args.getLongArray("thExIds")!!.toList())
        activity.back()

        // With 3 days, the workout of 4 days ago falls outside the period.
        activity.menu(R.id.menu_loadedMusclesPeriod3days)
        // The loaded-muscles period default is 5 days, and this item stores 3.
        assertEquals(3, prefs.getInt("loadedMusclesPeriod", 5))
        assertEquals(activity.getString(R.string.home_loadedMuscles2_title, 3),
            activity.findViewById<TextView>(R.id.tv_loadedMusclesTitle).text.toString())
        // The exercise set empties once the shorter period applies.
        assertTrue(waitFor { home.analyzed().isEmpty() })
    }

    @Test
    fun serverSuggestionOpensItsLinkOrClosesAndStaysHidden() {
        // Registers an app for https views, so the suggestion's link has somewhere to open.
        installApp("browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        // This suggestion has both a link and an e-mail address. The assertion after the tap shows
        // that the link is the one used.
        val read = Suggestion(7, "New timer sounds", "Pick one in the settings", "Read", "https://example.org/timer",
            "help@example.org", null, null)
        // The suggestion is set before launch, so the first render shows its card.
        profiles.suggestion = read
        val main = launchMain()
        val activity = main.get()
        val section = activity.findViewById<View>(R.id.ll_suggestionSection)
        assertEquals(View.VISIBLE, section.visibility)
        // The card shows the message text, not the title.
        assertEquals("Pick one in the settings", activity.findViewById<TextView>(R.id.tv_msg).text.toString())

        // the action: the link (before the e-mail) opens, and the card goes for good
        shadowOf(app).clearNextStartedActivities()
        // Recorded starts were cleared just before this, so nextStartedActivity is the one this
        // tap caused.
        tap(activity.findViewById(R.id.btn_suggestionAction))
        assertEquals(Uri.parse("https://example.org/timer"), shadowOf(app).nextStartedActivity.data)
        // After the action the suggestion is marked hidden, so it does not show again.
        assertTrue(profiles.isSuggestionHidden(read))
        assertTrue(waitFor { section.visibility == View.GONE })

        // a new suggestion shows on the next resume; the cross closes it
        val other = Suggestion(8, "Back up your data", null, null, null, null, null, null)
        // A different suggestion is not hidden by the first one's mark.
        profiles.suggestion = other
        // The card is refreshed on resume, which is why pausing and resuming shows the new
        // suggestion.
        main.pause().resume()
        idle()
        assertEquals(View.VISIBLE, section.visibility)
        // The cross hides the card at once and marks the suggestion hidden.
        tap(activity.findViewById(R.id.iv_close))
        assertEquals(View.GONE, section.visibility)
        assertTrue(profiles.isSuggestionHidden(other))
    }

    /** The exercises the home muscle scheme was last filled from (what its header passes on). */
    @Suppress("UNCHECKED_CAST")
    private fun HomeFragment.analyzed(): Set<Long> = HashSet(HomeFragment::class.java.getDeclaredField("thExercises")
        .apply { isAccessible = true }.get(this) as Set<Long>)

    /**
     * Seeds a workout that started daysAgo days ago and finished an hour later. For example,
     * daysAgo 4 sets the start 345,600,000 ms before now. When thExerciseId is given, the workout
     * also gets one workout exercise, finished half an hour after the start.
     */
    private fun finishedWorkout(daysAgo: Int, thExerciseId: Long? = null) {
        val start = System.currentTimeMillis() - daysAgo * 86_400_000L
        val workout = Workout(Long.MIN_VALUE, users.currUserId, null, start, start + 3_600_000, null,
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
        workouts.addWorkout(workout)
        // Without an exercise id, the workout is left without exercises.
        thExerciseId ?: return
        val wExercise = wExercises.createEmptyWExercise().apply { this.thExerciseId = thExerciseId }
        wExercises.addWExerciseToWorkout(workout.id, wExercise)
        // The exercise is marked finished, with its children. The muscles test relies on this,
        // because home then counts its handbook exercise among the exercises analyzed.
        wExercises.setWExerciseFinishedWithChild(wExercise, start + 1_800_000)
    }

    /**
     * Arguments of the top back-stack entry. The !! fails the test when the destination has none.
     */
    private val MainActivity.args get() = navController.currentBackStackEntry!!.arguments!!
}
