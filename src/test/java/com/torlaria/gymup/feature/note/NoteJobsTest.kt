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
import org.koin.java.KoinJavaComponent.get

class NoteJobsTest : BodyAppTest() {

    private val noteRepo get() = get<NoteRepository>(NoteRepository::class.java)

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
        waitUntil { noteRepo.getNotes().isNotEmpty() }
        val note = noteRepo.getNotes().single()
        assertEquals("Knee", note.title)
        assertEquals("Warm up longer before squats", note.text)
        waitUntil { activity.destination() == R.id.notesFragment }
        activity.findViewById<RecyclerView>(R.id.rv_items).holder("NoteHolder")
    }

    @Test
    fun noteOpensFromListForEditing() {
        noteRepo.addNote(Note(Long.MIN_VALUE, null, "Diet", "More protein", 0, System.currentTimeMillis(), null))
        val activity = openNotes()
        tap(activity.findViewById<RecyclerView>(R.id.rv_items).holder("NoteHolder").itemView)
        assertEquals(R.id.noteInfoAeFragment, activity.destination())
        waitUntil { activity.findViewById<EditText>(R.id.et_title).text.toString() == "Diet" }
        activity.findViewById<EditText>(R.id.et_note).setText("More protein, less sugar")
        activity.tapMainAction()
        waitUntil { noteRepo.getNotes().single().text == "More protein, less sugar" }
    }
}
