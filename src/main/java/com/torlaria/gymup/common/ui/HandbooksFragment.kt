/*
 * Builds a handbook screen of five preview sections (exercises, programs, body params, body poses
 * and facts), all filled once, in a fixed order, while the view is created. Each section binding
 * has the same parts: a "more" frame that opens the full list, a title, a RecyclerView and a
 * no-items text. Exercises, params and poses take up to three recent entries from their managers
 * and top up with fixed defaults until there are three. Programs come from three fixed static ids
 * through a ProgramRepo resolved from Koin, and facts come straight from FactManager. Item clicks
 * open a detail screen for the clicked item's id through navigateSafe.
 */
package com.torlaria.gymup.common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.app_wear.common.pushWaveEffectOutside
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.Constants
import com.torlaria.gymup.bparam.model.ThBParam
import com.torlaria.gymup.bparam.model.ThBParamManager
import com.torlaria.gymup.bparam.ui.ThBParamHolder
import com.torlaria.gymup.bparam.ui.ThBParamsAdapter
import com.torlaria.gymup.bpose.model.ThBPose
import com.torlaria.gymup.bpose.model.ThBPoseManager
import com.torlaria.gymup.bpose.ui.ThBPoseHolder
import com.torlaria.gymup.bpose.ui.ThBPosesAdapter
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentHandbooksBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.ThExerciseManager
import com.torlaria.gymup.exercise.ui.th_exercise.ThExercisesAdapter
import com.torlaria.gymup.exercise.ui.th_exercise.adapter.ThExerciseHolder
import com.torlaria.gymup.fact.model.FactManager
import com.torlaria.gymup.fact.ui.FactsAdapter
import com.torlaria.gymup.program.model.Program
import com.torlaria.gymup.program.model.ProgramRepo
import com.torlaria.gymup.program.ui.ThProgramHolder
import com.torlaria.gymup.program.ui.ThProgramsAdapter
import org.koin.android.ext.android.getKoinScope
import timber.log.Timber

class HandbooksFragment: MyFragment() {
    /**
     * Assigned in onCreateView before any section method runs, and every update method reads it,
     * so those methods must not be called earlier.
     */
    private lateinit var binding: FragmentHandbooksBinding
    /**
     * Kept as a field, so it outlives a single view; it is cleared before each fill so that
     * recreating the view does not stack up duplicate entries.
     */
    private val thExercises = mutableListOf<ThExercise>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated from the fragment's own layoutInflater without a parent; the returned root is
        // attached by the fragment framework.
        binding = FragmentHandbooksBinding.inflate(layoutInflater)

        // The sections do not depend on each other. Each one reads its data synchronously here,
        // during view creation.
        updateExercisesSection()
        updateProgramsSection()
        updateBParamsSection()
        updateBPosesSection()
        updateFactsSection()

        return binding.root
    }

    /**
     * The run receiver is the section binding, so flMoreSection, tvTitle, rvItems and tvNoItems
     * all belong to the exercises section.
     */
    private fun updateExercisesSection() = binding.vgExercisesSection.run {
        flMoreSection.setOnClickListener {
            findNavController().navigateSafe(
                HandbooksFragmentDirections.actionHandbooksFragmentToThExercisesFragment(
                    mode = -1L,
                    isPickMode = false
                )
            )
        }

        tvTitle.setText(R.string.handbook_exercises_title)

        val adapter = ThExercisesAdapter().apply {
            setActionListener(object : ThExerciseHolder.ActionListener {
                // The position is mapped back to the adapter's item and cast to ThExercise; its id
                // selects the detail screen.
                override fun OnItemClick(pos: Int) {
                    val thExercise = getItem(pos) as ThExercise
                    findNavController().navigateSafe(
                        HandbooksFragmentDirections.actionHandbooksFragmentToThExerciseFragment(
                            thExerciseId = thExercise.id,
                            fromProgramEdit = false
                        )
                    )
                }

                // Info-button clicks do nothing in this section.
                override fun OnItemInfoButtonClick(position: Int) {}
            })
        }

        thExercises.clear()
        thExercises.addAll(ThExerciseManager.getLastThExercises(3))
        // если мало элементов, добавить стандартные
        if (thExercises.size < 3) {
            // The id check stops a default that is already among the recent entries from being
            // added twice. For example, if the recent list is [X, ZHIM_SHTANGI_LEZHA_ID], this
            // step is skipped, the next step adds PRISEDANIE_SO_SHTANGOI_ID, the size reaches 3,
            // and the last step is skipped.
            if (!thExercises.any { it.id == Constants.ZHIM_SHTANGI_LEZHA_ID }) {
                // If the entity is missing, the NoEntityException is only logged and this default
                // is left out, so the section can end up with fewer than three items.
                try {
                    thExercises.add(ThExercise(Constants.ZHIM_SHTANGI_LEZHA_ID))
                } catch (e: NoEntityException) {
                    Timber.e(e)
                }
            }
        }

        // The size is checked again before each default, so padding stops as soon as three items
        // are reached.
        if (thExercises.size < 3) {
            if (!thExercises.any { it.id == Constants.PRISEDANIE_SO_SHTANGOI_ID }) {
                try {
                    thExercises.add(ThExercise(Constants.PRISEDANIE_SO_SHTANGOI_ID))
                } catch (e: NoEntityException) {
                    Timber.e(e)
                }
            }
        }

        if (thExercises.size < 3) {
            if (!thExercises.any { it.id == Constants.STANOVAYA_TYAGA_ID }) {
                try {
                    thExercises.add(ThExercise(Constants.STANOVAYA_TYAGA_ID))
                } catch (e: NoEntityException) {
                    Timber.e(e)
                }
            }
        }

        // Items are set without a change notification. This works because the adapter is attached
        // to the RecyclerView only afterwards, and attaching it lays out the whole list.
        adapter.setItemsNoNotify(thExercises)

        // An empty list hides the RecyclerView and shows the no-items text instead, so exactly one
        // of the two is visible.
        if (thExercises.size > 0) {
            rvItems.visibility = View.VISIBLE
            tvNoItems.visibility = View.GONE
        } else {
            tvNoItems.visibility = View.VISIBLE
            rvItems.visibility = View.GONE
        }

        rvItems.layoutManager = LinearLayoutManager(act)
        rvItems.adapter = adapter
        rvItems.pushWaveEffectOutside()
    }

    /**
     * Same layout and wiring as the exercises section, but its contents are fixed rather than
     * recent.
     */
    private fun updateProgramsSection() = binding.vgProgramsSection.run {
        flMoreSection.setOnClickListener {
            findNavController().navigateSafe(
                HandbooksFragmentDirections.actionHandbooksFragmentToThProgramsFragment(
                    isPickMode = false
                )
            )
        }

        tvTitle.setText(R.string.title_program)

        val adapter = ThProgramsAdapter().apply {
            setActionListener(object : ThProgramHolder.ActionListener {
                override fun OnItemClick(pos: Int) {
                    val item = (getItem(pos) as Program)
                    // The program's _id is passed as programId, with openedFromDayTRs set to
                    // false.
                    val id = item._id
                    findNavController().navigateSafe(
                        HandbooksFragmentDirections.actionHandbooksFragmentToThProgramInfoFragment(
                            programId = id, openedFromDayTRs = false
                        )
                    )
                }

                override fun OnItemInfoButtonClick(position: Int) {}
            })
        }

        val programs = mutableListOf<Program>()
        // A local lazy delegate: it resolves from the fragment's Koin scope at its first use on
        // the next line, and again on every call of this method.
        val programRepo: ProgramRepo by lazy { getKoinScope().get() }
        // Programs that are not found (null) are skipped. The list therefore holds zero to three
        // programs in this fixed order, with no padding.
        programRepo.getProgramByStaticId(Constants.PERVAYA_TRENIROVOCHNAYA_PROGRAMMA_ZHIMA_LEZHA_ID)?.let { programs.add(it) }
        programRepo.getProgramByStaticId(Constants.PROGRAMMA_NABORA_MASSY_3_TRENIROVKI_ID)?.let { programs.add(it) }
        programRepo.getProgramByStaticId(Constants.SPLIT_IRONZEN_UNIVERSAL_ID)?.let { programs.add(it) }
        adapter.setItemsNoNotify(programs)

        if (programs.size > 0) {
            rvItems.visibility = View.VISIBLE
            tvNoItems.visibility = View.GONE
        } else {
            tvNoItems.visibility = View.VISIBLE
            rvItems.visibility = View.GONE
        }

        rvItems.layoutManager = LinearLayoutManager(act)
        rvItems.adapter = adapter
        rvItems.pushWaveEffectOutside()
    }

    private fun updateBParamsSection() = binding.vgBParamsSection.run {
        flMoreSection.setOnClickListener {
            findNavController().navigateSafe(HandbooksFragmentDirections.actionHandbooksFragmentToThBParamsFragment(isPickMode = false))
        }

        tvTitle.setText(R.string.notebook_bParams_title)

        val adapter = ThBParamsAdapter().apply {
            setActionListener(object : ThBParamHolder.ActionListener {
                override fun OnItemClick(pos: Int) {
                    // The clicked item's _id is passed as thBParamId to the param info screen.
                    val item = (getItem(pos) as ThBParam)
                    val id = item._id
                    findNavController().navigateSafe(HandbooksFragmentDirections.actionHandbooksFragmentToThBParamInfoFragment(
                        thBParamId = id
                    ))
                }

                override fun OnItemInfoButtonClick(position: Int) {}
            })
        }

        // Up to three recent params are copied into a mutable list so that defaults can be added
        // in order: PARAM_VES_ID, then PARAM_ROST_ID, then PARAM_ZHIR_ID, each only while the size
        // is below three.
        val thBParams = ThBParamManager.getLastThBParams(3).toMutableList()
        if (thBParams.size < 3) {
            // A default that cannot be loaded is logged and skipped, and the next default is
            // tried.
            try {
                thBParams.add(ThBParam(Constants.PARAM_VES_ID))
            } catch (e: NoEntityException) {
                Timber.e(e)
            }
        }
        if (thBParams.size < 3) {
            try {
                thBParams.add(ThBParam(Constants.PARAM_ROST_ID))
            } catch (e: NoEntityException) {
                Timber.e(e)
            }
        }
        if (thBParams.size < 3) {
            try {
                thBParams.add(ThBParam(Constants.PARAM_ZHIR_ID))
            } catch (e: NoEntityException) {
                Timber.e(e)
            }
        }

        // Set before the adapter is attached below, so no notification is needed.
        adapter.setItemsNoNotify(thBParams)

        if (thBParams.size > 0) {
            rvItems.visibility = View.VISIBLE
            tvNoItems.visibility = View.GONE
        } else {
            tvNoItems.visibility = View.VISIBLE
            rvItems.visibility = View.GONE
        }

        rvItems.layoutManager = LinearLayoutManager(act)
        rvItems.adapter = adapter
        rvItems.pushWaveEffectOutside()
    }

    private fun updateBPosesSection() = binding.vgBPosesSection.run {
        flMoreSection.setOnClickListener {
            findNavController().navigateSafe(HandbooksFragmentDirections.actionHandbooksFragmentToThBPosesFragment(isPickMode = false))
        }

        tvTitle.setText(R.string.handbook_bodyPoses_title)

        val adapter = ThBPosesAdapter().apply {
            setActionListener(object : ThBPoseHolder.ActionListener {
                override fun OnItemClick(pos: Int) {
                    // The clicked item's _id is passed as thBPoseId to the pose info screen.
                    val item = (getItem(pos) as ThBPose)
                    val id = item._id
                    findNavController().navigateSafe(HandbooksFragmentDirections.actionHandbooksFragmentToThBPoseInfoFragment(
                        thBPoseId = id
                    ))
                }

                override fun OnItemInfoButtonClick(position: Int) {}
            })
        }

        // The poses are padded in the same way as the params, with three pose defaults tried in
        // order while the size is below three.
        val thBPoses = ThBPoseManager.getLastThBPoses(3).toMutableList()
        if (thBPoses.size < 3) {
            try {
                thBPoses.add(ThBPose(Constants.POSE_DVOINOI_BICEPS_SPEREDI_ID))
            } catch (e: NoEntityException) {
                Timber.e(e)
            }
        }
        if (thBPoses.size < 3) {
            try {
                thBPoses.add(ThBPose(Constants.POSE_SHIROCHAISHIE_SPEREDI_ID))
            } catch (e: NoEntityException) {
                Timber.e(e)
            }
        }
        if (thBPoses.size < 3) {
            try {
                thBPoses.add(ThBPose(Constants.POSE_TRICEPS_SBOKU_ID))
            } catch (e: NoEntityException) {
                Timber.e(e)
            }
        }

        // Set before the adapter is attached below, so no notification is needed.
        adapter.setItemsNoNotify(thBPoses)

        if (thBPoses.size > 0) {
            rvItems.visibility = View.VISIBLE
            tvNoItems.visibility = View.GONE
        } else {
            tvNoItems.visibility = View.VISIBLE
            rvItems.visibility = View.GONE
        }

        rvItems.layoutManager = LinearLayoutManager(act)
        rvItems.adapter = adapter
        rvItems.pushWaveEffectOutside()
    }

    /**
     * The facts section has no default padding and no item click listener; only the "more" frame
     * navigates.
     */
    private fun updateFactsSection() = binding.vgFactsSection.run {
        flMoreSection.setOnClickListener {
            findNavController().navigateSafe(HandbooksFragmentDirections.actionHandbooksFragmentToFactsFragment())
        }

        tvTitle.setText(R.string.handbook_sportFacts_title)

        val adapter = FactsAdapter()

        // Whatever FactManager returns, up to three facts, is shown as is. An empty result shows
        // the no-items text.
        val facts = FactManager.get().getLastFacts(3)
        adapter.setItemsNoNotify(facts)

        if (facts.size > 0) {
            rvItems.visibility = View.VISIBLE
            tvNoItems.visibility = View.GONE
        } else {
            tvNoItems.visibility = View.VISIBLE
            rvItems.visibility = View.GONE
        }

        // A layout manager and the adapter are attached after the items are set, as in the other
        // sections.
        rvItems.layoutManager = LinearLayoutManager(act)
        rvItems.adapter = adapter
        rvItems.pushWaveEffectOutside()
    }
}
