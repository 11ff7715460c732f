/*
 * Lets the user choose an exercise and two coefficients, then calls setRepo.updateFormula with
 * them for that exercise. onCreateView shows the current exercise and fills both coefficient
 * fields from saved preferences. Tapping the exercise section opens the exercise list in selection
 * mode and listens for the picked id. That result loads the exercise, refreshes the section and
 * re-enables the replace button. The replace button needs a chosen exercise; it saves the
 * coefficients, applies them, then disables itself until another exercise is picked.
 */
package com.torlaria.gymup.feature.main.presentation.more.corrections.formula

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.applyDecimalFilter
import com.torlaria.gymup.appcore.utils.floatOrDefault
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.FragmentReplaceFormulaBinding
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import org.koin.android.ext.android.inject

class ReplaceFormulaFragment : MyFragment() {

    private val prefProvider: PrefProvider by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val setRepo: SetRepo by inject()

    private lateinit var binding: FragmentReplaceFormulaBinding
    /**
     * Null until a pick arrives; while null, the replace handler only shows an error toast.
     */
    private var formulaThExercise: ThExercise? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentReplaceFormulaBinding.inflate(layoutInflater)

        // On first creation no exercise is set, so this clears the name and hides the thumbnail.
        updateThExerciseSection()
        updateKoefSection()
        setListeners()
        return binding.root
    }

    private fun updateKoefSection() {
        binding.etKoef1.applyDecimalFilter(true, 10, 2)
        binding.etKoef2.applyDecimalFilter(true, 10, 2)

        // With nothing stored, the fields show 1 and 0, matching the fallbacks used when the
        // replace button is tapped.
        binding.etKoef1.setText(prefProvider.getFloat("koef1", 1.0f).toWLN())
        binding.etKoef2.setText(prefProvider.getFloat("koef2", 0.0f).toWLN())
    }

    private fun setListeners() {
        binding.llExerciseSection.setOnSafeClickListener {
            findNavController().navigateSafe(
                ReplaceFormulaFragmentDirections.actionReplaceFormulaFragmentToThExercisesFragment(
                    destThExerciseId = formulaThExercise?.id ?: Long.MIN_VALUE,
                    selectionMode = true,
                )
            )

            // The listener is registered on each tap; a later registration for the same key
            // replaces the earlier one.
            setFragmentResultListener("requestKeyThExerciseId") { _, bundle ->
                val resultThExerciseId = bundle.getLong("resultThExerciseId")
                formulaThExercise = thExerciseRepo.getThExercise(resultThExerciseId)
                updateThExerciseSection()
                // Undoes the disable done after a previous replace.
                binding.btnReplace.isEnabled = true
                toast(R.string.msg_done)
            }
        }

        binding.btnReplace.setOnSafeClickListener {
            val te = formulaThExercise
            if (te == null) {
                toast(R.string.pref_noExerciseChosen_error)
                return@setOnSafeClickListener
            }

            // Falls back to 1 and 0 when the field gives no usable number.
            val koef1 = binding.etKoef1.floatOrDefault(default = 1f)
            val koef2 = binding.etKoef2.floatOrDefault(default = 0f)
            prefProvider.saveUpdateFormulaParams(koef1, koef2)
            setRepo.updateFormula(te, koef1, koef2)
            // The button stays disabled until a new exercise result re-enables it.
            it.isEnabled = false
        }
    }

    private fun updateThExerciseSection() {
        formulaThExercise?.let {
            binding.tvName1.text = it.bestName
            binding.ivImage1.visibility = View.VISIBLE
            binding.ivImage1.setImageDrawable(thExerciseRepo.getBestThumb(it))
        } ?: run {
            binding.tvName1.text = ""
            binding.ivImage1.visibility = View.GONE
        }
    }
}
