/*
 * Builds a handbook home screen with five sections: exercises, programs, body parameters, body
 * poses and facts. Each section gets a title, a short list in a RecyclerView with its own
 * scrolling turned off, an empty-state text, and a "more" area that opens the full handbook
 * activity for that section. onCreateView fills every section once. Later, only the exercise
 * section is rebuilt, when ThExerciseManager reports a change to an exercise currently shown. That
 * refresh is posted 250 ms later if the fragment is visible, or deferred through a flag that
 * onResume consumes.
 */
package com.torlaria.gymup.presentation.handbooks

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.gymup.R
import com.torlaria.gymup.data.legacy.NoEntityException
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParam
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParamManager
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPose
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPoseManager
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExerciseManager
import com.torlaria.gymup.data.legacy.handbooks.fact.Fact
import com.torlaria.gymup.data.legacy.handbooks.fact.FactManager
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager
import com.torlaria.gymup.data.legacy.notebooks.program.Program
import com.torlaria.gymup.databinding.FragmentHandbooksBinding
import com.torlaria.gymup.presentation.base.activity.My2Activity
import com.torlaria.gymup.presentation.base.fragment.MyFragment
import com.torlaria.gymup.presentation.handbooks.bparam.ThBParamActivity
import com.torlaria.gymup.presentation.handbooks.bparam.ThBParamHolder
import com.torlaria.gymup.presentation.handbooks.bparam.ThBParamsAdapter
import com.torlaria.gymup.presentation.handbooks.bpose.ThBPoseActivity
import com.torlaria.gymup.presentation.handbooks.bpose.ThBPoseHolder
import com.torlaria.gymup.presentation.handbooks.bpose.ThBPosesAdapter
import com.torlaria.gymup.presentation.handbooks.exercise.ThExerciseActivity
import com.torlaria.gymup.presentation.handbooks.exercise.ThExerciseHolder
import com.torlaria.gymup.presentation.handbooks.exercise.ThExercisesAdapter
import com.torlaria.gymup.presentation.handbooks.fact.FactsAdapter
import com.torlaria.gymup.presentation.handbooks.program.ThProgramActivity
import com.torlaria.gymup.presentation.handbooks.program.ThProgramHolder
import com.torlaria.gymup.presentation.handbooks.program.ThProgramsAdapter
import timber.log.Timber

class HandbooksFragment : MyFragment() {

    companion object {
        fun newInstance() = HandbooksFragment()
    }

    /**
     * Assigned in onCreateView; scrollContentToTop and every section builder read it, so they must
     * not run before the first view is created.
     */
    private lateinit var mBinding: FragmentHandbooksBinding
    /**
     * Kept across view recreation so the old registration can be removed before a new one is
     * added; onDestroy reads it unconditionally, relying on onCreateView having run at least once.
     */
    private lateinit var mThExerciseChangeListener: ThExerciseManager.ThExerciseChangeListener
    /**
     * Set by the listener when a matching change arrives while the fragment is not visible;
     * onResume clears it and performs the refresh it stands for.
     */
    private var mUpdateThExercisesSectionOnResume = false
    /**
     * Holds exactly the exercises shown in the exercise section, so the change listener can match
     * incoming changes by id; it is rebuilt on every updateExercisesSection call.
     */
    private val mThExercises = mutableListOf<ThExercise>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Uses the fragment's own layoutInflater and no parent, so the root is returned unattached
        // for the fragment manager to attach.
        mBinding = FragmentHandbooksBinding.inflate(layoutInflater)

        // All five builders depend only on mBinding and run independently of each other; this call
        // also fills mThExercises before the listener below can compare against it.
        updateExercisesSection()
        updateProgramsSection()
        updateBParamsSection()
        updateBPosesSection()
        updateFactsSection()

        // When the view is recreated for the same fragment instance, the previous listener is
        // still registered; removing it first prevents duplicate refreshes from one change.
        if (::mThExerciseChangeListener.isInitialized) {
            ThExerciseManager.get().removeThExerciseChangeListener(mThExerciseChangeListener)
        }
        mThExerciseChangeListener =
            ThExerciseManager.ThExerciseChangeListener { changedThExercise ->
                mThExercises.forEach {
                    // forEach does not stop at the first match, so every entry with the changed id
                    // schedules its own refresh.
                    if (it.id == changedThExercise.id) {
                        // isVisible is false while the fragment is hidden, detached or has no
                        // attached view, which covers the gap between onDestroyView and the next
                        // onCreateView.
                        if (isVisible) {
                            updateThExercisesSectionWithDelay()
                        } else {
                            mUpdateThExercisesSectionOnResume = true
                        }
                    }
                }
            }
        // Registered each time the view is created, replacing the previous one; removed in onDestroy.
        ThExerciseManager.get().addThExerciseChangeListener(mThExerciseChangeListener)

        return mBinding.root
    }

    override fun onResume() {
        super.onResume()
        // Cleared before the post so a second onResume does not schedule another refresh for the
        // same change.
        if (mUpdateThExercisesSectionOnResume) {
            mUpdateThExercisesSectionOnResume = false
            updateThExercisesSectionWithDelay()
        }
    }

    private fun updateThExercisesSectionWithDelay() {
        // A fresh main-looper Handler is used per call and the runnable is never cancelled; two
        // changes 100 ms apart therefore rebuild the section at roughly 250 ms and 350 ms.
        Handler(Looper.getMainLooper()).postDelayed({
            // The runnable can fire after the fragment has been removed; without this check it
            // would touch a binding whose views are gone and call startActivity from a detached
            // fragment.
            if (!isAdded) return@postDelayed

            updateExercisesSection()
        }, 250L)
    }

    /**
     * The listener is removed here rather than in onDestroyView, so it stays registered between
     * views; changes arriving then only set the resume flag.
     */
    override fun onDestroy() {
        super.onDestroy()
        ThExerciseManager.get().removeThExerciseChangeListener(mThExerciseChangeListener)
    }


    override fun scrollContentToTop() {
        // Animated scroll of the root container to its top-left corner.
        mBinding.nsvRoot.smoothScrollTo(0, 0)
    }

    /**
     * Rebuilds the section from scratch, creating a new adapter each time. It takes up to three
     * recently used exercises and tops the list up with default ids 121, 220 and 256, in that
     * order, skipping any id already present. For example, if recent gives [220], 121 is added,
     * 220 is skipped, and 256 is added, which yields [220, 121, 256].
     */
    private fun updateExercisesSection() {
        val flMoreSection = mBinding.vgExercisesSection.flMoreSection
        val tvTitle = mBinding.vgExercisesSection.tvTitle
        val rvItems = mBinding.vgExercisesSection.rvItems
        val tvNoItems = mBinding.vgExercisesSection.tvNoItems

        flMoreSection.setOnClickListener {
            val intent = HandbookActivity.getStartIntent(mAct, HandbookActivity.HANDBOOK_ID_EXERCISES)
            startActivity(intent)
        }

        tvTitle.setText(R.string.handbook_exercises_title)

        // The cast throws ClassCastException unless the hosting activity is a My2Activity.
        val adapter = ThExercisesAdapter(mAct as My2Activity)
        adapter.setActionListener(object : ThExerciseHolder.ActionListener {
            override fun OnItemClick(pos: Int) {
                val id = adapter.getItem(pos).id
                val intent = Intent(mAct, ThExerciseActivity::class.java)
                // The receiving activity looks the exercise up by this extra key.
                intent.putExtra("th_exercise_id", id)
                startActivity(intent)
            }

            override fun OnItemInfoButtonClick(position: Int) {
                // nothing
            }
        })
        // Clearing and refilling in place keeps the listener, which captured this same list
        // object, matching against the current contents.
        mThExercises.clear()
        mThExercises.addAll(ThExerciseManager.get().getLastThExercises(3))
        // дополняем до трёх упражнениями по умолчанию, если их ещё нет в списке
        if (mThExercises.size < 3) {
            if (mThExercises.none { it.id == 121L }) {
                try {
                    // A missing entity is logged and skipped, so the section can end up with fewer
                    // than three items.
                    mThExercises.add(ThExercise(121))
                } catch (e: NoEntityException) {
                    Timber.e(e)
                }
            }
        }
        if (mThExercises.size < 3) {
            if (mThExercises.none { it.id == 220L }) {
                try {
                    mThExercises.add(ThExercise(220))
                } catch (e: NoEntityException) {
                    Timber.e(e)
                }
            }
        }
        if (mThExercises.size < 3) {
            if (mThExercises.none { it.id == 256L }) {
                try {
                    mThExercises.add(ThExercise(256))
                } catch (e: NoEntityException) {
                    Timber.e(e)
                }
            }
        }
        // No notify call is needed because the adapter is attached to the RecyclerView only
        // afterwards.
        adapter.setItemsNoNotify(mThExercises)

        // An empty list, for example when nothing is recent and all three defaults are missing,
        // shows tvNoItems instead of the list.
        when {
            mThExercises.count() > 0 -> {
                rvItems.visibility = VISIBLE
                tvNoItems.visibility = GONE
            }
            else -> {
                rvItems.visibility = GONE
                tvNoItems.visibility = VISIBLE
            }
        }

        rvItems.layoutManager = LinearLayoutManager(mAct)
        rvItems.adapter = adapter
        // Without its own nested scrolling, the list scrolls together with the outer scrollable
        // root instead of separately.
        ViewCompat.setNestedScrollingEnabled(rvItems, false)
    }

    /**
     * Uses no recent items. It always tries the same three programs, looked up by manual ids 2, 11
     * and 56, and each one that fails with NoEntityException is skipped on its own, so the list
     * holds zero to three entries.
     */
    private fun updateProgramsSection() {
        val flMoreSection = mBinding.vgProgramsSection.flMoreSection
        val tvTitle = mBinding.vgProgramsSection.tvTitle
        val rvItems = mBinding.vgProgramsSection.rvItems
        val tvNoItems = mBinding.vgProgramsSection.tvNoItems

        flMoreSection.setOnClickListener {
            val intent = HandbookActivity.getStartIntent(mAct, HandbookActivity.HANDBOOK_ID_PROGRAMS)
            startActivity(intent)
        }

        tvTitle.setText(R.string.title_program)

        val adapter = ThProgramsAdapter()
        adapter.setActionListener(object : ThProgramHolder.ActionListener {
            override fun OnItemClick(pos: Int) {
                val id = adapter.getItem(pos)._id
                val intent = Intent(mAct, ThProgramActivity::class.java)
                // The program's _id goes under the "th_program_id" key expected by
                // ThProgramActivity.
                intent.putExtra("th_program_id", id)
                startActivity(intent)
            }

            override fun OnItemInfoButtonClick(position: Int) {
                // nothing
            }
        })
        // программы по умолчанию
        val list = ArrayList<Program>()
        try {
            // The try block covers both the id lookup and the Program construction; only
            // NoEntityException is caught, so any other exception propagates out of onCreateView.
            list.add(Program(ProgramManager.get().getIdByManualId(2)))
        } catch (e: NoEntityException) {
            Timber.e(e)
        }
        try {
            list.add(Program(ProgramManager.get().getIdByManualId(11)))
        } catch (e: NoEntityException) {
            Timber.e(e)
        }
        try {
            list.add(Program(ProgramManager.get().getIdByManualId(56)))
        } catch (e: NoEntityException) {
            Timber.e(e)
        }
        adapter.setItemsNoNotify(list)

        when {
            list.count() > 0 -> {
                rvItems.visibility = VISIBLE
                tvNoItems.visibility = GONE
            }
            else -> {
                rvItems.visibility = GONE
                tvNoItems.visibility = VISIBLE
            }
        }

        rvItems.layoutManager = LinearLayoutManager(mAct)
        rvItems.adapter = adapter
        ViewCompat.setNestedScrollingEnabled(rvItems, false)
    }

    private fun updateBParamsSection() {
        val flMoreSection = mBinding.vgBParamsSection.flMoreSection
        val tvTitle = mBinding.vgBParamsSection.tvTitle
        val rvItems = mBinding.vgBParamsSection.rvItems
        val tvNoItems = mBinding.vgBParamsSection.tvNoItems

        flMoreSection.setOnClickListener {
            val intent = HandbookActivity.getStartIntent(mAct, HandbookActivity.HANDBOOK_ID_BPARAMS)
            startActivity(intent)
        }

        tvTitle.setText(R.string.notebook_bParams_title)

        val adapter = ThBParamsAdapter()
        adapter.setActionListener(object : ThBParamHolder.ActionListener {
            override fun OnItemClick(pos: Int) {
                // getItem returns a wider type here, hence the cast; it throws if the adapter ever
                // holds something other than ThBParam.
                val id = (adapter.getItem(pos) as ThBParam)._id
                val intent = Intent(mAct, ThBParamActivity::class.java)
                intent.putExtra("th_bparam_id", id)
                startActivity(intent)
            }

            override fun OnItemInfoButtonClick(position: Int) {
                // nothing
            }
        })
        // The manager's list is extended in place. Defaults 1, 2 and 3 are appended in order only
        // while the count is below three. For example, two recent entries receive just default 1.
        val thBParams: MutableList<ThBParam> = ThBParamManager.get().getLastThBParams(3)
        // дополняем до трёх параметрами по умолчанию
        if (thBParams.count() < 3) {
            try {
                thBParams.add(ThBParam(1))
            } catch (e: NoEntityException) {
                Timber.e(e)
            }
        }
        if (thBParams.count() < 3) {
            try {
                thBParams.add(ThBParam(2))
            } catch (e: NoEntityException) {
                Timber.e(e)
            }
        }
        if (thBParams.count() < 3) {
            try {
                thBParams.add(ThBParam(3))
            } catch (e: NoEntityException) {
                Timber.e(e)
            }
        }
        adapter.setItemsNoNotify(thBParams)

        when {
            thBParams.count() > 0 -> {
                rvItems.visibility = VISIBLE
                tvNoItems.visibility = GONE
            }
            else -> {
                rvItems.visibility = GONE
                tvNoItems.visibility = VISIBLE
            }
        }

        rvItems.layoutManager = LinearLayoutManager(mAct)
        rvItems.adapter = adapter
        ViewCompat.setNestedScrollingEnabled(rvItems, false)
    }

    private fun updateBPosesSection() {
        val flMoreSection = mBinding.vgBPosesSection.flMoreSection
        val tvTitle = mBinding.vgBPosesSection.tvTitle
        val rvItems = mBinding.vgBPosesSection.rvItems
        val tvNoItems = mBinding.vgBPosesSection.tvNoItems

        flMoreSection.setOnClickListener {
            val intent = HandbookActivity.getStartIntent(mAct, HandbookActivity.HANDBOOK_ID_BPOSES)
            startActivity(intent)
        }

        tvTitle.setText(R.string.handbook_bodyPoses_title)

        val adapter = ThBPosesAdapter()
        adapter.setActionListener(object : ThBPoseHolder.ActionListener {
            override fun OnItemClick(pos: Int) {
                val id = (adapter.getItem(pos) as ThBPose)._id
                val intent = Intent(mAct, ThBPoseActivity::class.java)
                intent.putExtra("th_bpose_id", id)
                startActivity(intent)
            }

            override fun OnItemInfoButtonClick(position: Int) {
                // nothing
            }
        })
        // Same top-up scheme as body parameters, using default pose ids 4, 5 and 13. For example,
        // with no recent poses, all three defaults are tried in turn.
        val thBPoses: MutableList<ThBPose> = ThBPoseManager.get().getLastThBPoses(3)
        // дополняем до трёх позами по умолчанию
        if (thBPoses.count() < 3) {
            try {
                thBPoses.add(ThBPose(4))
            } catch (e: NoEntityException) {
                Timber.e(e)
            }
        }
        if (thBPoses.count() < 3) {
            try {
                thBPoses.add(ThBPose(5))
            } catch (e: NoEntityException) {
                Timber.e(e)
            }
        }
        if (thBPoses.count() < 3) {
            try {
                thBPoses.add(ThBPose(13))
            } catch (e: NoEntityException) {
                Timber.e(e)
            }
        }
        adapter.setItemsNoNotify(thBPoses)

        when {
            thBPoses.count() > 0 -> {
                rvItems.visibility = VISIBLE
                tvNoItems.visibility = GONE
            }
            else -> {
                rvItems.visibility = GONE
                tvNoItems.visibility = VISIBLE
            }
        }

        rvItems.layoutManager = LinearLayoutManager(mAct)
        rvItems.adapter = adapter
        ViewCompat.setNestedScrollingEnabled(rvItems, false)
    }

    /**
     * Facts get no defaults and no item click handling; only the "more" area leads anywhere, so an
     * empty result from getLastFacts shows tvNoItems.
     */
    private fun updateFactsSection() {
        val flMoreSection = mBinding.vgFactsSection.flMoreSection
        val tvTitle = mBinding.vgFactsSection.tvTitle
        val rvItems = mBinding.vgFactsSection.rvItems
        val tvNoItems = mBinding.vgFactsSection.tvNoItems

        flMoreSection.setOnClickListener {
            val intent = HandbookActivity.getStartIntent(mAct, HandbookActivity.HANDBOOK_ID_FACTS)
            startActivity(intent)
        }

        tvTitle.setText(R.string.handbook_sportFacts_title)

        val adapter = FactsAdapter()
        val facts: MutableList<Fact> = FactManager.get().getLastFacts(3)
        adapter.setItemsNoNotify(facts)

        when {
            facts.count() > 0 -> {
                rvItems.visibility = VISIBLE
                tvNoItems.visibility = GONE
            }
            else -> {
                rvItems.visibility = GONE
                tvNoItems.visibility = VISIBLE
            }
        }

        rvItems.layoutManager = LinearLayoutManager(mAct)
        rvItems.adapter = adapter
        ViewCompat.setNestedScrollingEnabled(rvItems, false)
    }
}
