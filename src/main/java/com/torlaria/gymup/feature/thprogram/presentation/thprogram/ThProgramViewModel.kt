/*
 * Loads one program by id when constructed and exposes two screen sections as StateFlows: a muscle
 * scheme with its texts and a bitmap drawn for the current theme, and a preview of the program's
 * posts. Both sections are started from init, each in its own viewModelScope coroutine, and
 * publish by replacing their flow's value. The posts section first publishes a loading state, then
 * either posts or a message explaining why none are shown.
 */
package com.torlaria.gymup.feature.thprogram.presentation.thprogram

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.feature.muscleanalyzer.domain.MusclesHelper
import com.torlaria.gymup.feature.post.domain.entity.ENTITY_TYPE_PROGRAM
import com.torlaria.gymup.feature.post.domain.usecase.GetPostsUseCase
import com.torlaria.gymup.feature.post.presentation.posts.PostItem
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgram
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ThProgramViewModel(
    thProgramId: Long,
    thProgramRepo: ThProgramRepo,
    private val themeManager: ThemeManager,
    private val resProvider: ResProvider,
    private val getPostsUseCase: GetPostsUseCase,
) : ViewModel() {

    /**
     * An unknown id makes construction throw, so later code can rely on thProgram being non-null.
     */
    val thProgram: ThProgram = thProgramRepo.getThProgramById(thProgramId)
        ?: throw IllegalArgumentException()

    private val _muscleSchemeFlow = MutableStateFlow(MuscleSchemeData())
    val muscleSchemeFlow: StateFlow<MuscleSchemeData> = _muscleSchemeFlow.asStateFlow()

    private val _postsSectionFlow = MutableStateFlow(PostSectionData(false, listOf(), null))
    val postsSectionFlow: StateFlow<PostSectionData> = _postsSectionFlow.asStateFlow()

    /**
     * Runs after the property initializers above, so thProgram and both flows exist before these
     * updates write to them.
     */
    init {
        updateMuscleSchemeSection()
        updatePostsSection()
    }

    private fun updateMuscleSchemeSection() = viewModelScope.launch {
        val scheme = MusclesHelper.getMuscleScheme(thProgram.id)

        _muscleSchemeFlow.value = MuscleSchemeData(
            mainMuscles = scheme.mainMusclesText,
            otherMuscles = scheme.otherMusclesText,
            scheme = scheme.getFilledBitmap(true, themeManager.isLightTheme)
        )
    }

    private fun updatePostsSection() {
        // Sets the loading flag before the coroutine starts, so observers never see the idle state
        // after init.
        _postsSectionFlow.value = PostSectionData(true, listOf(), null)

        viewModelScope.launch {
            // Any exception from the use case becomes a failed Result, so getOrNull() returns null
            // and the error text is chosen below.
            val result = runCatching {
                getPostsUseCase.execute(ENTITY_TYPE_PROGRAM, thProgram.globalId).map { PostItem(it) }
            }

            var emptyText: String? = null
            // A failed load gets the error text, and a successful empty list gets the no-posts
            // text.
            if (result.getOrNull() == null) {
                emptyText = resProvider.getStr(R.string.post_loadingDataError_error)
            } else if (result.getOrNull()?.isEmpty() == true) {
                emptyText = resProvider.getStr(R.string.post_noPostsYet_msg)
            }

            // Only root posts are shown in the preview section
            val posts = result.getOrNull()
                ?.filter { it.post.isRoot }
                ?.take(3)
                ?: listOf()

            _postsSectionFlow.value = PostSectionData(
                showLoadingIndicator = false,
                posts = posts,
                emptyReasonText = emptyText
            )
        }
    }

    /**
     * The null defaults are the initial state, published until the scheme is loaded.
     */
    data class MuscleSchemeData(
        val mainMuscles: String? = null,
        val otherMuscles: String? = null,
        val scheme: Bitmap? = null
    )

    data class PostSectionData(
        val showLoadingIndicator: Boolean,
        val posts: List<PostItem>,
        val emptyReasonText: String?
    )
}
