/*
 * Builds a handbooks screen with five preview sections (exercises, programs, body parameters, body
 * poses, facts), and each section has a title, a more link to its full list, a short RecyclerView
 * and an empty-state label. onCreateView inflates the binding, runs every init method to create
 * adapters and wire navigation, then runs every update method to read up to three items from the
 * injected repositories and submit them. Each update method depends on the adapter that its
 * matching init method assigned. Taps on parameter and pose rows go to one of two info screens,
 * picked by whether the user added the item.
 */
package com.torlaria.gymup.feature.main.presentation.handbooks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.Constants
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.manageListHeight
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.FragmentHandbooksBinding
import com.torlaria.gymup.feature.fact.domain.FactRepo
import com.torlaria.gymup.feature.fact.presentation.FactsAdapter
import com.torlaria.gymup.feature.thbparam.domain.ThBParam
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import com.torlaria.gymup.feature.thbparam.presentation.thbparams.ThBParamItem
import com.torlaria.gymup.feature.thbparam.presentation.thbparams.ThBParamsAdapter
import com.torlaria.gymup.feature.thbparam.presentation.thbparams.toItem
import com.torlaria.gymup.feature.thbpose.domain.ThBPose
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo
import com.torlaria.gymup.feature.thbpose.presentation.thbposes.ThBPoseItem
import com.torlaria.gymup.feature.thbpose.presentation.thbposes.ThBPosesAdapter
import com.torlaria.gymup.feature.thbpose.presentation.thbposes.toItem
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.ThExercisesAdapter
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.ThExerciseItem
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgram
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import com.torlaria.gymup.feature.thprogram.presentation.thprograms.main.ThProgramsAdapter
import org.koin.android.ext.android.inject

class HandbooksFragment : MyFragment() {
    /**
     * Assigned in onCreateView, so any use before the view is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentHandbooksBinding
    /**
     * The adapters are assigned in the initX methods and read in the matching updateX methods,
     * which must run later.
     */
    private lateinit var factsAdapter: FactsAdapter
    private lateinit var thExercisesAdapter: ThExercisesAdapter
    private lateinit var thProgramsAdapter: ThProgramsAdapter
    private lateinit var thBParamsAdapter: ThBParamsAdapter
    private lateinit var thBPosesAdapter: ThBPosesAdapter

    /**
     * Koin resolves these lazily through inject(), on first access rather than at construction.
     */
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val thProgramRepo: ThProgramRepo by inject()
    private val thBPoseRepo: ThBPoseRepo by inject()
    private val thBParamRepo: ThBParamRepo by inject()
    private val factRepo: FactRepo by inject()
    private val themeManager: ThemeManager by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with the fragment's own layoutInflater and no parent container, and the root is
        // returned at the end of this method.
        binding = FragmentHandbooksBinding.inflate(layoutInflater)

        // These calls must stay ahead of the update calls, because every updateX method submits to
        // the lateinit adapter that its initX assigns, and reversing the order would throw on
        // first access.
        initExercisesSection()
        initProgramsSection()
        initBParamsSection()
        initBPosesSection()
        initFactsSection()

        // Every section loads synchronously here, so the lists are re-read from the repositories
        // each time the fragment's view is created.
        updateExercisesSection()
        updateProgramsSection()
        updateBParamsSection()
        updateBPosesSection()
        updateFactsSection()

        return binding.root
    }

    private fun initExercisesSection() {
        // Opens the full exercise list, passing Long.MIN_VALUE and false as the generated
        // direction's arguments.
        binding.vgExercisesSection.flMoreSection.setOnSafeClickListener {
            findNavController().navigateSafe(
                HandbooksFragmentDirections.actionHandbooksFragmentToThExercisesFragment(
                    Long.MIN_VALUE,
                    false
                )
            )
        }
        binding.vgExercisesSection.tvTitle.setText(R.string.msg_exercises)
        thExercisesAdapter = ThExercisesAdapter(thExerciseRepo, themeManager)
        // A row tap opens that exercise by its id, and the info callback is left empty, so info
        // taps do nothing on this screen.
        thExercisesAdapter.actionListener = object : ThExercisesAdapter.ActionListener {
                override fun onClicked(thExerciseItem: ThExerciseItem) {
                    findNavController().navigateSafe(
                        HandbooksFragmentDirections.actionHandbooksFragmentToThExerciseFragment(
                            thExerciseItem.thExercise.id,
                            false
                        )
                    )
                }

                override fun onInfoClicked(thExerciseItem: ThExerciseItem) {
                    // never mind
                }
            }
        // Each section's RecyclerView gets its own vertical LinearLayoutManager, because one
        // layout manager cannot be shared between lists.
        binding.vgExercisesSection.rvItems.layoutManager = LinearLayoutManager(context)
        binding.vgExercisesSection.rvItems.adapter = thExercisesAdapter
        binding.vgExercisesSection.rvItems.pushWaveEffectOutside()
    }

    /**
     * Starts from up to three recent exercises and tops up from three defaults in fixed order,
     * skipping any default already present. For example, if the recent list holds only the
     * PRISEDANIE_SO_SHTANGOI_ID exercise, ZHIM_SHTANGI_LEZHA_ID is added (size 2), the squat check
     * is skipped as a duplicate, then STANOVAYA_TYAGA_ID is added (size 3).
     */
    private fun updateExercisesSection() {
        val thExercises: MutableList<ThExercise> = mutableListOf()
        thExercises.addAll(thExerciseRepo.getLastThExercises(3))

        // added default items if not enough
        if (thExercises.size < 3 && thExercises.none { it.id == Constants.ZHIM_SHTANGI_LEZHA_ID })
            // With ?.let, a default the repository cannot find is skipped silently, so the section
            // may show fewer than three rows.
            thExerciseRepo.getThExercise(Constants.ZHIM_SHTANGI_LEZHA_ID)?.let { thExercises.add(it) }
        if (thExercises.size < 3 && thExercises.none { it.id == Constants.PRISEDANIE_SO_SHTANGOI_ID })
            thExerciseRepo.getThExercise(Constants.PRISEDANIE_SO_SHTANGOI_ID)?.let { thExercises.add(it) }
        if (thExercises.size < 3 && thExercises.none { it.id == Constants.STANOVAYA_TYAGA_ID })
            thExerciseRepo.getThExercise(Constants.STANOVAYA_TYAGA_ID)?.let { thExercises.add(it) }
        val items = thExercises.map { ThExerciseItem(it) }
        // The list is submitted inside the block given to manageListHeight, together with the
        // emptiness flag.
        binding.vgExercisesSection.rvItems.manageListHeight(items.isEmpty()) {
            thExercisesAdapter.submitList(items)
        }
        // The empty label appears only when there are no recent exercises and all three default
        // lookups returned null.
        binding.vgExercisesSection.tvNoItems.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun initProgramsSection() {
        // Opens the full program list, with false as the only argument.
        binding.vgProgramsSection.flMoreSection.setOnSafeClickListener {
            findNavController().navigateSafe(
                HandbooksFragmentDirections.actionHandbooksFragmentToThProgramsFragment(
                    false
                )
            )
        }
        binding.vgProgramsSection.tvTitle.setText(R.string.title_program)
        thProgramsAdapter = ThProgramsAdapter(thProgramRepo, false)
        thProgramsAdapter.actionListener = object : ThProgramsAdapter.ActionListener {
                override fun onItemClick(thProgram: ThProgram) {
                    findNavController().navigateSafe(
                        HandbooksFragmentDirections.actionHandbooksFragmentToThProgramInfoFragment(
                            thProgram.id,
                            false
                        )
                    )
                }

                override fun onItemInfoButtonClick(thProgram: ThProgram) {
                    // never pop-up
                }
            }
        binding.vgProgramsSection.rvItems.layoutManager = LinearLayoutManager(context)
        binding.vgProgramsSection.rvItems.adapter = thProgramsAdapter
        binding.vgProgramsSection.rvItems.pushWaveEffectOutside()
    }

    /**
     * Shows a fixed set of up to three programs looked up by static id in this order, with no
     * recent history. Missing programs are skipped, so the list holds zero to three entries.
     */
    private fun updateProgramsSection() {
        val thPrograms: MutableList<ThProgram> = mutableListOf()
        // The lookup key is the static id, while the row tap below navigates with thProgram.id.
        thProgramRepo.getThProgramByStaticId(Constants.PERVAYA_TRENIROVOCHNAYA_PROGRAMMA_ZHIMA_LEZHA_ID)?.let { thPrograms.add(it) }
        thProgramRepo.getThProgramByStaticId(Constants.PROGRAMMA_NABORA_MASSY_3_TRENIROVKI_ID)?.let { thPrograms.add(it) }
        thProgramRepo.getThProgramByStaticId(Constants.SPLIT_IRONZEN_UNIVERSAL_ID)?.let { thPrograms.add(it) }
        binding.vgProgramsSection.rvItems.manageListHeight(thPrograms.isEmpty()) {
            thProgramsAdapter.submitList(thPrograms)
        }
        binding.vgProgramsSection.tvNoItems.visibility = if (thPrograms.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun initBParamsSection() {
        // Opens the full body-parameter list, with false as the argument.
        binding.vgBParamsSection.flMoreSection.setOnSafeClickListener {
            findNavController().navigateSafe(
                HandbooksFragmentDirections.actionHandbooksFragmentToThBParamsFragment(
                    false
                )
            )
        }
        binding.vgBParamsSection.tvTitle.setText(R.string.notebook_bParams_title)
        thBParamsAdapter = ThBParamsAdapter(false)
        thBParamsAdapter.actionListener = object : ThBParamsAdapter.ActionListener {
                override fun onItemClick(thBParamItem: ThBParamItem) {
                    // The target depends on isAddedByUser. Parameters the user added open the
                    // InfoAe screen, built-in ones open the plain info screen, and both receive
                    // only the parameter id.
                    findNavController().navigateSafe(
                        when (thBParamItem.thBParam.isAddedByUser) {
                            true -> {
                                HandbooksFragmentDirections
                                    .actionHandbooksFragmentToThBParamInfoAeFragment(
                                        thBParamItem.thBParam.id
                                    )
                            }
                            false -> {
                                HandbooksFragmentDirections
                                    .actionHandbooksFragmentToThBParamInfoFragment(
                                        thBParamItem.thBParam.id
                                    )
                            }
                        }
                    )
                }

                override fun onItemInfoButtonClick(thBParamItem: ThBParamItem) {
                    // never pop-up
                }
            }
        binding.vgBParamsSection.rvItems.layoutManager = LinearLayoutManager(context)
        binding.vgBParamsSection.rvItems.adapter = thBParamsAdapter
        binding.vgBParamsSection.rvItems.pushWaveEffectOutside()
    }

    private fun updateBParamsSection() {
        // Same fill-to-3 rule as exercises, with defaults PARAM_VES_ID, PARAM_ROST_ID,
        // PARAM_ZHIR_ID. Unlike exercises, each default lookup uses !!, so a null from getThBParam
        // throws NullPointerException during view creation instead of being skipped.
        val thBParams: MutableList<ThBParam> = thBParamRepo.getLastThBParams(3).toMutableList()

        // added default items if not enough
        if (thBParams.size < 3 && thBParams.none { it.id == Constants.PARAM_VES_ID }) thBParams.add(
            thBParamRepo.getThBParam(
                Constants.PARAM_VES_ID
            )!!
        )
        // Example: if the recent list holds only the PARAM_ROST_ID parameter, PARAM_VES_ID is
        // added first (size 2), this check skips the duplicate, and PARAM_ZHIR_ID makes three.
        if (thBParams.size < 3 && thBParams.none { it.id == Constants.PARAM_ROST_ID }) thBParams.add(
            thBParamRepo.getThBParam(
                Constants.PARAM_ROST_ID
            )!!
        )
        if (thBParams.size < 3 && thBParams.none { it.id == Constants.PARAM_ZHIR_ID }) thBParams.add(
            thBParamRepo.getThBParam(
                Constants.PARAM_ZHIR_ID
            )!!
        )
        binding.vgBParamsSection.rvItems.manageListHeight(thBParams.isEmpty()) {
            // Domain parameters become adapter items through toItem only at submission time, so
            // the emptiness checks run on the domain list.
            thBParamsAdapter.submitList(thBParams.map { it.toItem() })
        }
        binding.vgBParamsSection.tvNoItems.visibility = if (thBParams.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun initBPosesSection() {
        // Opens the full pose list, with false as the argument.
        binding.vgBPosesSection.flMoreSection.setOnSafeClickListener {
            findNavController().navigateSafe(
                HandbooksFragmentDirections.actionHandbooksFragmentToThBPosesFragment(
                    false
                )
            )
        }
        binding.vgBPosesSection.tvTitle.setText(R.string.handbook_bodyPoses_title)
        thBPosesAdapter = ThBPosesAdapter(false)
        thBPosesAdapter.actionListener = object : ThBPosesAdapter.ActionListener {
                override fun onItemClick(thBPoseItem: ThBPoseItem) {
                    // Same split as for parameters: user-added poses open the InfoAe screen,
                    // built-in ones the plain info screen, both by id.
                    findNavController().navigateSafe(
                        when (thBPoseItem.thBPose.isAddedByUser) {
                            true -> {
                                HandbooksFragmentDirections
                                    .actionHandbooksFragmentToThBPoseInfoAeFragment(
                                        thBPoseItem.thBPose.id
                                    )
                            }
                            false -> {
                                HandbooksFragmentDirections
                                    .actionHandbooksFragmentToThBPoseInfoFragment(
                                        thBPoseItem.thBPose.id
                                    )
                            }
                        }
                    )
                }

                override fun onItemInfoButtonClick(thBPoseItem: ThBPoseItem) {
                    // never pop-up
                }
            }
        binding.vgBPosesSection.rvItems.layoutManager = LinearLayoutManager(context)
        binding.vgBPosesSection.rvItems.adapter = thBPosesAdapter
        binding.vgBPosesSection.rvItems.pushWaveEffectOutside()
    }

    private fun updateBPosesSection() {
        // Fill-to-3 with the three POSE_ defaults below in that order. As with parameters, a null
        // lookup throws through !! rather than being skipped.
        val thBPoses: MutableList<ThBPose> = thBPoseRepo.getLastThBPoses(3).toMutableList()
        // Example: if the recent list holds the POSE_TRICEPS_SBOKU_ID pose and one other, only
        // POSE_DVOINOI_BICEPS_SPEREDI_ID is added, because the size reaches three before the later
        // checks.
        if (thBPoses.size < 3 && thBPoses.none { it.id == Constants.POSE_DVOINOI_BICEPS_SPEREDI_ID }) thBPoses.add(
            thBPoseRepo.getThBPose(
                Constants.POSE_DVOINOI_BICEPS_SPEREDI_ID
            )!!
        )
        if (thBPoses.size < 3 && thBPoses.none { it.id == Constants.POSE_SHIROCHAISHIE_SPEREDI_ID }) thBPoses.add(
            thBPoseRepo.getThBPose(
                Constants.POSE_SHIROCHAISHIE_SPEREDI_ID
            )!!
        )
        if (thBPoses.size < 3 && thBPoses.none { it.id == Constants.POSE_TRICEPS_SBOKU_ID }) thBPoses.add(
            thBPoseRepo.getThBPose(
                Constants.POSE_TRICEPS_SBOKU_ID
            )!!
        )
        binding.vgBPosesSection.rvItems.manageListHeight(thBPoses.isEmpty()) {
            thBPosesAdapter.submitList(thBPoses.map { it.toItem() })
        }
        // Since every missing default throws instead of being skipped, the empty label can show
        // only if the recent list is empty and no defaults were needed, which cannot happen with
        // three defaults, or if no code path reached this line.
        binding.vgBPosesSection.tvNoItems.visibility = if (thBPoses.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun initFactsSection(): RecyclerView {
        // The only navigation in this section is the more link to the facts list.
        binding.vgFactsSection.flMoreSection.setOnSafeClickListener {
            findNavController().navigateSafe(
                HandbooksFragmentDirections.actionHandbooksFragmentToFactsFragment()
            )
        }
        binding.vgFactsSection.tvTitle.setText(R.string.handbook_sportFacts_title)
        // No action listener is set on FactsAdapter, so fact rows have no tap handling wired here.
        factsAdapter = FactsAdapter()
        val result = binding.vgFactsSection.rvItems
        // Uses the RecyclerView's own context, which is non-null, while the other sections pass
        // the fragment's nullable context.
        result.layoutManager = LinearLayoutManager(result.context)
        result.adapter = factsAdapter
        result.pushWaveEffectOutside()
        return result
    }

    /**
     * Shows the last three facts with no defaults, so the empty label shows whenever the
     * repository returns none.
     */
    private fun updateFactsSection() {
        val lastFacts = factRepo.getLastFacts(3)
        binding.vgFactsSection.rvItems.manageListHeight(lastFacts.isEmpty()) {
            // Facts are submitted as returned by the repository, without wrapping them in a
            // separate item type.
            factsAdapter.submitList(lastFacts)
        }
        binding.vgFactsSection.tvNoItems.visibility = if (lastFacts.isEmpty()) View.VISIBLE else View.GONE
    }
}
