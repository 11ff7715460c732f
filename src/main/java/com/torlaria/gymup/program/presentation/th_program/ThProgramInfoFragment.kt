/*
 * Shows one ThProgram's details: its info fields, the exercises of its first day, a muscle scheme
 * and a short list of posts, plus a main action button that adds the program to the user's
 * programs. onCreateView builds the info and exercise sections at once from viewModel.thProgram
 * and the two repositories, sets the button's first state, then subscribes to two view-model flows
 * that keep redrawing the muscle and posts sections. The locked status is read once through
 * lockedProgram and shared by the button, the exercise-list button and the availability row. Every
 * exercise and post row is inflated by hand and added to a LinearLayout container.
 */
package com.torlaria.gymup.program.presentation.th_program

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.setTextOrHide
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.isEllipsized
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.common.presentation.getBorderColor
import com.torlaria.gymup.common.presentation.getBorderWidth
import com.torlaria.gymup.databinding.FragmentThprogramInfoBinding
import com.torlaria.gymup.databinding.ItemExerciseImageBinding
import com.torlaria.gymup.databinding.ItemExerciseNameBinding
import com.torlaria.gymup.databinding.ItemPostShortBinding
import com.torlaria.gymup.databinding.ItemThprogramExerciseBinding
import com.torlaria.gymup.exercise.domain.getAllRestDurationsStr
import com.torlaria.gymup.post.presentation.posts.PostItem
import com.torlaria.gymup.program.domain.entity.Exercise
import com.torlaria.gymup.program.domain.entity.ThProgram
import com.torlaria.gymup.program.domain.entity.ruleFromRes
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.bestName
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ThProgramInfoFragment : MyFragment(), MainActionButtonController {
    private lateinit var binding: FragmentThprogramInfoBinding
    private val args: ThProgramInfoFragmentArgs by navArgs()
    /**
     * The view model gets the navigation argument thProgramId through Koin's parametersOf, so args
     * must be readable when the view model is first used.
     */
    private val viewModel: ThProgramViewModel by viewModel { parametersOf(args.thProgramId) }
    private val programRepo by inject<ProgramRepo>()
    private val thExerciseRepo by inject<ThExerciseRepo>()
    private val themeManager by inject<ThemeManager>()
    /**
     * Worked out on first access (in fillInfoSection during onCreateView) and then kept for the
     * life of this fragment instance, so a later change in lock status is not seen here.
     */
    private val lockedProgram by lazy { programRepo.isLockedThProgram(viewModel.thProgram) }
    private val borderSettings by lazy { themeManager.borderSettings }

    /**
     * Stays null until onCreateView assigns the first state; onMainActionButtonClicked later
     * changes it through copy.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    /**
     * When locked, nothing is added and only the pro snackbar is shown. Otherwise the program is
     * added with the current time in milliseconds, the button is hidden and a confirmation dialog
     * opens.
     */
    override fun onMainActionButtonClicked() {
        if (lockedProgram) {
            act.showAvailableInProSnackbar("addThProgram")
        } else {
            programRepo.addThProgramToPrograms(viewModel.thProgram, System.currentTimeMillis())
            // The safe call leaves the state null if it was never set; otherwise only isVisible
            // changes and the text is kept.
            mainActionButtonState.value = mainActionButtonState.value?.copy(isVisible = false)
            showSuccessResultDialog(getString(R.string.thProgramInfo_addedToNotebook_msg))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates with the fragment's own layoutInflater and without the container, so the root
        // is not attached here; the returned view is attached by the fragment framework.
        binding = FragmentThprogramInfoBinding.inflate(layoutInflater)

        // setup views
        fillInfoSection()
        fillExercisesSection()
        // The button starts hidden when the caller passed hideAddButton = true.
        mainActionButtonState.value = ActionButtonState(
            text = getString(R.string.thProgram_addToHandbook_action),
            isVisible = !args.hideAddButton
        )

        // setup listeners and flow observers
        setViewListeners()
        setViewModelObservers()

        return binding.root
    }

    private fun setViewListeners() {
        binding.incPosts.btnDetails.setOnSafeClickListener {
            navigateToPosts(thProgram = viewModel.thProgram)
        }
    }

    private fun setViewModelObservers() {
        // Each emission overwrites both muscle texts, showing "-" for a null value, and loads the
        // scheme image through Glide with a blur radius of 1.
        viewModel.muscleSchemeFlow.onEach { data: ThProgramViewModel.MuscleSchemeData ->
            binding.apply {
                tvMainMuscleWorked.text = data.mainMuscles ?: "-"
                tvOtherMuscles.text = data.otherMuscles ?: "-"

                Glide.with(requireContext()).load(
                    data.scheme
                ).apply(
                    RequestOptions.bitmapTransform(BlurTransformation(1))
                ).into(ivMusclesScheme)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Each emission rebuilds the whole posts list. The container is cleared first so repeated
        // emissions replace the rows instead of adding duplicates.
        viewModel.postsSectionFlow.onEach { data: ThProgramViewModel.PostSectionData ->
            binding.incPosts.pbLoading.visibility = if (data.showLoadingIndicator) View.VISIBLE else View.GONE
            binding.incPosts.tvNoPostsReason.setTextOrHide(data.emptyReasonText)
            binding.incPosts.llFeedbackContainer.removeAllViews()
            data.posts.forEach { postItem ->
                val postView = getPostView(postItem)
                postView.setOnSafeClickListener {
                    // The button at the top of the section opens the same screen with no post id,
                    // which navigateToPosts turns into -1.
                    navigateToPosts(thProgram = viewModel.thProgram, clickedPostId = postItem.post.id)
                }
                binding.incPosts.llFeedbackContainer.addView(postView)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun fillInfoSection() {
        binding.tvName.text = viewModel.thProgram.nameStr
        setValueOrHideParent(view = binding.tvPlace, value = viewModel.thProgram.placeStr)
        setValueOrHideParent(view = binding.tvGender, value = viewModel.thProgram.genderStr)
        setValueOrHideParent(view = binding.tvFreq, value = viewModel.thProgram.frequencyStr)
        setValueOrHideParent(view = binding.tvLevel, value = viewModel.thProgram.levelStr)
        setValueOrHideParent(view = binding.tvPurpose, value = viewModel.thProgram.purposeStr)
        setValueOrHideParent(view = binding.tvShortDescription, value = viewModel.thProgram.descriptionStr)
        setValueOrHideParent(view = binding.tvInfo, value = viewModel.thProgram.infoStr)
        // Kept INVISIBLE rather than GONE until the text is laid out. The posted block runs after
        // layout, when isEllipsized can tell whether maxLines cut the text.
        binding.btnExpand.visibility = View.INVISIBLE
        binding.tvInfo.post {
            if (binding.tvInfo.isEllipsized()) {
                binding.btnExpand.visibility = View.VISIBLE
                binding.btnExpand.setOnSafeClickListener {
                    // Removing the line limit shows the full text; the button then hides itself,
                    // so the text can be expanded only once.
                    binding.tvInfo.maxLines = Integer.MAX_VALUE
                    it.visibility = View.GONE
                }
            } else {
                binding.btnExpand.visibility = View.GONE
            }
        }
        // A locked program keeps the availability row visible and clickable for limitation
        // details; an unlocked one hides the row.
        if (lockedProgram) {
            binding.llIsAvailable.setOnSafeClickListener {
                act.onLimitationDetails("thProgramRestrictMsg")
            }
        } else {
            binding.llIsAvailable.visibility = View.GONE
        }
    }

    /**
     * A null value hides the TextView's parent rather than the TextView itself, so the whole row
     * goes away. The cast requires that parent to be a ViewGroup.
     */
    private fun setValueOrHideParent(view: TextView, value: String?) {
        if (value == null) {
            (view.parent as ViewGroup).visibility = View.GONE
        } else {
            view.text = value
        }
    }

    private fun fillExercisesSection() {
        binding.btnShowAllExercises.setOnSafeClickListener {
            if (lockedProgram)
                act.showAvailableInProSnackbar("showThProgramExercises")
            else {
                val action = ThProgramInfoFragmentDirections.actionThProgramInfoFragmentToProgramQuickViewFragment(programId = Long.MIN_VALUE, thProgramId = viewModel.thProgram.id)
                findNavController().navigateSafe(action)
            }
        }
        // Only the first day's exercises are shown. An empty day list makes [0] throw.
        val day = programRepo.getThDays(viewModel.thProgram.id)[0] // only first day!

        programRepo.getRootExercises(day.id).forEach { exercise: Exercise ->
            val exerciseView = getExerciseView(exercise)

            // END - add created views to container
            binding.llExercisesContainer.addView(exerciseView)
        }
    }

    /**
     * Rest durations are shown only when getAllRestDurationsStr returns text. An exercise with no
     * children gets a single unnumbered image and name, and the whole row opens its details. A
     * parent exercise gets the supersets label and one numbered, separately clickable entry per
     * child. For example, children A and B show as "1. A" and "2. B".
     */
    private fun getExerciseView(exercise: Exercise): View {
        val bindingThProgram = ItemThprogramExerciseBinding.inflate(layoutInflater)

        bindingThProgram.tvRest.visibility = View.GONE
        exercise.getAllRestDurationsStr(resources)?.let { restDurationsStr: String ->
            bindingThProgram.tvRest.visibility = View.VISIBLE
            bindingThProgram.tvRest.text = restDurationsStr
        }

        // set click open details
        if (!exercise.hasChild) {
            bindingThProgram.tvSetsType.visibility = View.GONE

            bindingThProgram.root.setOnSafeClickListener {
                // The !! requires every childless root exercise to carry a thExerciseId.
                val action = ThProgramInfoFragmentDirections.actionThProgramInfoFragmentToThExerciseFragment(thExerciseId = exercise.thExerciseId!!, hideAddButton = false)
                findNavController().navigateSafe(action)
            }

            // Passing -1 leaves the name without a number. needListener is false because the outer
            // row already handles the click.
            addViews(bindingThProgram, exercise, -1, needListener = false)
        } else {
            bindingThProgram.tvSetsType.visibility = View.VISIBLE
            bindingThProgram.tvSetsType.text = act.getString(R.string.title_supersets)

            programRepo.getChildExercises(exercise.id).forEachIndexed { index, child ->
                addViews(bindingThProgram, child, index + 1, needListener = true)
            }
        }
        return bindingThProgram.root
    }

    /**
     * Each call adds one thumbnail to the images column and one name to the names column of the
     * same row, so images and names stay in the same order.
     */
    private fun addViews(bindingThProgram: ItemThprogramExerciseBinding, exercise: Exercise, num: Int, needListener: Boolean) {
        /* add views to single exercise row */

        val bindingImage = ItemExerciseImageBinding.inflate(layoutInflater)
        // The !! requires the repository to find an exercise for this id.
        val thExercise = thExerciseRepo.getThExercise(exercise.thExerciseId)!!
        bindingImage.ivImage.setImageDrawable(thExerciseRepo.getBestThumb(thExercise))
        // Border color and width both come from the theme's border settings, keyed by the
        // exercise's color.
        bindingImage.ivImage.borderColor = borderSettings.getBorderColor(thExercise.color)
        bindingImage.ivImage.borderWidth = borderSettings.getBorderWidth(thExercise.color)
        // add view
        bindingThProgram.llImagesSection.addView(bindingImage.root)

        // TEXT
        val bindingName = ItemExerciseNameBinding.inflate(layoutInflater)
        // A num of 1 or more adds a prefix, so num = 2 gives "2. " followed by the best name. The
        // -1 used for single exercises gives no prefix.
        bindingName.tvName.text = "${if (num >= 1) "$num. " else ""}${thExerciseRepo.getThExercise(exercise.thExerciseId)!!.bestName}"
        bindingName.tvStrategy.visibility = View.GONE
        // The strategy line stays hidden unless the exercise has a rule, whose text comes from
        // resources.
        if (exercise.rule != null) {
            bindingName.tvStrategy.visibility = View.VISIBLE
            bindingName.tvStrategy.text = exercise.ruleFromRes(resources)
        }

        if (needListener) {
            bindingName.root.setOnSafeClickListener {
                val action = ThProgramInfoFragmentDirections.actionThProgramInfoFragmentToThExerciseFragment(thExerciseId = exercise.thExerciseId!!, hideAddButton = false)
                findNavController().navigateSafe(action)
            }
        } else {
            // non-clickable row: drop the item background
            bindingName.root.background = null
        }

        // add view
        bindingThProgram.llNamesSection.addView(bindingName.root)
    }

    private fun navigateToPosts(thProgram: ThProgram, clickedPostId: Long? = null) {
        // isLocked is asked of the repository again here instead of using the cached
        // lockedProgram. A missing clickedPostId is sent as -1L because the navigation argument is
        // a plain Long.
        val action = ThProgramInfoFragmentDirections.actionThProgramInfoFragmentToPostsFragment(
            requestType = 1,
            mainMuscleGroupId = thProgram.globalId,
            clickedPostId = clickedPostId ?: -1L,
            editableMainItem = false,
            isLocked = programRepo.isLockedThProgram(thProgram = thProgram)
        )
        findNavController().navigateSafe(action)
    }

    /**
     * The OK button has no listener, so clicking it only dismisses the dialog.
     */
    private fun showSuccessResultDialog(text: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_done)
            .setMessage(text)
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    private fun getPostView(postItem: PostItem): View {
        // language type 3 shows the English fields
        val (username, comment) = if (postItem.currentLangType == 3) {
            // Any other language type uses the default username and comment fields.
            postItem.post.usernameEn to postItem.post.commentEn
        } else {
            postItem.post.username to postItem.post.comment
        }

        val bindingItem = ItemPostShortBinding.inflate(layoutInflater)
        // The abbreviation badge is built from the same username chosen above, so it follows the
        // language choice.
        bindingItem.tvNameAbbr.text = MyLib.getNameAbbr(username)
        bindingItem.tvUsername.text = username
        bindingItem.tvComment.text = comment

        //upNum
        bindingItem.tvLikeAmount.visibility = View.GONE
        // The like count is shown only when above zero; zero or a negative value leaves it hidden.
        if (postItem.post.upAmount > 0) {
            bindingItem.tvLikeAmount.visibility = View.VISIBLE
            bindingItem.tvLikeAmount.text = postItem.post.upAmount.toString()
        }

        return bindingItem.root
    }

    companion object {
        private const val POST_AMOUNT_IN_PREVIEW = 3
    }
}
