/*
 * Tests for notes in the main activity: writing a note from the notes list, opening one for
 * editing, dragging a note by its handle to a new place, and deleting several selected notes at
 * once. Each test starts from notes put straight into the repository, or from none, and drives the
 * screens by taps, touches and navigation. It then checks the stored notes through the repository.
 * openNotes gives every test the same way in: first the notebooks tab, then the notes list.
 */
package com.torlaria.gymup.feature.note

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.bparam.BodyAppTest
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.main.presentation.notebooks.NotebooksFragmentDirections
import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.feature.note.domain.repository.NoteRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertNull
import org.koin.java.KoinJavaComponent.get

class NoteJobsTest : BodyAppTest() {

    /**
     * The custom getter resolves the repository from Koin on every access, so no instance is held
     * between tests.
     */
    private val noteRepo get() = get<NoteRepository>(NoteRepository::class.java)

    /**
     * The notes action belongs to the notebooks destination, so that tab is selected and left to
     * settle before navigate is called.
     */
    private fun openNotes(): MainActivity {
        val activity = launchMain().get()
        activity.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.notebooksFragment
        idle()
        activity.navController.navigate(NotebooksFragmentDirections.actionNotebooksFragmentToNotesFragment())
        idle()
        return activity
    }

    @Test
    fun noteIsWrittenFromNotesListAndShownThere() {
        val activity = openNotes()
        assertEquals(R.id.notesFragment, activity.destination())
        activity.tapFab()
        assertEquals(R.id.noteInfoAeFragment, activity.destination())
        activity.findViewById<EditText>(R.id.et_title).setText("Knee")
        activity.findViewById<EditText>(R.id.et_note).setText("Warm up longer before squats")
        activity.tapMainAction()
        // Saving may finish after the tap returns, so the test waits for a stored note before it
        // reads the note with single().
        waitUntil { noteRepo.getNotes().isNotEmpty() }
        val note = noteRepo.getNotes().single()
        assertEquals("Knee", note.title)
        assertEquals("Warm up longer before squats", note.text)
        // Once the save is done the editor leaves, and the notes list should hold a NoteHolder row
        // for the new note.
        waitUntil { activity.destination() == R.id.notesFragment }
        activity.findViewById<RecyclerView>(R.id.rv_items).holder("NoteHolder")
    }

    @Test
    fun noteOpensFromListForEditing() {
        // The note goes in through the repository before the screen opens, so the list shows it on
        // its first load.
        noteRepo.addNote(Note(Long.MIN_VALUE, null, "Diet", "More protein", 0, System.currentTimeMillis(), null))
        val activity = openNotes()
        tap(activity.findViewById<RecyclerView>(R.id.rv_items).holder("NoteHolder").itemView)
        assertEquals(R.id.noteInfoAeFragment, activity.destination())
        // The editor fills its fields after it opens, so the test waits for the stored title
        // before it changes the text.
        waitUntil { activity.findViewById<EditText>(R.id.et_title).text.toString() == "Diet" }
        activity.findViewById<EditText>(R.id.et_note).setText("More protein, less sugar")
        activity.tapMainAction()
        // The edit must change the same note rather than add one, since single() fails if a second
        // note appears.
        waitUntil { noteRepo.getNotes().single().text == "More protein, less sugar" }
    }

    /**
     * Each title gets a time 1000 ms after the one before it, so later arguments are newer: for
     * Sleep, Diet, Knee the times are +0, +1000 and +2000 ms, and the list shows Knee, Diet,
     * Sleep.
     */
    private fun addNotes(vararg titles: String) = titles.forEachIndexed { i, title ->
        noteRepo.addNote(Note(Long.MIN_VALUE, null, title, null, 0, 1_700_000_000_000L + i * 1000L, null))
    }

    @Test
    fun noteDraggedByItsHandleKeepsItsNewPlace() {
        addNotes("Sleep", "Diet", "Knee") // newest first: Knee, Diet, Sleep
        val activity = openNotes()
        val list = activity.findViewById<RecyclerView>(R.id.rv_items)
        list.holder("NoteHolder")
        val handle = list.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_drag)
        // The handle's bounds are moved into the list's coordinates, because the touch events are
        // sent to the list itself.
        val at = Rect().also { handle.getDrawingRect(it); list.offsetDescendantRectToMyCoords(handle, it) }
        // The moves go down a quarter row at a time, twelve times, which is three rows in all.
        // With a row 100 px high the finger goes 25, 50 … 300 px below the handle's centre and is
        // lifted at 300, so Knee ends up below Sleep.
        val rowHeight = list.findViewHolderForAdapterPosition(0)!!.itemView.height
        val downTime = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Int) {
            // Every event keeps the same down time, so the list treats them as one gesture. After
            // each event the test lets the main looper run and lays the list out again, so the
            // drag sees the rows in their new places.
            list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at.exactCenterX(), y.toFloat(), 0))
            idle()
            list.laidOut()
        }
        // a finger on Knee's handle moves it down below Sleep, step by step
        touch(MotionEvent.ACTION_DOWN, at.centerY())
        (1..12).forEach { touch(MotionEvent.ACTION_MOVE, at.centerY() + it * rowHeight / 4) }
        touch(MotionEvent.ACTION_UP, at.centerY() + 3 * rowHeight)
        // the order is saved when the screen is left
        activity.navController.navigateUp()
        idle()
        // The stored order is only checked after navigateUp, since the screen saves the order when
        // it is left.
        assertEquals(listOf("Diet", "Sleep", "Knee"), noteRepo.getNotes().map { it.title })
    }

    @Test
    fun selectedNotesAreDeletedTogether() {
        addNotes("Sleep", "Diet", "Knee")
        val activity = openNotes()
        val list = activity.findViewById<RecyclerView>(R.id.rv_items)
        // The long press starts selection on the first row, Knee. The tap on row 1 adds Diet,
        // which is why the action mode's title is the count, 2.
        list.holder("NoteHolder").itemView.performLongClick()
        idle()
        tapRow(list, 1)
        assertEquals(R.id.notesFragment, activity.destination())
        assertEquals("2", activity.actionMode!!.title)
        activity.actionItem(R.id.menu_delete)
        confirm()
        // Only Sleep, the row left unselected, should remain. After the delete the action mode is
        // gone.
        assertEquals(listOf("Sleep"), noteRepo.getNotes().map { it.title })
        assertNull(activity.actionMode)
    }
}
