/*
 * Holds one editable note for an add or edit screen. The note is either loaded with loadNote or
 * built blank with createNote, and once one is held both calls are ignored. Each setter changes
 * the held note and pushes the same value to its LiveData, so the view stays in step. add, save
 * and delete hand the held note, or its id, to the use cases, and do nothing if no note is held
 * yet.
 */
package com.torlaria.gymup.presentation.notebooks.note

import androidx.annotation.ColorInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.feature.note.domain.usecase.AddNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.DeleteNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.GetNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.SaveNoteUseCase

/**
 * Важно: ViewModel не хранит состояние параметров View таких как expanded (виден список тегов)
 */
class NoteInfoAeViewModel(
    private val getNoteUseCase: GetNoteUseCase,
    private val addNoteUseCase: AddNoteUseCase,
    private val saveNoteUseCase: SaveNoteUseCase,
    private val deleteNoteUseCase: DeleteNoteUseCase,
) : ViewModel() {

    private var mNote: Note? = null
    val titleLiveData = MutableLiveData<String>()
    val textLiveData = MutableLiveData<String>()
    val addDateTimeLiveData = MutableLiveData<Long>()
    val colorLiveData = MutableLiveData<Int>()

    fun loadNote(noteId: Long) {
        // Keeps a second call from replacing the held note and losing edits made since.
        if (mNote != null) return
        val note = getNoteUseCase.execute(noteId = noteId)
        mNote = note
        // If the use case returns null, mNote stays null and no LiveData is set; later setters
        // then only update LiveData.
        note?.run { setAllLiveData(note) }
    }

    fun createNote(composeTime: Long?) {
        if (mNote != null) return
        // addingTime falls back to the current time when composeTime is null.
        val newNote = Note(
            id = -1, userId = null, title = null, text = null, orderNum = -1,
            addingTime = composeTime ?: System.currentTimeMillis(), color = null
        )

        setAllLiveData(newNote)
        mNote = newNote
    }

    private fun setAllLiveData(note: Note) {
        titleLiveData.value = note.title
        textLiveData.value = note.text
        addDateTimeLiveData.value = note.addingTime
        // A null color emits nothing, so colorLiveData keeps any earlier value.
        note.color?.let { colorLiveData.value = it }
    }

    fun add() {
        mNote?.run { addNoteUseCase.execute(note = this) }
    }

    fun save() {
        mNote?.run { saveNoteUseCase.execute(note = this) }
    }

    fun delete() {
        mNote?.run { deleteNoteUseCase.execute(noteId = this.id) }
    }

    fun setTitle(title: String) {
        // With no held note, only the LiveData changes and nothing reaches the use cases.
        mNote?.title = title
        titleLiveData.value = title
    }

    fun setText(text: String) {
        mNote?.text = text
        textLiveData.value = text
    }

    fun setDateTime(time: Long) {
        mNote?.addingTime = time
        addDateTimeLiveData.value = time
    }

    fun setVisualLabel(@ColorInt color: Int) {
        mNote?.color = color
        colorLiveData.value = color
    }
}
