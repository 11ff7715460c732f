/*
 * Shows the details of one handbook training program in a fragment. onCreateView loads the Program
 * named by the fragment arguments, wires the add button, and then fills the info, muscles,
 * exercises and feedback sections from that program. The add button copies the program into the
 * user's programs unless it is locked, then offers a dialog that can open the notebook on top of
 * the main screen. Muscle data is built on a background thread and posts are loaded in a
 * coroutine, and both write into the same binding after the view has been returned. Every section
 * filler reads the lateinit program, so each one can run only after onCreateView has assigned it.
 */
package com.torlaria.gymup.presentation.handbooks.program

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.TaskStackBuilder
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.appcore.utils.isEllipsized
import com.torlaria.gymup.data.legacy.NoEntityException
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager
import com.torlaria.gymup.data.legacy.muscle.MusclesHelper
import com.torlaria.gymup.data.legacy.notebooks.Exercise
import com.torlaria.gymup.data.legacy.notebooks.program.Program
import com.torlaria.gymup.databinding.FragmentThprogramInfoBinding
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.presentation.ProgramQuickViewActivity
import com.torlaria.gymup.presentation.ThemeManager
import com.torlaria.gymup.presentation.base.fragment.MyFragment
import com.torlaria.gymup.presentation.community.PostItem
import com.torlaria.gymup.presentation.community.PostsActivity
import com.torlaria.gymup.presentation.handbooks.exercise.ThExerciseActivity
import com.torlaria.gymup.presentation.notebooks.NotebookActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * This class represents fragment with theoretical program info representation.
 */
class ThProgramInfoFragment : MyFragment() {

    /**
     * Set in onCreateView before any section is filled, and read by every filler and click
     * listener afterwards.
     */
    private lateinit var mBinding: FragmentThprogramInfoBinding
    /**
     * Assigned once from the argument id. If loading throws, it stays unset and no view is
     * created, so no other method runs against it.
     */
    private lateinit var mThProgram: Program

    companion object {
        private const val ARGUMENT_TH_PROGRAM_ID = "th_program_id"
        private const val ARGUMENT_IS_HIDE_ADD_BUTTON = "is_hide_add_button"
        private const val POST_AMOUNT_IN_PREVIEW = 3

        /**
         * Packs the program id and the hide flag into the arguments bundle under the same keys
         * that onCreateView reads back.
         */
        @JvmStatic
        fun newInstance(thProgramId: Long, isHideAddButton: Boolean) =
            ThProgramInfoFragment().apply {
                arguments = bundleOf(
                    ARGUMENT_TH_PROGRAM_ID to thProgramId,
                    ARGUMENT_IS_HIDE_ADD_BUTTON to isHideAddButton
                )
            }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = FragmentThprogramInfoBinding.inflate(layoutInflater)

        // A missing bundle or key gives null here. A null id falls back to -1 below, and a null
        // flag falls back to false.
        val thProgramId = arguments?.get(ARGUMENT_TH_PROGRAM_ID) as Long?
        val isHideAddButton = arguments?.get(ARGUMENT_IS_HIDE_ADD_BUTTON) as Boolean? ?: false
        try {
            // The Program constructor throws NoEntityException when it cannot load the id. That
            // path logs the error, lets the activity handle it, and returns a null view.
            mThProgram = Program(thProgramId ?: -1)
        } catch (e: NoEntityException) {
            Timber.e(e)
            mAct.handleNoEntityException()
            return null
        }
        // The listener is attached even when the button is hidden further down, so hiding it only
        // affects what the user sees.
        mBinding.root.findViewById<View>(R.id.btn_addToUserPrograms).setOnClickListener { v ->
            if (mThProgram.isLocked()) {
                mAct.showAvailableInProSnackbar("startBuyAct_addThProgram")
            } else {
                val programManager = ProgramManager.get()
                // Copies the program together with its content into the user's programs, stamped
                // with the current time in milliseconds. Disabling the button right after this
                // stops a second tap from adding another copy.
                programManager.addWithContent_fromDB(mThProgram, System.currentTimeMillis())
                v.isEnabled = false
                showSuccessResultDialog(getString(R.string.thProgramInfo_addedToNotebook_msg))
            }
        }
        fillInfoSection()
        fillMusclesSection()
        fillExercisesSection()
        fillFeedbackSection()

        // Runs after the listener is set. With the flag true the button takes no space in the
        // layout.
        if (isHideAddButton) {
            mBinding.root.findViewById<View>(R.id.btn_addToUserPrograms).visibility = View.GONE
        }
        return mBinding.getRoot()
    }

    private fun fillInfoSection() {
        mBinding.tvName.setText(mThProgram.name)
        setValueOrHideParent(mBinding.tvPlace, mThProgram.placeAsString)
        setValueOrHideParent(mBinding.tvGender, mThProgram.genderAsString)
        setValueOrHideParent(
            mBinding.tvFreq,
            mThProgram.frequencyAsString
        )
        setValueOrHideParent(mBinding.tvLevel, mThProgram.levelAsString)
        setValueOrHideParent(
            mBinding.tvPurpose,
            mThProgram.purposeAsString
        )
        // Each row whose value is null disappears entirely, because setValueOrHideParent hides the
        // row's parent, label included.
        setValueOrHideParent(mBinding.tvShortDescription, mThProgram.description)
        setValueOrHideParent(mBinding.tvInfo, mThProgram.info)

        // visibility and listener for btn_expand
        mBinding.btnExpand.visibility = View.INVISIBLE
        // Whether the text is ellipsized can be known only after layout, so the check is posted to
        // run once the view has been measured. INVISIBLE keeps the button's space until then.
        // Tapping the button lifts the line limit and removes the button.
        mBinding.tvInfo.post {
            if (mBinding.tvInfo.isEllipsized()) {
                mBinding.btnExpand.visibility = View.VISIBLE
                mBinding.btnExpand.setOnClickListener { v ->
                    mBinding.tvInfo.maxLines = Int.MAX_VALUE
                    v.visibility = View.GONE
                }
            } else {
                mBinding.btnExpand.visibility = View.GONE
            }
        }

        // A locked program keeps the availability row visible and clickable to show the limitation
        // details. An unlocked program hides the row.
        if (mThProgram.isLocked()) {
            mBinding.llIsAvailable.setOnClickListener { v: View? -> mAct.onLimitationDetails("startBuyAct_thProgramRestrictMsg") }
        } else {
            mBinding.llIsAvailable.visibility = View.GONE
        }
    }

    /**
     * Only null hides the row. An empty string is still set as the text, so the row stays visible
     * but blank.
     */
    private fun setValueOrHideParent(textView: TextView, value: String?) {
        if (value == null) {
            (textView.parent as ViewGroup).visibility = View.GONE
        } else {
            textView.text = value
        }
    }

    private fun fillExercisesSection() {
        // A locked program shows the Pro snackbar instead of opening the quick view of all days.
        mBinding.btnShowAllExercises.setOnClickListener {
            if (mThProgram.isLocked()) {
                mAct.showAvailableInProSnackbar("startBuyAct_showThProgramExercises")
            } else {
                startActivity(
                    ProgramQuickViewActivity.getIntent(mAct, mThProgram._id)
                )
            }
        }
        // Only the root exercises of the first day are listed here. Supersets appear as a single
        // card each, and their children are laid out inside it by getExerciseView.
        for (pe in mThProgram.days[0].getRootExercises()) {
            val itemView = getExerciseView(pe)
            mBinding.llExercisesContainer.addView(itemView)
        }
    }

    /**
     * Builds one card per root exercise. A plain exercise gets an unnumbered name, and tapping
     * anywhere on the card opens it. A superset gets the supersets label and its children numbered
     * from 1, and each child name opens its own exercise.
     */
    private fun getExerciseView(pe: Exercise): View {
        val convertView = layoutInflater.inflate(R.layout.item_thprogram_exercise, null, false)
        val tvSetsType = convertView.findViewById<TextView>(R.id.tv_setsType)
        val tvRest = convertView.findViewById<TextView>(R.id.tv_rest)
        tvRest.visibility = View.GONE
        // The rest label is shown only when the exercise reports rest durations. It is hidden by
        // default because the inflated layout might not start hidden.
        val restDurations: String? = pe.getAllRestDurations()
        if (restDurations != null) {
            tvRest.visibility = View.VISIBLE
            tvRest.text = restDurations
        }

        if (!pe.hasChild) {
            tvSetsType.visibility = View.GONE
            convertView.setOnClickListener { v: View? ->
                startActivity(
                    ThExerciseActivity.getIntent(
                        mAct,
                        pe.thExerciseId,
                        true
                    )
                )
            }
            // Passing -1 means no number prefix, and false means the card itself handles the tap
            // instead of the name row.
            addViews(convertView, pe, -1, false)
        } else { // хранится суперсет
            tvSetsType.visibility = View.VISIBLE
            tvSetsType.text = mAct.getString(R.string.title_supersets)
            // добавляем упражнения из суперсета
            var i = 1
            // The counter starts at 1, so three children are labelled 1, 2 and 3 in the order
            // getChildExercises returns them.
            for (ex in pe.getChildExercises()) {
                addViews(convertView, ex, i++, true)
            }
        }
        return convertView
    }

    /**
     * Adds one image and one name row to the card's two parallel sections. The image and the name
     * of the same exercise therefore line up by position, not by any link between the views.
     */
    private fun addViews(
        convertView: View, exercise: Exercise, num: Int,
        needListener: Boolean
    ) {
        val llImages = convertView.findViewById<LinearLayout>(R.id.ll_imagesSection)
        val llNames = convertView.findViewById<LinearLayout>(R.id.ll_namesSection)

        // add thExercise image
        val viewImage = layoutInflater.inflate(R.layout.item_exercise_image, null, false)
        val iv = viewImage.findViewById<ImageView>(R.id.iv_image)
        iv.setImageDrawable(exercise.thExercise.bestThumb)
        llImages.addView(viewImage)

        // add thExercise name
        val viewName = layoutInflater.inflate(R.layout.item_exercise_name, null, false)
        val tvName = viewName.findViewById<TextView>(R.id.tv_name)
        val tvStrategy = viewName.findViewById<TextView>(R.id.tv_strategy)
        // With num 2 the text becomes "2. " followed by the best name. Any value below 1, such as
        // the -1 used for plain exercises, gives no prefix.
        val prefix: String = if (num >= 1) "$num. " else ""
        val exName: String? = exercise.thExercise.getBestName()
        tvName.text = java.lang.String.format("%s%s", prefix, exName)
        tvStrategy.visibility = View.GONE
        // The strategy line appears only when the exercise has a rule. The text comes from
        // getRule(false), not from the rule field directly.
        if (exercise.rule != null) {
            tvStrategy.visibility = View.VISIBLE
            tvStrategy.text = exercise.getRule(false)
        }
        if (needListener) {
            viewName.setOnClickListener { v: View? ->
                startActivity(
                    ThExerciseActivity.getIntent(
                        mAct,
                        exercise.thExerciseId,
                        true
                    )
                )
            }
        } else {
            // The row has no listener of its own here, so clearing its background leaves the tap
            // to the card listener set in getExerciseView.
            viewName.background = null
        }
        llNames.addView(viewName)
    }

    private fun fillMusclesSection() {
        mBinding.ivMusclesScheme.visibility = View.GONE
        // The scheme, the texts and the filled bitmap are all computed off the main thread. Only
        // the finished values are handed to the UI thread to be applied.
        Thread {
            val muscleScheme = MusclesHelper.getMuscleScheme(mThProgram)
            val mainMusclesUserI18n = muscleScheme.getMainMusclesText()
            val otherMusclesUserI18n = muscleScheme.getOtherMusclesText()
            val image = muscleScheme.getFilledBitmap(
                true,
                ThemeManager.isLightTheme
            )
            // If the fragment is no longer attached when the work finishes, the results are
            // dropped instead of being posted to the activity.
            if (!isAdded) return@Thread
            mAct.runOnUiThread {
                mBinding.tvMainMuscleWorked.text = mainMusclesUserI18n
                mBinding.tvOtherMuscles.text = otherMusclesUserI18n
                mBinding.ivMusclesScheme.setImageBitmap(image)
                mBinding.ivMusclesScheme.visibility = View.VISIBLE
            }
        }.start()
    }


    /**
     * The details button opens the full posts screen whatever the load result is. The container
     * and the reason text start hidden until the load below decides which one to show.
     */
    private fun fillFeedbackSection() {
        mBinding.incPosts.btnDetails.setOnClickListener {
            val intent = PostsActivity.getIntent(mAct, mThProgram)
            startActivity(intent)
        }
        mBinding.incPosts.llFeedbackContainer.visibility = View.GONE
        mBinding.incPosts.tvNoPostsReason.visibility = View.GONE
        lifecycleScope.launch {
            // Any exception from getPosts is logged and turned into null, which shows the loading
            // error text instead of an empty list.
            val postItems: List<PostItem>? = try {
                mThProgram.getPosts().map { p -> PostItem(p) }
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
            // The progress bar is hidden on every outcome: error, no posts, or a filled list.
            mBinding.incPosts.pbLoading.visibility = View.GONE
            if (postItems == null) {
                mBinding.incPosts.tvNoPostsReason.setText(R.string.post_loadingDataError_error)
                mBinding.incPosts.tvNoPostsReason.visibility = View.VISIBLE
                return@launch
            }
            if (postItems.isEmpty()) {
                mBinding.incPosts.tvNoPostsReason.setText(R.string.post_noPostsYet_msg)
                mBinding.incPosts.tvNoPostsReason.visibility = View.VISIBLE
                return@launch
            }

            mBinding.incPosts.llFeedbackContainer.visibility = View.VISIBLE
            var i = 1
            // When there are at least three root posts, replies are skipped so that the preview
            // shows only root posts. Example: with 4 roots and 2 replies, the first 3 roots
            // appear. With 1 root and 4 replies, the first 3 posts in list order appear, of either
            // kind.
            val rootPostsCount = postItems.count { pi -> pi.post.isRoot }
            for (postItem in postItems) {
                if (!postItem.post.isRoot && rootPostsCount >= POST_AMOUNT_IN_PREVIEW) {
                    continue
                }
                val itemView = getPostView(postItem)
                // Opens the full posts screen positioned on this post's id.
                itemView.setOnClickListener {
                    startActivity(
                        PostsActivity.getIntent(
                            mAct,
                            mThProgram,
                            postItem.post.id
                        )
                    )
                }
                mBinding.incPosts.llFeedbackContainer.addView(itemView)
                // The counter is checked after each added view. The first three views see 1, 2 and
                // 3, and the loop breaks on the third, so at most three posts appear.
                if (i++ >= POST_AMOUNT_IN_PREVIEW) {
                    break
                }
            }
        }
    }


    /**
     * OK just closes the dialog. The neutral button opens the notebook screen.
     */
    private fun showSuccessResultDialog(text: String) {
        MaterialAlertDialogBuilder(mAct)
            .setTitle(R.string.title_done)
            .setMessage(text)
            .setPositiveButton(R.string.action_ok, null)
            .setNeutralButton(R.string.thProgram_gotoNotebook_action) { _, _ ->
                // Открываем Блокнот, предварительно подложив под него главный экран.
                val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(mAct)
                // The main activity is added first, so it sits under the notebook, and pressing
                // back from the notebook returns to it.
                stackBuilder.addNextIntentWithParentStack(Intent(mApp, MainActivity::class.java))
                stackBuilder.addNextIntentWithParentStack(
                    NotebookActivity.getStartIntent(mAct, NotebookActivity.NOTEBOOK_ID_PROGRAMS)
                )
                stackBuilder.startActivities()
            }
            .show()
    }

    private fun getPostView(postItem: PostItem): View {
        var username: String?
        var comment: String?
        if (postItem.currentLangType == 3) {
            username = postItem.post.usernameEn
            comment = postItem.post.commentEn
        } else {
            username = postItem.post.username
            comment = postItem.post.comment
        }
        val convertView = layoutInflater.inflate(R.layout.item_post_short, null, false)
        val tvNameAbbr = convertView.findViewById<TextView>(R.id.tv_nameAbbr)
        val tvUsername = convertView.findViewById<TextView>(R.id.tv_username)
        val tvComment = convertView.findViewById<TextView>(R.id.tv_comment)
        val tvLikeAmount = convertView.findViewById<TextView>(R.id.tv_likeAmount)

        tvNameAbbr.text = MyLib.getNameAbbr(username)
        tvUsername.text = username
        tvComment.text = comment
        tvLikeAmount.visibility = View.GONE
        // The like count is shown only when it is positive. Zero leaves the label hidden.
        if (postItem.post.upAmount > 0) {
            tvLikeAmount.visibility = View.VISIBLE
            tvLikeAmount.text = postItem.post.upAmount.toString()
        }
        return convertView
    }
}
