/*
 * Shows a catalog program's details screen: its descriptive fields, the root exercises of its
 * first day with supersets expanded into numbered children, a muscle summary and a short list of
 * posts. It also offers a main action that copies the program into the user's own programs. Static
 * sections are built synchronously in onCreateView from viewModel.thProgram and the injected
 * repositories. The muscle and post sections are redrawn on every emission of the view model's
 * flows, collected in the view lifecycle scope. The cached lockedProgram flag decides whether
 * adding and opening the full exercise list are allowed or replaced by upgrade prompts.
 */
package com.torlaria.gymup.feature.thprogram.presentation.thprogram

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.model.BorderSettings
import com.torlaria.gymup.appcore.ui.model.getBorderColor
import com.torlaria.gymup.appcore.ui.model.getBorderWidth
import com.torlaria.gymup.appcore.utils.isEllipsized
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.setTextOrHide
import com.torlaria.gymup.databinding.FragmentThprogramInfoBinding
import com.torlaria.gymup.databinding.ItemExerciseImageBinding
import com.torlaria.gymup.databinding.ItemExerciseNameBinding
import com.torlaria.gymup.databinding.ItemPostShortBinding
import com.torlaria.gymup.databinding.ItemThprogramExerciseBinding
import com.torlaria.gymup.feature.post.domain.entity.ENTITY_TYPE_PROGRAM
import com.torlaria.gymup.feature.post.presentation.posts.POST_LANG_ENGLISH_NOW
import com.torlaria.gymup.feature.post.presentation.posts.PostItem
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.entity.ruleFromRes
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.usecase.AddThProgramToProgramsUseCase
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgram
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Implements MainActionButtonController by exposing mainActionButtonState and reacting in
 * onMainActionButtonClicked, so the hosting screen owns the actual button.
 */
class ThProgramInfoFragment : MyFragment(), MainActionButtonController {

    companion object {
        private const val POST_AMOUNT_IN_PREVIEW = 3
    }

    private val args: ThProgramInfoFragmentArgs by navArgs()
    /**
     * The view model is created with args.thProgramId as its parameter, so every
     * viewModel.thProgram read below refers to that program.
     */
    private val viewModel: ThProgramViewModel by viewModel { parametersOf(args.thProgramId) }
    private val thProgramRepo: ThProgramRepo by inject()
    private val dayRepo: DayRepo by inject()
    private val dExerciseRepo: DExerciseRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val themeManager: ThemeManager by inject()
    private val addThProgramToProgramsUseCase: AddThProgramToProgramsUseCase by inject()
    private val entityResHelper: EntityResHelper by inject()
    private lateinit var binding: FragmentThprogramInfoBinding
    /**
     * Evaluated once, on first access, which happens inside fillInfoSection during onCreateView;
     * later reads reuse that value, whereas navigateToPosts asks the repository again each time.
     */
    private val lockedProgram: Boolean by lazy { thProgramRepo.isLockedThProgram(viewModel.thProgram) }
    private val borderSettings: BorderSettings by lazy { themeManager.borderSettings }

    /**
     * Starts as null and receives its real state in onCreateView, so observers see no button
     * before the view exists.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with the fragment's own layoutInflater and without the container; the root is
        // returned below and attached by the framework.
        binding = FragmentThprogramInfoBinding.inflate(layoutInflater)
        // Both fill calls read viewModel.thProgram and the repositories directly, so the static
        // content is in place before the flow observers start drawing.
        fillInfoSection()
        fillExercisesSection()

        // The button is shown unless the navigation argument asks to hide it; because this runs on
        // every view creation, a recreated view shows it again even after a successful add.
        mainActionButtonState.value = ActionButtonState(
            text = getString(R.string.thProgram_addToHandbook_action),
            visible = !args.hideAddButton,
        )

        setViewListeners()
        setViewModelObservers()

        return binding.root
    }

    override fun onMainActionButtonClicked() {
        // A locked program only shows the upgrade snackbar; nothing is copied and the button stays
        // visible.
        if (lockedProgram) {
            uiHelper.showAvailableInProSnackbar("addThProgram")
        } else {
            // The current time is passed along with the program; the button is then hidden so the
            // same screen cannot trigger a second copy.
            addThProgramToProgramsUseCase(viewModel.thProgram, System.currentTimeMillis())

            mainActionButtonState.update {
                it?.copy(visible = false)
            }

            showSuccessResultDialog(getString(R.string.thProgramInfo_addedToNotebook_msg))
        }
    }

    private fun setViewListeners() {
        binding.incPosts.btnDetails.setOnSafeClickListener {
            // -1L is the same value navigateToPosts substitutes for a null clickedPostId, so this
            // opens the list with no post selected.
            navigateToPosts(viewModel.thProgram, -1L)
        }
    }

    private fun setViewModelObservers() {
        // Each emission overwrites both muscle texts, using "-" when a field is null, and reloads
        // the scheme image with a blur radius of 1.
        viewModel.muscleSchemeFlow
            .onEach { showMusclesSectionData ->
                binding.tvMainMuscleWorked.text = showMusclesSectionData.mainMuscles ?: "-"
                binding.tvOtherMuscles.text = showMusclesSectionData.otherMuscles ?: "-"
                Glide.with(requireContext())
                    .load(showMusclesSectionData.scheme)
                    .apply(RequestOptions.bitmapTransform(BlurTransformation(1)))
                    .into(binding.ivMusclesScheme)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Collection stops when the view lifecycle ends, so binding is never touched after the
        // view is destroyed.
        viewModel.postsSectionFlow
            .onEach { sectionData ->
                binding.incPosts.pbLoading.isVisible = sectionData.showLoadingIndicator
                binding.incPosts.tvNoPostsReason.setTextOrHide(sectionData.emptyReasonText)
                // Old rows are cleared first, so each emission replaces the preview list instead
                // of appending to it.
                binding.incPosts.llFeedbackContainer.removeAllViews()
                sectionData.posts.forEach { post ->
                    getPostView(post).apply {
                        // Each row opens the posts screen with its own post id, unlike the details
                        // button that passes -1L.
                        setOnSafeClickListener {
                            navigateToPosts(
                                thProgram = viewModel.thProgram,
                                clickedPostId = post.post.id
                            )
                        }
                    }.also { view ->
                        binding.incPosts.llFeedbackContainer.addView(view)
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun fillInfoSection() {
        binding.tvName.text = viewModel.thProgram.nameStr
        binding.tvPlace.setValueOrHideParent(viewModel.thProgram.placeStr)
        binding.tvGender.setValueOrHideParent(viewModel.thProgram.genderStr)
        binding.tvFreq.setValueOrHideParent(viewModel.thProgram.frequencyStr)
        binding.tvLevel.setValueOrHideParent(viewModel.thProgram.levelStr)
        binding.tvPurpose.setValueOrHideParent(viewModel.thProgram.purposeStr)
        binding.tvShortDescription.setValueOrHideParent(viewModel.thProgram.descriptionStr)
        binding.tvInfo.setValueOrHideParent(viewModel.thProgram.infoStr)
        // The expand button starts invisible, keeping its space, because ellipsis can only be
        // checked after layout; the posted block runs then and either shows the button or removes
        // it.
        binding.btnExpand.isInvisible = true
        binding.tvInfo.post {
            if (binding.tvInfo.isEllipsized()) {
                binding.btnExpand.isVisible = true
                binding.btnExpand.setOnSafeClickListener {
                    // Expanding lifts the line limit and hides the button for good; there is no
                    // collapse path.
                    binding.tvInfo.maxLines = Int.MAX_VALUE
                    it.isGone = true
                }
            } else {
                binding.btnExpand.isGone = true
            }
        }
        // When locked, the availability row stays visible and opens the purchase screen; otherwise
        // the row is hidden.
        if (lockedProgram) {
            binding.llIsAvailable.setOnSafeClickListener {
                uiHelper.openPurchaseScreen("thProgramRestrictMsg")
            }
        } else {
            binding.llIsAvailable.isVisible = false
        }
    }

    /**
     * Hides the whole parent row, label included, when the value is null; an empty string is still
     * shown. The parent must be a ViewGroup or the cast throws.
     */
    private fun TextView.setValueOrHideParent(value: String?) {
        if (value == null) {
            (this.parent as ViewGroup).isGone = true
        } else {
            this.text = value
        }
    }

    private fun fillExercisesSection() {
        binding.btnShowAllExercises.setOnSafeClickListener {
            if (lockedProgram) {
                uiHelper.showAvailableInProSnackbar("showThProgramExercises")
            } else {
                // The program's id is passed as the second argument to the quick view screen; this
                // path is reachable only when the program is not locked.
                findNavController().navigateSafe(
                    ThProgramInfoFragmentDirections
                        .actionThProgramInfoFragmentToProgramQuickViewFragment(
                            Long.MIN_VALUE,
                            viewModel.thProgram.id
                        )
                )
            }
        }

        // Only the first day is listed, so a program with no days makes this index throw.
        val day = dayRepo.getThDays(viewModel.thProgram.id)[0]
        dExerciseRepo.getRootExercises(day.id).forEach { exercise ->
            getExerciseView(exercise).also {
                binding.llExercisesContainer.addView(it)
            }
        }
    }

    private fun getExerciseView(exercise: Exercise): View {
        val itemBinding = ItemThprogramExerciseBinding.inflate(layoutInflater)
        // Rest text is hidden by default and shown only when the helper returns a non-null string.
        itemBinding.tvRest.isGone = true
        entityResHelper.getAllRestDurationsStr(exercise)?.let { allRestDurationsStr ->
            itemBinding.tvRest.isVisible = true
            itemBinding.tvRest.text = allRestDurationsStr
        }

        // A plain exercise makes the whole card clickable, so its name row gets no listener and no
        // number (num -1, needListener false). thExerciseId must be non-null or the click throws.
        if (!exercise.hasChild) {
            itemBinding.tvSetsType.isGone = true
            itemBinding.root.setOnSafeClickListener {
                findNavController().navigateSafe(
                    ThProgramInfoFragmentDirections
                        .actionThProgramInfoFragmentToThExerciseFragment(
                            thExerciseId = exercise.thExerciseId!!,
                            selectionMode = false
                        )
                )
            }
            addViews(itemBinding, exercise, -1, false)
        } else {
            // A superset card has no click of its own; each child is numbered from 1 in repository
            // order and gets its own clickable name row.
            itemBinding.tvSetsType.isVisible = true
            itemBinding.tvSetsType.text = requireContext().getString(R.string.title_supersets)
            var ordinalNumber = 1
            dExerciseRepo.getChildExercises(exercise.id).forEach { childExercise ->
                addViews(itemBinding, childExercise, ordinalNumber++, true)
            }
        }
        return itemBinding.root
    }

    private fun addViews(
        bindingThProgram: ItemThprogramExerciseBinding,
        exercise: Exercise, num: Int, needListener: Boolean
    ) {
        // Each call adds exactly one image and one name view, so the images and names sections
        // stay aligned by position.
        var bindingImage = ItemExerciseImageBinding.inflate(layoutInflater)
        thExerciseRepo.getThExercise(exercise.thExerciseId)!!.also { thExercise ->
            bindingImage.ivImage.setImageDrawable(thExerciseRepo.getBestThumb(thExercise))
            val color = thExercise.color

            bindingImage.ivImage.setBorderColor(borderSettings.getBorderColor(color))
            bindingImage.ivImage.setBorderWidth(borderSettings.getBorderWidth(color))
        }
        bindingThProgram.llImagesSection.addView(bindingImage.root)

        var bindingName = ItemExerciseNameBinding.inflate(layoutInflater)
        // For example num 2 gives "2. " before the exercise name, while -1 gives no prefix.
        val orderStr = if (num >= 1) "$num. " else ""
        // The catalog exercise must exist for the stored id, otherwise the non-null assertion
        // throws.
        val thExercise = thExerciseRepo.getThExercise(exercise.thExerciseId)!!
        bindingName.tvName.text = String.format("%s%s", orderStr, thExercise.bestName)
        bindingName.tvStrategy.isGone = true
        // The strategy line appears only when the exercise has a rule.
        if (exercise.rule != null) {
            bindingName.tvStrategy.isVisible = true
            bindingName.tvStrategy.text = exercise.ruleFromRes(requireContext())
        }
        if (needListener) {
            bindingName.root.setOnSafeClickListener {
                findNavController().navigateSafe(
                    ThProgramInfoFragmentDirections
                        .actionThProgramInfoFragmentToThExerciseFragment(
                            thExerciseId = exercise.thExerciseId!!,
                            selectionMode = false
                        )
                )
            }
        } else {
            // Without a listener the name row's background drawable is removed.
            bindingName.root.background = null
        }
        bindingThProgram.llNamesSection.addView(bindingName.root)
    }

    private fun navigateToPosts(
        thProgram: ThProgram,
        clickedPostId: Long? = null
    ) {
        // A null clickedPostId becomes -1L, and the lock state is queried fresh here rather than
        // read from lockedProgram.
        findNavController().navigateSafe(
            ThProgramInfoFragmentDirections.actionThProgramInfoFragmentToPostsFragment(
                entityType = ENTITY_TYPE_PROGRAM,
                entityId = thProgram.globalId,
                clickedPostId = clickedPostId ?: -1L,
                showInfoButton = false,
                lockedEntity = thProgramRepo.isLockedThProgram(thProgram),
            )
        )
    }

    private fun showSuccessResultDialog(text: String) {
        // A null listener on the positive button means tapping OK just dismisses the dialog.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_done)
            .setMessage(text)
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    private fun getPostView(postItem: PostItem): View {
        // When currentLangType is POST_LANG_ENGLISH_NOW the En username and comment are used,
        // otherwise the default fields.
        val (username, comment) = if (postItem.currentLangType == POST_LANG_ENGLISH_NOW) {
            postItem.post.usernameEn to postItem.post.commentEn
        } else {
            postItem.post.username to postItem.post.comment
        }
        val itemBinding = ItemPostShortBinding.inflate(layoutInflater)
        // The avatar abbreviation is derived from the same username chosen above, so it matches
        // the displayed name's language.
        itemBinding.tvNameAbbr.text = MyLib.getNameAbbr(username)
        itemBinding.tvUsername.text = username
        itemBinding.tvComment.text = comment
        // The like count is hidden unless positive; for example 0 stays hidden while 5 shows "5".
        itemBinding.tvLikeAmount.isGone = true
        if (postItem.post.upAmount > 0) {
            itemBinding.tvLikeAmount.isVisible = true
            itemBinding.tvLikeAmount.text = postItem.post.upAmount.toString()
        }
        return itemBinding.root
    }
}
