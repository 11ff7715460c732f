/*
 * Shows one list with the root exercises of every day of a program, which is picked by the program
 * id in the navigation arguments. onCreate loads the program and subscribes to change events for
 * it. A change event only raises a flag. onCreateView then reloads the program when that flag is
 * set, or pops back if the program is missing, and fills the list. Taps and the adapter's action
 * open the tapped exercise.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonListBinding
import com.torlaria.gymup.exercise.model.Exercise
import com.torlaria.gymup.program.model.Program
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Показывает упражнения всех дней программы
 */
class ProgramQuickViewFragment : MyFragment() {
  private val args: ProgramQuickViewFragmentArgs by navArgs()

  private lateinit var binding: FragmentCommonListBinding
  internal var program : Program? = null
  /**
   * Set by change events and cleared in checkEntity, so a reload happens at most once per view
   * creation.
   */
  private var programChanged = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // If no program has this id, the method returns before subscribing, so program stays null and
    // onCreateView leaves the screen.
    program = app.programRepo.getProgramById(args.programId) ?: return
    ProgramChangeFlow(app.programRepo.listenProgramChange(), this)
      .onEach {
        // Marks the data stale only. The reload waits for the next onCreateView.
        programChanged = true
      }
      .launchIn(lifecycleScope)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    if (!checkEntity()) {
      findNavController().popBackStack()
      return null
    }
    binding = FragmentCommonListBinding.inflate(layoutInflater)
    setListeners()
    fillList()
    return binding.root
  }

  private fun checkEntity(): Boolean {
    if (program == null) return false
    // Reloads only after a change event. If the program no longer exists, returning false closes
    // the screen, and the old program is kept.
    if (programChanged) {
      programChanged = false
      program = app.programRepo.getProgramById(program!!._id) ?: return false
    }
    return true
  }

  private fun setListeners() {
    binding.lvItems.setOnItemClickListener { _, _, position, _ ->
      val exercise = binding.lvItems.adapter.getItem(position) as Exercise
      // Exercises with children do nothing on tap.
      if (!exercise.hasChild) {
        navigateToThExercise(exercise.thExerciseId)
      }
    }
  }

  private fun navigateToThExercise(thExerciseId: Long) {
    val action = ProgramQuickViewFragmentDirections.actionThProgramExercisesFragmentToThExerciseFragment(thExerciseId, false)
    findNavController().navigateSafe(action)
  }


  /**
   * Наполняет список упражнениями, которые выпадают в текущей программе
   */
  private fun fillList() {
    val daysExercises: MutableList<Exercise> = mutableListOf()
    program!!.days.forEach { day ->
      day.rootExercises.forEachIndexed { index, exercise ->
        if (index == 0) {
          // Only a day's first root exercise gets the day id as its tag. For example, with days of
          // 3 and 2 exercises, positions 0 and 3 are tagged.
          exercise.tag = day._id.toString()
        }
        daysExercises.add(exercise)
      }
    }

    val adapter = ThProgramExercisesAdapter(act, program!!.isAddedByUser, daysExercises)
    adapter.setActionListener {
      navigateToThExercise(it)
    }
    binding.lvItems.adapter = adapter
  }

}
