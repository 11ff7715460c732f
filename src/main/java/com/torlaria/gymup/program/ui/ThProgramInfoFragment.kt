/*
 * Shows the detail screen of a template program, loaded by the id in the navigation arguments. The
 * screen has an info block, a muscle scheme, the exercises of the first day and a short preview of
 * posts. onCreate must load thProgram before onCreateView, because every fill method reads it.
 * onCreateView wires the add button and then runs the four fill methods. When the program is
 * locked, taps on add, show-all or availability open pro or limitation messages instead of acting.
 * The muscle and posts sections run as lifecycleScope coroutines and write into binding when their
 * data is ready.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.ThemeManager
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.isEllipsized
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentThprInfoBinding
import com.torlaria.gymup.exercise.model.Exercise
import com.torlaria.gymup.muscle_analyzer.model.MusclesHelper
import com.torlaria.gymup.post.presentation.PostItem
import com.torlaria.gymup.program.model.Program
import com.torlaria.gymup.program.model.ProgramRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject

import timber.log.Timber

class ThProgramInfoFragment : MyFragment() {

    /**
     * Replaced on each onCreateView, and it is the only handle that the later coroutine callbacks
     * use to reach the views.
     */
    private lateinit var binding: FragmentThprInfoBinding

    private val args by navArgs<ThProgramInfoFragmentArgs>()

    /**
     * Set once in onCreate; an id that matches no program throws IllegalArgumentException, so the
     * screen cannot open without an existing program.
     */
    private lateinit var thProgram: Program

    private val programRepo: ProgramRepo by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        thProgram = programRepo.getProgramById(args.thProgramId) ?: throw IllegalArgumentException()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentThprInfoBinding.inflate(layoutInflater)

        // For an unlocked program, the program and its content are copied into the user's
        // programs, stamped with the current time. The button is then disabled so this view cannot
        // add the same program twice.
        binding.btnAddToUserPrograms.setOnClickListener {
            if (thProgram.isLocked) {
                getAct().showAvailableInProSnackbar("addThProgram")
            } else {
                programRepo.addWithContentFromDB(thProgram, System.currentTimeMillis())
                it.isEnabled = false
                showSuccessResultDialog(getString(R.string.thProgramInfo_addedToNotebook_msg))
            }
        }

        fillInfoSection()
        fillMusclesSection()
        fillExercisesSection()
        fillFeedbackSection()

        // The button's click listener is still wired; hiding it only removes the entry point.
        if (args.hideAddButton) {
            binding.btnAddToUserPrograms.visibility = View.GONE
        }
        return binding.root
    }

    private fun fillInfoSection() {
        binding.tvName.text = thProgram.name

        // Each optional field hides its whole row when its value is null, so absent attributes
        // leave no empty labels.
        setValueOrHideParent(binding.tvPlace, thProgram.getPlaceStr())
        setValueOrHideParent(binding.tvGender, thProgram.getGenderStr())
        setValueOrHideParent(binding.tvFreq, thProgram.getFrequencyStr())
        setValueOrHideParent(binding.tvLevel, thProgram.getLevelStr())
        setValueOrHideParent(binding.tvPurpose, thProgram.getPurposeStr())
        setValueOrHideParent(binding.tvShortDescription, thProgram.getDescription())
        setValueOrHideParent(binding.tvInfo, thProgram.getInfo())

        // The button stays INVISIBLE, keeping its space, until tvInfo has been laid out. The
        // posted check runs after layout, when isEllipsized can see the real line count. A tap
        // lifts maxLines to Int.MAX_VALUE and removes the button.
        binding.btnExpand.visibility = View.INVISIBLE
        binding.tvInfo.post {
            if (binding.tvInfo.isEllipsized()) {
                binding.btnExpand.visibility = View.VISIBLE
                binding.btnExpand.setOnClickListener {
                    binding.tvInfo.maxLines = Int.MAX_VALUE
                    it.visibility = View.GONE
                }
            } else {
                binding.btnExpand.visibility = View.GONE
            }
        }

        // The availability row is kept only for locked programs, where tapping it opens the
        // limitation details.
        if (thProgram.isLocked) {
            binding.llIsAvailable.setOnClickListener {
                getAct().onLimitationDetails("thProgramRestrictMsg")
            }
        } else {
            binding.llIsAvailable.visibility = View.GONE
        }
    }

    /**
     * Hides the TextView's parent, so each value label must sit inside its own ViewGroup row. An
     * empty string is not null and is still shown.
     */
    private fun setValueOrHideParent(textView: TextView, value: String?){
        if(value ==null){
            val parent: ViewGroup =  textView.parent as ViewGroup
            parent.visibility = View.GONE
        }else{
            textView.text = value
        }
    }

    private fun fillExercisesSection() {
        binding.btnShowAllExercises.setOnClickListener {
            if (thProgram.isLocked) {
                getAct().showAvailableInProSnackbar("showThProgramExercises")
            } else {
                val action = ThProgramInfoFragmentDirections
                    .actionThProgramInfoFragmentToThProgramExercisesFragment(thProgram._id)
                findNavController().navigateSafe(action)
            }
        }

        // Only the root exercises of day 0 are listed, so the program is expected to have at least
        // one day.
        thProgram.days[0].rootExercises.forEach {
            val view = getExerciseView(it)
            binding.llExercisesContainer.addView(view)
        }
    }

    /**
     * Builds one row per root exercise. A plain exercise makes the whole row open its template
     * exercise and adds its name unnumbered (-1) without its own listener. A superset shows the
     * supersets label and adds each child, numbered from 1, with a listener on its name row so
     * each child opens its own exercise.
     */
    private fun getExerciseView(exercise: Exercise): View {
        val view = layoutInflater.inflate(R.layout.item_thprogram_exercise, null, false)
        val tvSetsType = view.findViewById<TextView>(R.id.tv_setsType)
        val tvRest = view.findViewById<TextView>(R.id.tv_rest)
        tvRest.visibility = View.GONE

        // The rest line appears only when getAllRestDurations returns a value; otherwise it stays
        // GONE.
        exercise.getAllRestDurations()?.let {
            tvRest.visibility = View.VISIBLE
            tvRest.text = it
        }
        if (!exercise.hasChild) {
            tvSetsType.visibility = View.GONE

            view.setOnClickListener {
                val action = ThProgramInfoFragmentDirections.actionThProgramInfoFragmentToThExerciseFragment(
                    exercise.thExerciseId, false
                )
                findNavController().navigateSafe(action)
            }
            addViews(view, exercise, -1, false)
        } else {
            tvSetsType.visibility = View.VISIBLE
            tvSetsType.text = getAct().getString(R.string.title_supersets)

            var i = 1
            exercise.childExercises.forEach {
                addViews(view, it, i++, true)
            }
        }
        return view
    }

    /**
     * Appends a thumbnail to the images column and a name row to the names column of the same item
     * view, so the nth image and the nth name belong to the same exercise.
     */
    private fun addViews(convertView: View, exercise: Exercise, num: Int, needListener: Boolean) {
        val llImagesSection = convertView.findViewById<LinearLayout>(R.id.ll_imagesSection)
        val llNamesSection = convertView.findViewById<LinearLayout>(R.id.ll_namesSection)
        var view: View
        var tvName: TextView
        var tvStrategy: TextView

        // thumb
        view = layoutInflater.inflate(R.layout.item_exercise_image, null, false)
        val iv_image = view.findViewById<ImageView>(R.id.iv_image)
        iv_image.setImageDrawable(exercise.thExercise.getBestThumb())
        llImagesSection.addView(view)

        // name
        view = layoutInflater.inflate(R.layout.item_exercise_name, null, false)
        tvName = view.findViewById(R.id.tv_name)
        tvStrategy = view.findViewById(R.id.tv_strategy)
        // A number is prefixed only for num of 1 or more: num 2 with the name Squat gives "2.
        // Squat", while num -1 gives just "Squat".
        val name = String.format("%s%s", if (num >= 1) "$num. " else "", exercise.thExercise.getBestName())
        tvName.text = name
        tvStrategy.visibility = View.GONE
        // The strategy line is shown only when a rule exists, with the text built by
        // getRule(false).
        if (exercise.rule != null) {
            tvStrategy.visibility = View.VISIBLE
            tvStrategy.text = exercise.getRule(false)
        }
        if (needListener) {
            view.setOnClickListener {
                val action = ThProgramInfoFragmentDirections.actionThProgramInfoFragmentToThExerciseFragment(
                    exercise.thExerciseId, false
                )
                findNavController().navigateSafe(action)
            }
        } else{
            // Rows without their own listener lose their background, because the click belongs to
            // the whole item view.
            view.background = null
        }
        llNamesSection.addView(view)
    }

    private fun fillMusclesSection() {
        binding.ivMusclesScheme.visibility = View.GONE  // to show it only when bitmap calculated
        // The scheme, the muscle texts and the bitmap are built on Dispatchers.Default, off the
        // main thread. Only the results cross to Main, where views may be touched.
        lifecycleScope.launch(Dispatchers.Default) {
            val muscleScheme = MusclesHelper.getMuscleScheme(thProgram)
            val mainMusclesText = muscleScheme.getMainMusclesText()
            val otherMusclesText = muscleScheme.getOtherMusclesText()
            val filledBitmap = muscleScheme.getFilledBitmap(
                true,
                ThemeManager.isLightTheme()
            )

            withContext(Dispatchers.Main) {
                binding.tvMainMuscleWorked.text = mainMusclesText
                binding.tvOtherMuscles.text = otherMusclesText
                binding.ivMusclesScheme.setImageBitmap(filledBitmap)
                binding.ivMusclesScheme.visibility = View.VISIBLE
            }
        }
    }

    private fun fillFeedbackSection() {
        binding.postsSection.btnDetails.setOnClickListener {
            navigateToPosts(thProgram)
        }
        binding.postsSection.llFeedbackContainer.visibility = View.GONE
        binding.postsSection.tvNoPostsReason.visibility = View.GONE

        // Runs on the lifecycleScope's main dispatcher. A failing getPosts is logged and turned
        // into null, which shows the loading error text; an empty list shows the no-posts text. In
        // both cases the container stays hidden.
        lifecycleScope.launch {
            val posts = try {
                thProgram.getPosts().map { PostItem(it) }
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
            binding.postsSection.pbLoading.visibility = View.GONE

            if (posts == null) {
                binding.postsSection.tvNoPostsReason.setText(R.string.post_loadingDataError_error)
                binding.postsSection.tvNoPostsReason.visibility = View.VISIBLE
                return@launch
            }

            if (posts.isEmpty()) {
                binding.postsSection.tvNoPostsReason.setText(R.string.post_noPostsYet_msg)
                binding.postsSection.tvNoPostsReason.visibility = View.VISIBLE
                return@launch
            }

            binding.postsSection.llFeedbackContainer.visibility = View.VISIBLE

            // If there are at least POST_AMOUNT_IN_PREVIEW root posts, only root posts are shown.
            // Otherwise any posts are shown in list order. Either way at most three are added.
            // Example: 5 roots among replies gives the first 3 roots, while 1 root and 4 replies
            // gives the first 3 items of any kind.
            val rootPostsAmount = posts.filter { it.post.isRoot }.size
            var addedAmount = 0
            for (item in posts) {
                if (item.post.isRoot || rootPostsAmount < POST_AMOUNT_IN_PREVIEW) {
                    val postView = getPostView(item)
                    postView.setOnClickListener {
                        // Each preview opens the posts screen focused on that post's id.
                        navigateToPosts(thProgram, clickedPostId = item.post.id)
                    }
                    binding.postsSection.llFeedbackContainer.addView(postView)

                    addedAmount++
                    if (addedAmount >= POST_AMOUNT_IN_PREVIEW) break
                }
            }
        }
    }

    /**
     * Without a clicked post, -1L is passed as the post id, and the posts screen opens unfocused.
     */
    private fun navigateToPosts(thProgram: Program, clickedPostId: Long? = null) {
        val action = ThProgramInfoFragmentDirections.actionThProgramInfoFragmentToPostsFragment(
            1,
            thProgram._id,
            clickedPostId ?: -1L,
            false
        )
        findNavController().navigateSafe(action)
    }

    private fun showSuccessResultDialog(text: String) {
        val builder = MaterialAlertDialogBuilder(getAct())
        builder.setTitle(R.string.title_done)
            .setMessage(text)
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    private fun getPostView(postItem: PostItem): View {
        val username: String?
        val comment: String?
        if (postItem.currentLangType == 3) {
            username = postItem.post.usernameEn
            comment = postItem.post.commentEn
        } else {
            username = postItem.post.username
            comment = postItem.post.comment
        }
        val view = layoutInflater.inflate(R.layout.item_post_short, null, false)
        val tvNameAbbr = view.findViewById<TextView>(R.id.tv_nameAbbr)
        val tvUsername = view.findViewById<TextView>(R.id.tv_username)
        val tvComment = view.findViewById<TextView>(R.id.tv_comment)
        val tvLikeAmount = view.findViewById<TextView>(R.id.tv_likeAmount)

        // The abbreviation comes from the same username, possibly null, that the name line shows.
        tvNameAbbr.text = MyLib.getNameAbbr(username)
        tvUsername.text = username
        tvComment.text = comment
        tvLikeAmount.visibility = View.GONE
        // The like count is shown only when positive, so zero likes leaves no number.
        if (postItem.post.upAmount > 0) {
            tvLikeAmount.visibility = View.VISIBLE
            tvLikeAmount.text = postItem.post.upAmount.toString()
        }
        return view
    }

    companion object {
        /**
         * Sets both the preview size and the root-post count at which the preview switches to root
         * posts only.
         */
        private const val POST_AMOUNT_IN_PREVIEW = 3
    }
}
