/*
 * Shows the root exercises of either a program or a th program as one flat list, taking the source
 * from the navigation arguments, with programId checked first. For a program, onCreate starts
 * listening to program changes and sets programChanged when this program changes. Each time the
 * view is created, checkEntity reads and clears that flag. If the program has since vanished, the
 * fragment pops itself instead of building the view. Otherwise the view is built, with clicks on
 * leaf exercises opening the th exercise screen.
 */
package com.torlaria.gymup.program.presentation.program_quick_view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonListviewBinding
import com.torlaria.gymup.program.domain.entity.Exercise
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.program.presentation.th_programs.ThProgramExercisesAdapter
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * Short view of a program or th_program: the list of its exercises, day by day.
 */
class ProgramQuickViewFragment : MyFragment(), UserChangeController {

    /**
     * An id that is zero or negative counts as absent, and every branch checks programId before
     * thProgramId.
     */
    private val args: ProgramQuickViewFragmentArgs by navArgs()

    private val programRepo: ProgramRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val themeManager: ThemeManager by inject()

    private lateinit var binding: FragmentCommonListviewBinding
    private var programChanged = false

    /**
     * Lazy, so it is computed once from the args; only a program, not a th program, allows change
     * and closes on change.
     */
    override val userIntegrationLevel: UserIntegrationLevel by lazy {
        if (args.programId > 0) UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE
        else UserIntegrationLevel.NOT_ALLOW_CHANGE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With neither id set, no listener is registered; onCreateView then gets false from
        // checkEntity and pops the screen.
        if (args.programId <= 0 && args.thProgramId <= 0) {
            return
        }

        if (args.programId > 0) {
            // The collector is tied to lifecycleScope, not the view's lifecycle. So it keeps
            // flagging changes while this fragment sits on the back stack without a view.
            programRepo.listenProgramChange()
                .filter { it == args.programId }
                .onEach {
                    programChanged = true
                }
                .launchIn(lifecycleScope)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // This runs again when the user comes back from the back stack, which is where a change
        // flagged in the meantime is checked.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        // The binding must exist before setListeners and fillList, because both use
        // binding.lvItems.
        binding = FragmentCommonListviewBinding.inflate(layoutInflater)
        setListeners()
        fillList()
        updateSubtitle()
        return binding.root
    }

    private fun updateSubtitle() {
        val title = if (args.programId > 0) {
            programRepo.getProgram(args.programId)?.name
        } else if (args.thProgramId > 0) {
            programRepo.getThProgramById(args.thProgramId)?.nameStr
        } else null
        setToolbarSubTitle(title)
    }

    /**
     * The flag is cleared before the lookup, so one or more change events cause one lookup. For
     * example, if the program is deleted while another screen is on top, the event sets the flag,
     * getProgram then returns null, and the fragment is popped. A change that leaves the program
     * in place keeps the screen.
     */
    private fun checkEntity(): Boolean {
        if (args.programId <= 0 && args.thProgramId <= 0) return false
        if (programChanged) {
            programChanged = false
            if (programRepo.getProgram(args.programId) == null) return false
        }
        return true
    }

    private fun setListeners() {
        binding.lvItems.setOnItemClickListener { adapterView, view, i, l ->
            val exercise = binding.lvItems.adapter.getItem(i) as Exercise
            // Items with children are ignored on click; for the rest, thExerciseId is asserted
            // non-null.
            if (exercise.hasChild.not()) {
                navigateToThExercise(exercise.thExerciseId!!)
            }
        }
    }

    private fun navigateToThExercise(thExerciseId: Long) {
        val action = ProgramQuickViewFragmentDirections
            .actionThProgramExercisesFragmentToThExerciseFragment(thExerciseId, false)
        findNavController().navigateSafe(action)
    }

    /**
     * Days keep the repository's order, and within each day only root exercises are added, one
     * after another.
     */
    private fun fillList() {
        val data: MutableList<Exercise> = ArrayList()
        if (args.programId > 0) {
            programRepo.getDays(args.programId).forEach { day ->
                programRepo.getRootExercises(day.id).forEachIndexed { i, ex ->
                    if (i == 0) {
                        // the first exercise of each day carries the day id for the adapter
                        ex.tag = day.id.toString()
                    }
                    data.add(ex)
                }
            }
        } else if (args.thProgramId > 0) {
            programRepo.getThDays(args.thProgramId).forEach { day ->
                programRepo.getRootExercises(day.id).forEachIndexed { i, ex ->
                    if (i == 0) ex.tag = day.id.toString()
                    data.add(ex)
                }
            }
        }
        // The boolean tells the adapter whether the items came from a program rather than a th
        // program.
        val adapter = ThProgramExercisesAdapter(
            requireContext(), args.programId > 0, data, programRepo, thExerciseRepo, themeManager
        )
        // The adapter's own action also opens the th exercise screen for the id it passes.
        adapter.setActionListener { l -> navigateToThExercise(l) }
        binding.lvItems.adapter = adapter
    }
}
