/*
 * Backs a screen that adds a new note or edits an existing one. The constructor decides the mode
 * and fills the editable title, text, date-time and color state flows. Input handlers update those
 * flows. One-off UI events such as dialogs, snackbars and navigation go out through a separate
 * command flow. When the action button is pressed, the current flow values are written back,
 * either into the loaded note or into a new one, and then the screen navigates back.
 */
package com.torlaria.gymup.feature.note.presentation.note

import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.feature.note.domain.model.description
import com.torlaria.gymup.feature.note.domain.usecase.AddNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.DeleteNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.GetNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.SaveNoteUseCase
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * When noteId is given, composeTime is ignored. When both are null, the date stays at the moment
 * the view model was created.
 */
class NoteInfoAeViewModel(
    noteId: Long?,
    composeTime: Long?,
    getNoteUseCase: GetNoteUseCase,
    private val addNoteUseCase: AddNoteUseCase,
    private val saveNoteUseCase: SaveNoteUseCase,
    private val deleteNoteUseCase: DeleteNoteUseCase,
    private val currentUserManager: CurrentUserManager,
) : BaseViewModel() {

    private val _titleFlow = MutableStateFlow<String?>(null)
    val titleFlow: StateFlow<String?> = _titleFlow.asStateFlow()

    private val _textFlow = MutableStateFlow<String?>(null)
    val textFlow: StateFlow<String?> = _textFlow.asStateFlow()

    /**
     * This starts at construction time but can become null through onDateEntered(null). Readers
     * therefore fall back to the current time.
     */
    private val _dateTimeMsFlow = MutableStateFlow<Long?>(System.currentTimeMillis())
    val dateTimeMsFlow: StateFlow<Long?> = _dateTimeMsFlow.asStateFlow()

    private val _colorFlow = MutableStateFlow<Int?>(null)
    val colorFlow: StateFlow<Int?> = _colorFlow.asStateFlow()

    private val _mainButtonTextFlow = MutableStateFlow(R.string.action_addToNotebook)
    val mainButtonTextFlow: StateFlow<Int> = _mainButtonTextFlow.asStateFlow()

    private val _showDeleteItemInOptionsMenuFlow = MutableStateFlow(false)
    val showDeleteItemInOptionsMenuFlow: StateFlow<Boolean> = _showDeleteItemInOptionsMenuFlow.asStateFlow()

    /**
     * This flow has no replay, so a command emitted while nothing is collecting is dropped.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    /**
     * Holds a value only in edit mode. onActionButtonClicked changes this same object in place
     * before saving it.
     */
    private var noteToEdit: Note? = null

    init {
        if (noteId != null) {
            // If the use case yields null here, the screen stays in add mode.
            noteToEdit = getNoteUseCase.execute(noteId)
        } else if (composeTime != null) {
            _dateTimeMsFlow.value = composeTime
        }

        // Values from the loaded note replace the default date-time.
        noteToEdit?.let {
            _titleFlow.value = it.title
            _textFlow.value = it.text
            _dateTimeMsFlow.value = it.addingTime
            _colorFlow.value = it.color
        }

        // Edit mode shows the delete option and the Save label; add mode shows neither.
        _showDeleteItemInOptionsMenuFlow.value = noteToEdit != null
        _mainButtonTextFlow.value =
            if (noteToEdit != null) R.string.action_save else R.string.action_addToNotebook
    }

    fun onTitleEntered(title: String) {
        _titleFlow.value = title
    }

    fun onTextEntered(text: String) {
        _textFlow.value = text
    }

    fun onDateClicked() {
        // The dialog needs a concrete time, so a cleared date falls back to now.
        command(Command.ShowDateDialog(dateTimeMsFlow.value ?: System.currentTimeMillis()))
    }

    fun onTimeClicked() {
        command(Command.ShowTimeDialog(dateTimeMsFlow.value ?: System.currentTimeMillis()))
    }

    fun onVisualLabelHelpClicked() {
        command(Command.ShowVisualLabelTooltip)
    }

    fun onVisualLabelClicked() {
        command(Command.ShowVisualLabelDialog(colorFlow.value))
    }

    fun onOptionsMenuAddOrSaveClicked() {
        onActionButtonClicked()
    }

    fun onOptionsMenuDeleteClicked() {
        // The list holds one entry, which is null when no note was loaded.
        command(Command.ShowDeleteConfirmDialog(listOf(noteToEdit?.description)))
    }

    /**
     * Launching a coroutine lets the plain, non-suspending handlers emit on the suspending shared
     * flow.
     */
    private fun command(command: Command): Job = viewModelScope.launch {
        _commandFlow.emit(command)
    }

    fun onDateEntered(timeMs: Long?) {
        _dateTimeMsFlow.value = timeMs
    }

    fun onTimeEntered(timeMs: Long) {
        _dateTimeMsFlow.value = timeMs
    }

    fun onVisualLabelEntered(color: Int?) {
        _colorFlow.value = color
    }

    fun onDeleteConfirmed() {
        // In add mode there is nothing to delete, so no navigation happens either.
        noteToEdit?.run {
            deleteNoteUseCase.execute(id)
            command(Command.NavigateBack)
        }
    }

    fun onActionButtonClicked() {
        // At least one of title or text must be non-empty. For example, title "" and text null
        // shows the snackbar and saves nothing.
        if (titleFlow.value.isNullOrEmpty()
            && textFlow.value.isNullOrEmpty()
        ) {
            command(Command.ShowSnackbar(R.string.error_fillNecessaryFields))
            return
        }
        // Editing keeps the note's id and creation date, and it copies addingTime as it is, even
        // when that is null.
        noteToEdit?.apply {
            title = titleFlow.value
            text = textFlow.value
            color = colorFlow.value
            addingTime = dateTimeMsFlow.value
            saveNoteUseCase.execute(this)
        } ?: run {
            val currUserId = currentUserManager.currUserId
            // A new note never gets a null adding time. If the date was cleared, it uses the
            // current time, which then equals creationDate.
            val addingTime = dateTimeMsFlow.value ?: System.currentTimeMillis()
            val creationDate = System.currentTimeMillis()
            // Long.MIN_VALUE marks a note that has not been stored yet
            addNoteUseCase.execute(
                Note(
                    Long.MIN_VALUE,
                    currUserId,
                    titleFlow.value,
                    textFlow.value,
                    creationDate,
                    addingTime,
                    colorFlow.value
                )
            )
        }
        // This runs after both save and add, but not after the validation failure above.
        command(Command.NavigateBack)
    }

    /**
     * These are one-shot events for the view. ShowDeleteConfirmDialog takes a list, although this
     * view model only ever sends a single description.
     */
    sealed class Command {
        data class ShowSnackbar(@StringRes val resId: Int) : Command()
        data class ShowDateDialog(val dateTimeMs: Long) : Command()
        data class ShowTimeDialog(val dateTimeMs: Long) : Command()
        object ShowVisualLabelTooltip : Command()
        data class ShowVisualLabelDialog(val color: Int?) : Command()
        object NavigateBack : Command()
        data class ShowDeleteConfirmDialog(val descriptions: List<String?>) : Command()
    }
}
