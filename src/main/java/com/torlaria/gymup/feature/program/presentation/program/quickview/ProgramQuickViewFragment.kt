/*
 * Builds a flat list of exercises for either a user program (positive programId) or a template
 * program (positive thProgramId), walking each day in turn and tagging the first exercise of every
 * day with that day's id. The arguments and program state are checked each time the view is
 * created. If neither id is positive, or the program changed and can no longer be loaded, the
 * fragment pops itself off the back stack and creates no view. For user programs, a collector
 * started in onCreate sets a flag on any change event, and checkEntity consumes that flag on the
 * next view creation. Taps on leaf exercises and the adapter's action callback both open the
 * exercise screen.
 */
package com.torlaria.gymup.feature.program.presentation.program.quickview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonListviewBinding
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import com.torlaria.gymup.feature.thprogram.presentation.thprograms.main.ThProgramExercisesAdapter
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * Shows the root exercises of a program or a template program, day by day. Handles navigation to
 * ThExercise
 */
class ProgramQuickViewFragment : MyFragment(), UserChangeController {
    private val args: ProgramQuickViewFragmentArgs by navArgs()
    /**
     * Only a user program allows changes and closes on change; a template program view forbids
     * changes.
     */
    override val userIntegrationLevel by lazy {
        if (args.programId > 0) UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE
        else UserIntegrationLevel.NOT_ALLOW_CHANGE
    }

    private val programRepo by inject<ProgramRepo>()
    private val dayRepo by inject<DayRepo>()
    private val dExerciseRepo by inject<DExerciseRepo>()
    private val thExerciseRepo by inject<ThExerciseRepo>()
    private val thProgramRepo by inject<ThProgramRepo>()
    private val themeManager by inject<ThemeManager>()
    private val entityResHelper by inject<EntityResHelper>()

    /**
     * Lives on the fragment rather than the view, so a change seen while the view is destroyed is
     * still there for the next checkEntity call.
     */
    private var programChanged = false

    private lateinit var binding: FragmentCommonListviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (args.programId > 0 || args.thProgramId > 0) {
            if (args.programId > 0) {
                // Runs on the fragment's lifecycleScope, not the view's, so events are still
                // caught while the view is gone, for example while the exercise screen is on top.
                listenEntityChange()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning null after popping means no view is inflated, so binding stays uninitialised
        // on this path.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentCommonListviewBinding.inflate(layoutInflater)

        setListeners()
        fillList()
        updateSubtitle()

        return binding.root
    }

    /**
     * Any action on this program sets the flag, whatever kind of action it is.
     */
    private fun listenEntityChange() =
        programRepo.entityActionFlow
            .filter { it.entity.id == args.programId }
            .onEach { programChanged = true }
            .launchIn(lifecycleScope)

    private fun updateSubtitle() {
        val subtitle = when {
            // When both ids are positive, the user program wins, matching fillList; a failed
            // lookup leaves the subtitle null.
            args.programId > 0 -> programRepo.getProgram(args.programId)?.name
            args.thProgramId > 0 -> thProgramRepo.getThProgramById(args.thProgramId)?.nameStr
            else -> null
        }
        toolbarSubTitle = subtitle
    }

    /**
     * False if data is broken
     */
    private fun checkEntity(): Boolean {
        if (args.programId <= 0 && args.thProgramId <= 0) {
            return false
        }
        // The program is reloaded only after a change event; if the lookup now returns null, the
        // screen is treated as broken. The flag is cleared first, so each event triggers one
        // reload.
        if (programChanged) {
            programChanged = false
            programRepo.getProgram(args.programId) ?: return false
        }
        return true
    }

    private fun setListeners() {
        binding.lvItems.setOnItemClickListener { _, _, position, _ ->
            val exercise = binding.lvItems.adapter.getItem(position) as Exercise
            // Exercises with children do nothing on tap; only leaves open the exercise screen.
            if (!exercise.hasChild) {
                navigateToThExercise(exercise.thExerciseId!!)
            }
        }
    }

    private fun navigateToThExercise(thExerciseId: Long) {
        val direction =
            ProgramQuickViewFragmentDirections.actionThProgramExercisesFragmentToThExerciseFragment(
                thExerciseId, false
            )
        findNavController().navigateSafe(direction)
    }

    private fun fillList() {
        val exercises = mutableListOf<Exercise>()

        // Both branches use getRootExercises with the day id; only the day source differs. For
        // example, days 7 and 9 with 3 and 2 root exercises give a list of 5, with tag "7" at
        // index 0 and tag "9" at index 3.
        if (args.programId > 0) {
            val realDays = dayRepo.getDays(args.programId)
            realDays.forEach { day ->
                dExerciseRepo.getRootExercises(day.id).forEachIndexed { index, exercise ->
                    if (index == 0) {
                        // Only index 0 gets a tag here; the other exercises keep whatever tag they
                        // already carry.
                        exercise.tag = day.id.toString() // marks the first exercise of the day
                    }
                    exercises.add(exercise)
                }
            }
        } else if (args.thProgramId > 0) {
            val thDays = dayRepo.getThDays(args.thProgramId)
            thDays.forEach { thDay ->
                dExerciseRepo.getRootExercises(thDay.id).forEachIndexed { index, exercise ->
                    if (index == 0) {
                        exercise.tag = thDay.id.toString() // marks the first exercise of the day
                    }
                    exercises.add(exercise)
                }
            }
        }

        // addedByUser is true only for user programs.
        binding.lvItems.adapter = ThProgramExercisesAdapter(
            context = requireContext(),
            addedByUser = args.programId > 0,
            exerciseList = exercises,
            dayRepo = dayRepo,
            dExerciseRepo = dExerciseRepo,
            thExerciseRepo = thExerciseRepo,
            themeManager = themeManager,
            entityResHelper = entityResHelper
        ).apply {
            // This callback navigates without the hasChild check that the row click applies.
            setActionListener { thExerciseId ->
                navigateToThExercise(thExerciseId)
            }
        }
    }

}
