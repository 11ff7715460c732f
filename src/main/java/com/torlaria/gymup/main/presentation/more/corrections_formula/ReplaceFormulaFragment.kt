/*
 * Lets the user pick a template exercise and two coefficients, then applies them through
 * workoutRepo.updateFormula. onCreateView inflates the binding, fills the exercise and coefficient
 * sections, then wires the listeners. Tapping the exercise section navigates to a picker and gets
 * the chosen id back as a fragment result, which loads the exercise and re-enables the replace
 * button. Replace saves the coefficients to preferences, applies them, and disables itself until
 * another exercise is picked.
 */
package com.torlaria.gymup.main.presentation.more.corrections_formula

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.applyDecimalFilter
import com.torlaria.gymup.common.utils.floatOrDefault
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentReplaceFormulaBinding
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import org.koin.android.ext.android.inject

class ReplaceFormulaFragment : MyFragment() {
    /**
     * Assigned in onCreateView; every other method reads it, so none may run before inflation.
     */
    internal lateinit var binding: FragmentReplaceFormulaBinding
    private val prefRepo: PrefRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()
    internal val thExerciseRepo: ThExerciseRepo by inject()
    /**
     * Stays null until the picker returns an id, and both the display code and the replace guard
     * check for that.
     */
    internal var formulaThExercise: ThExercise? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentReplaceFormulaBinding.inflate(layoutInflater)

        // These calls need the binding, so they must follow inflate.
        updateThExerciseSection()
        updateKoefSection()
        setListeners()

        return binding.root
    }

    private fun updateKoefSection() {
        binding.etKoef1.applyDecimalFilter(true, 10, 2)
        binding.etKoef2.applyDecimalFilter(true, 10, 2)
        // The defaults 1 and 0 match the floatOrDefault fallbacks used on replace, so a fresh
        // screen and an unparsable field both end up with koef1=1 and koef2=0.
        binding.etKoef1.setText(prefRepo.getFloat("koef1", 1f).toWLN())
        binding.etKoef2.setText(prefRepo.getFloat("koef2", 0f).toWLN())
    }

    private fun setListeners() {
        binding.llExerciseSection.setOnSafeClickListener {
            // sends arguments
            val action = ReplaceFormulaFragmentDirections
                .actionReplaceFormulaFragmentToThExercisesFragment(
                    formulaThExercise?.id ?: Long.MIN_VALUE,
                    true
                )
            findNavController().navigateSafe(action)

            // Registered on each tap; the result under "requestKeyThExerciseId" carries the picked
            // id as "resultThExerciseId".
            setFragmentResultListener("requestKeyThExerciseId") { _, bundle ->
                val resultThExerciseId = bundle.getLong("resultThExerciseId")
                formulaThExercise = thExerciseRepo.getThExercise(resultThExerciseId)
                updateThExerciseSection()
                binding.btnReplace.isEnabled = true
                toast(R.string.msg_done)
            }
        }

        binding.btnReplace.setOnSafeClickListener {
            // This guard is what makes the non-null assertion below hold.
            if (formulaThExercise == null) {
                toast(R.string.pref_noExerciseChosen_error)
                return@setOnSafeClickListener
            }
            val koef1 = binding.etKoef1.floatOrDefault(1f)
            val koef2 = binding.etKoef2.floatOrDefault(0f)

            prefRepo.saveUpdateFormulaParams(koef1, koef2)
            workoutRepo.updateFormula(formulaThExercise!!, koef1, koef2)

            // Re-enabled only when the picker returns a new exercise.
            it.isEnabled = false
        }
    }

    internal fun updateThExerciseSection() {
        // When an exercise is set, shows its name and thumbnail; otherwise clears the name and
        // removes the image from the layout with GONE.
        formulaThExercise?.let { thExercise ->
            binding.tvName1.text = thExercise.getBestName()
            binding.ivImage1.setVisibility(View.VISIBLE)
            binding.ivImage1.setImageDrawable(thExerciseRepo.getBestThumb(thExercise))
        } ?: run {
            binding.tvName1.text = ""
            binding.ivImage1.setVisibility(View.GONE)
        }
    }
}
