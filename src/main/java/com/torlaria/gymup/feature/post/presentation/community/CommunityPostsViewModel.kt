/*
 * Pages community posts into a growing list for the UI and turns post and image taps into
 * navigation commands. Each request derives its offset from a portion counter and runs the use
 * case in viewModelScope. On success the portion is appended to an accumulated list and a copy is
 * published through postsFlow. On failure the counter is rolled back and either the error section
 * or a one-off message is shown. Screen state lives in StateFlows, while one-off actions go
 * through commandFlow.
 */
package com.torlaria.gymup.feature.post.presentation.community

import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.feature.post.domain.entity.ENTITY_TYPE_EXERCISE
import com.torlaria.gymup.feature.post.domain.entity.ENTITY_TYPE_PROGRAM
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.usecase.GetLastPostsUseCase
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CommunityPostsViewModel(
    private val thExerciseRepo : ThExerciseRepo,
    private val thProgramRepo : ThProgramRepo,
    private val getLastPostsUseCase : GetLastPostsUseCase,
    private val resProvider: ResProvider
) : BaseViewModel() {


    /** Visible while a portion of posts is loading */
    private val _loadingIndicatorVisibleFlow = MutableStateFlow(false)
    val loadingIndicatorVisibleFlow = _loadingIndicatorVisibleFlow.asStateFlow()

    /** null until the first portion of posts is loaded */
    private val _postsFlow = MutableStateFlow<List<Post>?>(null)
    val postsFlow = _postsFlow.asStateFlow()

    /** Visible when loading failed and there are no posts yet */
    private val _errorSectionVisibleFlow = MutableStateFlow(false)
    val errorSectionVisibleFlow = _errorSectionVisibleFlow.asStateFlow()

    /**
     * Has no replay or buffer, so a command emitted while nothing collects is lost rather than
     * delivered later.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow = _commandFlow.asSharedFlow()

    // inner state
    private var portionNum : Int = 0
    /**
     * Holds every portion loaded so far. The UI only ever receives copies of it.
     */
    private val items = mutableListOf<Post>()

    init {
        requestDataAndUpdateFlows()
    }

    /**
     * Reads the counter, then increments it. For example, counter 0 gives offset 0 and the counter
     * becomes 1, and the next call gives offset 25 and the counter becomes 2.
     */
    private fun requestDataAndUpdateFlows() = requestDataAndUpdateFlows(portionNum++ * PORTION_SIZE)
    private fun requestDataAndUpdateFlows(offset:Int) {
        _loadingIndicatorVisibleFlow.value = true

        viewModelScope.launch {
            // Any exception from the use case becomes a failed result instead of escaping the
            // coroutine.
            val newItems = runCatching {
                getLastPostsUseCase.execute(offset, size = PORTION_SIZE)
            }
            _loadingIndicatorVisibleFlow.value = false

            newItems.getOrNull()?.let { newItemsNotNull ->
                _errorSectionVisibleFlow.value = false

                // A counter of 1 means this response is for offset 0, such as after a refresh, so
                // old posts are replaced instead of appended to. The counter is read when the
                // response arrives.
                if (portionNum==1) items.clear()
                items.addAll(newItemsNotNull)

                // Publishes a copy so that later changes to items do not alter a list collectors
                // already hold.
                _postsFlow.value = items.toMutableList()
            } ?: kotlin.run {
                // the portion was not loaded, so it has to be requested again
                portionNum--
                if (items.isEmpty()) {
                    // The full error section is shown only when there is nothing to display.
                    // Otherwise a message is shown and the loaded list stays visible.
                    _errorSectionVisibleFlow.value = true
                } else {
                    val msg = resProvider.getStr(R.string.error_error2)
                    _commandFlow.emit(Command.ShowMessage(msg))
                }
            }
        }
    }

    /**
     * Resolves the post's entity through its repository. An unknown entity type or a missing
     * entity emits nothing.
     */
    fun onPostClicked(post: Post) {
        val data = when(post.entityType) {
            ENTITY_TYPE_PROGRAM -> {
                val thProgram = thProgramRepo.getThProgramByStaticId(post.entityId)
                    ?: return
                // Programs pass their globalId, while exercises pass their id.
                Command.NavigateToPostsScreen(
                    post.entityType,
                    thProgram.globalId,
                    post.id,
                    showInfoButton = true,
                    locked = thProgramRepo.isLockedThProgram(thProgram)
                )
            }
            ENTITY_TYPE_EXERCISE -> {
                val thExercise = thExerciseRepo.getThExercise(post.entityId)
                    ?: return
                Command.NavigateToPostsScreen(
                    post.entityType,
                    thExercise.id,
                    post.id,
                    true,
                    thExerciseRepo.isLocked(thExercise)
                )
            }
            else -> null
        } ?: return

        viewModelScope.launch {
            _commandFlow.emit(data)
        }
    }

    /**
     * Loads the next portion at the offset after the posts already counted.
     */
    fun onLastPostBind() {
        requestDataAndUpdateFlows()
    }

    /**
     * Resetting the counter makes the next request use offset 0, and its success branch clears the
     * old items.
     */
    fun onUserSwipedForRefresh() {
        portionNum = 0
        requestDataAndUpdateFlows()
    }

    /**
     * The counter was rolled back on failure, so this re-requests the same offset that failed.
     */
    fun onUserRetryButtonClicked() {
        requestDataAndUpdateFlows()
    }

    /**
     * A program needs a repository lookup to get its id. An exercise passes the post's entityId
     * directly, with the quick-view flag set.
     */
    fun onImageClicked(post : Post) {
        val data = when(post.entityType) {
            ENTITY_TYPE_PROGRAM -> {
                val thProgram = thProgramRepo.getThProgramByStaticId(post.entityId)
                    ?: return
                Command.NavigateToThProgramScreen(thProgram.id)
            }
            ENTITY_TYPE_EXERCISE -> Command.NavigateToThExerciseScreen(post.entityId, true)
            else -> null
        } ?: return

        viewModelScope.launch {
            _commandFlow.emit(data)
        }
    }

    sealed class Command {
        class ShowMessage(val msg:String) : Command()

        /** If user opened from QuickView screen set [isFromQuickView] = true */
        data class NavigateToThExerciseScreen(val thExerciseId:Long, val isFromQuickView:Boolean) : Command()
        data class NavigateToThProgramScreen(val thProgramId:Long) : Command()

        data class NavigateToPostsScreen(
            val entityType:Int,
            val entityId:Long,
            val clickedPostId: Long,
            val showInfoButton:Boolean,
            val locked: Boolean
        ) : Command()
    }

    companion object{
        /**
         * Serves as both the page size and the multiplier for the offset.
         */
        const val PORTION_SIZE = 25
    }
}
