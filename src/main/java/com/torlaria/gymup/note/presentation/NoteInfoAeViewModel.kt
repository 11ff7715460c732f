/*
 * Holds one note that is being viewed or composed and copies its fields into LiveData for the
 * screen. Either loadNote fetches an existing note or createNote builds a new one. Whichever fills
 * the note field first wins, and both methods return early after that. The setters change the held
 * note and push the new value to LiveData, while add, save and delete pass the held note to the
 * matching use case. A note-change stream started in init is collected in viewModelScope, so it
 * stops when the ViewModel is cleared.
 */
package com.torlaria.gymup.note.presentation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.feature.note.domain.usecase.AddNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.DeleteNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.GetNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.ListenNoteChangeUseCase
import com.torlaria.gymup.feature.note.domain.usecase.SaveNoteUseCase

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class NoteInfoAeViewModel(
  private val getNoteUseCase: GetNoteUseCase,
  private val addNoteUseCase: AddNoteUseCase,
  private val saveNoteUseCase: SaveNoteUseCase,
  private val deleteNoteUseCase: DeleteNoteUseCase,
  private val listenNoteChangeUseCase: ListenNoteChangeUseCase
) : ViewModel() {

  /**
   * Stays null until a load or create succeeds, and every method that touches it checks for null
   * first.
   */
  private var note: Note? = null
  val titleLiveData = MutableLiveData<String>()
  val textLiveData = MutableLiveData<String>()
  val addDateTimeLiveData = MutableLiveData<Long>()
  val colorLiveData = MutableLiveData<Int>()
  val navigateToBackLiveData = MutableLiveData<Boolean>()

  init {
    // React only to changes of the note currently shown
    listenNoteChangeUseCase.execute()
      .filter { it == note?.id }
      .onEach { loadNote(it) }
      .launchIn(viewModelScope)
  }

  fun loadNote(noteId: Long) {
    if (this.note != null) {
      return
    }
    val note: Note?
    try {
      note = getNoteUseCase.execute(noteId)
      this.note = note
    } catch (e: Exception) {
      // Any failure from the use case asks the screen to go back and leaves the note unset.
      navigateToBackLiveData.value = true
      return
    }
    // A null result leaves the note unset and the LiveData untouched, so a later loadNote call
    // fetches again.
    if (note != null) {
      setAllLiveData(note)
    }
  }

  fun createNote(composeTime: Long?) {
    if (this.note != null) {
      return
    }
    val note = Note(
      id = Long.MIN_VALUE, userId = null, title = null, text = null, orderNum = 0, addingTime = null,
      color = null
    ).apply {
      // With composeTime 1000 the new note's adding time is 1000, and with null it is the current
      // clock time.
      addingTime = (if (composeTime != null) {
        composeTime
      } else {
        System.currentTimeMillis()
      })
    }
    setAllLiveData(note)
    this.note = note
  }

  private fun setAllLiveData(note: Note) {
    note.apply {
      titleLiveData.value = title
      textLiveData.value = text
      addDateTimeLiveData.value = addingTime
      // Color is pushed only when it is present, so a null color keeps whatever value
      // colorLiveData already held.
      color?.let { colorLiveData.value = it }
    }
  }

  fun add() {
    if (note != null) {
      addNoteUseCase.execute(note as Note)
    }
  }

  fun save() {
    if (note != null) {
      saveNoteUseCase.execute(note as Note)
    }
  }

  fun delete() {
    if (note != null) {
      deleteNoteUseCase.execute((note as Note).id)
    }
  }

  fun setTitle(title: String) {
    if (note != null) {
      (note as Note).title = title
    }
    // LiveData is updated even while no note is held, so the screen shows the edit although no
    // note stores it.
    titleLiveData.value = title
  }

  fun setText(text: String) {
    if (note != null) {
      (note as Note).text = text
    }
    textLiveData.value = text
  }

  fun setDateTime(time: Long) {
    if (note != null) {
      (note as Note).addingTime = time
    }
    addDateTimeLiveData.value = time
  }

  fun setVisualLabel(color: Int) {
    if (note != null) {
      (note as Note).color = color
    }
    colorLiveData.value = color
  }
}
