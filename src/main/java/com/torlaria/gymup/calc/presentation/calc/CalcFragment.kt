/*
 * Shows one of several fitness calculators in a single form, chosen by the calcId navigation
 * argument. All input rows are hidden first, and each calculator then reveals only its own rows.
 * On creation the fragment labels the fields with unit codes picked from the locale's metric flag,
 * refills the inputs from values kept in PrefRepo, and runs the calculation once without error
 * feedback. After that, the calculate button reruns it and shows a snackbar when inputs are
 * missing. Each calc method parses its fields, returns null if any needed one fails, saves its
 * inputs and returns formatted text that calculateResult shows in tvResult.
 */
package com.torlaria.gymup.calc.presentation.calc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.gymup.R
import com.torlaria.gymup.calc.domain.CalcHelper
import com.torlaria.gymup.calc.domain.Calcs
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.applyDecimalFilter
import com.torlaria.gymup.common.utils.floatOrNull
import com.torlaria.gymup.common.utils.isEllipsized
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.databinding.FragmentCalcCalculationBinding
import com.torlaria.gymup.pref.domain.PrefRepo
import kotlin.math.roundToInt
import org.koin.android.ext.android.inject

class CalcFragment : MyFragment() {

    private val args: CalcFragmentArgs by navArgs()
    /**
     * Assigned at the start of onCreateView, and every helper below reads it, so none of them may
     * run before inflation.
     */
    lateinit var binding: FragmentCalcCalculationBinding

    /**
     * Lazy, so localeRepo, which is declared further down, is only read on first access and not
     * during property initialisation. The chosen code stays fixed for the fragment's lifetime and
     * is passed to UnitHelper both to label fields and to convert values.
     */
    private val weightUnit: Int by lazy {
        if (localeRepo.metricSystem) 1
        else 3
    }
    /**
     * Wrist and height share the same pair of unit codes. Their values are kept in centimetres and
     * converted to and from this code.
     */
    private val wristUnit: Int by lazy {
        if (localeRepo.metricSystem) 11
        else 14
    }
    private val heightUnit: Int by lazy {
        if (localeRepo.metricSystem) 11
        else 14
    }
    /**
     * Skinfold values are kept in millimetres and converted to and from this code, which uses a
     * different metric code than wrist and height.
     */
    private val skinFoldUnit: Int by lazy {
        if (localeRepo.metricSystem) 10
        else 14
    }

    private val prefRepo by inject<PrefRepo>()
    private val localeRepo by inject<LocaleRepo>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Created first because fillTitlesByUnit, setAllPreviousValues and the rest of
        // onCreateView write into its views.
        binding = FragmentCalcCalculationBinding.inflate(layoutInflater)

        // Labels and stored values are set before setViewsByCalc, so hidden rows also hold their
        // units and restored text.
        fillTitlesByUnit()
        setAllPreviousValues()

        // Must run before calculateResult because calcMetabolism reads the spinner position, and
        // the spinner only gets its adapter here.
        setViewsByCalc()
        // Computes a result straight away from the restored values. Passing false means an
        // incomplete form stays silently empty instead of raising a snackbar when the screen
        // opens.
        calculateResult(false)
        setListeners()

        return binding.root
    }

    private fun setListeners() {
        // Only an explicit press asks for the missing-fields snackbar.
        binding.btnCalculate.setOnSafeClickListener {
            calculateResult(true)
        }
    }

    private fun setViewsByCalc() {
        binding.apply {
            // Every row is hidden first, so that only the rows of the matching branch below end up
            // visible.
            llLifeStyle.isVisible = false
            llBodyWeight.isVisible = false
            llWrist.isVisible = false
            llHeight.isVisible = false
            llAge.isVisible = false
            llGender.isVisible = false
            llLiftWeight.isVisible = false
            llLiftReps.isVisible = false
            llAbdominalSkinfold.isVisible = false
            llTricepsSkinfold.isVisible = false
            llHipSkinfold.isVisible = false
            llSideSkinfold.isVisible = false
            llRestPulse.isVisible = false
            llAverageWorkoutPulse.isVisible = false
            llWorkoutDuration.isVisible = false
        }

        // The rows revealed in each branch have to cover every field that the matching calc method
        // reads. If a row stays hidden, its field never parses and the result stays empty.
        when (args.calcId) {
            Calcs.CALC_REP_MAX -> { // 1RM
                binding.apply {
                    tvName.setText(R.string.calc_1rm_action)
                    tvDescription.setText(R.string.calc_maxLiftWeight_msg)
                    // Both fields are read by calcRepMax, so both get the decimal filter.
                    etLiftWeight.applyDecimalFilter()
                    etLiftReps.applyDecimalFilter()

                    llLiftWeight.isVisible = true
                    llLiftReps.isVisible = true
                }

            }

            Calcs.CALC_BODY_TYPE -> { // OTT
                binding.apply {
                    tvName.setText(R.string.calc_bodyType_action)
                    tvDescription.setText(R.string.calc_bodyType_msg)
                    etWrist.applyDecimalFilter()

                    // Gender is read by calcBodyType to choose between the male and female wrist
                    // thresholds.
                    llGender.isVisible = true
                    llWrist.isVisible = true
                }

            }

            Calcs.CALC_IDEAL_PROPORTIONS -> { // IPT
                binding.apply {
                    tvName.setText(R.string.calc_idealProportions_title)
                    tvDescription.setText(R.string.calc_idealProportions_msg)
                    etWrist.applyDecimalFilter()

                    // Only the wrist row is shown, because calcIdealProportions ignores gender.
                    llWrist.isVisible = true
                }

            }

            Calcs.CALC_FAT_PERCENT -> { // PZh
                binding.apply {
                    tvName.setText(R.string.calc_fat_action)
                    tvDescription.setText(R.string.calc_fatPercent_msg)
                    etAge.applyDecimalFilter()
                    etAbdominalSkinfold.applyDecimalFilter()
                    etTricepsSkinfold.applyDecimalFilter()
                    etHipSkinfold.applyDecimalFilter()
                    etSideSkinfold.applyDecimalFilter()

                    // Age, the four skinfolds and gender are all inputs to the fat formula in
                    // calcFatPercent.
                    llAge.isVisible = true
                    llAbdominalSkinfold.isVisible = true
                    llTricepsSkinfold.isVisible = true
                    llHipSkinfold.isVisible = true
                    llSideSkinfold.isVisible = true
                    llGender.isVisible = true
                }
            }

            Calcs.CALC_STEPS_AMOUNT -> { // RDSh
                binding.apply {
                    tvName.setText(R.string.calc_step_title)
                    tvDescription.setText(R.string.calc_stepHeight_msg)
                    etHeight.applyDecimalFilter()

                    // Gender chooses the step multiplier in calcStepsAmount.
                    llGender.isVisible = true
                    llHeight.isVisible = true
                }
            }

            Calcs.CALC_OPTIMAL_PULSE -> { // ROPDSZh
                binding.apply {
                    tvName.setText(R.string.calc_pulse_action)
                    tvDescription.setText(R.string.calc_optimumPulse_msg)
                    etAge.applyDecimalFilter()

                    // Age and rest pulse are the two fields read by calcOptimalPulse.
                    llAge.isVisible = true
                    llRestPulse.isVisible = true
                }
            }

            Calcs.CALC_METABOLISM -> { // RBM
                binding.apply {
                    tvName.setText(R.string.calc_metabolism_title)
                    tvDescription.setText(R.string.calc_calories_msg)
                    etBodyWeight.applyDecimalFilter()
                    etAge.applyDecimalFilter()
                    etHeight.applyDecimalFilter()

                    llGender.isVisible = true
                    llBodyWeight.isVisible = true
                    llAge.isVisible = true
                    llHeight.isVisible = true
                    llLifeStyle.isVisible = true
                    // adapter for list
                    val lifestyleItems = arrayOf(
                        getString(R.string.calc_lifeStyleVariant1_msg),
                        getString(R.string.calc_lifeStyleVariant2_msg),
                        getString(R.string.calc_lifeStyleVariant3_msg),
                        getString(R.string.calc_lifeStyleVariant4_msg),
                        getString(R.string.calc_lifeStyleVariant5_msg)
                    )
                    // The five items take positions 0 to 4, and calcMetabolism maps those
                    // positions to activity multipliers. Reordering these strings changes which
                    // multiplier each label stands for.
                    val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, lifestyleItems)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spLifestyle.adapter = adapter
                    // Applied again after the adapter is attached, because the selection made in
                    // setAllPreviousValues runs before the spinner has any items. The key is
                    // spelled exactly as calc_lifystyle, matching the read in
                    // setAllPreviousValues.
                    spLifestyle.setSelection(prefRepo.getInt("calc_lifystyle", 0))
                    spLifestyle.setPromptId(R.string.calc_lifeStyle2_msg)

                }
            }

            // Body weight is converted to kilograms in calcBurnedCalories, while pulse and
            // duration are used exactly as entered.
            Calcs.CALC_BURNED_CALORIES -> { // RRK
                binding.apply {
                    tvName.setText(R.string.calc_burnedCalories_title)
                    tvDescription.setText(R.string.calc_burnedCaloriesInfo_msg)
                    etBodyWeight.applyDecimalFilter()
                    etAverageWorkoutPulse.applyDecimalFilter()
                    etWorkoutDuration.applyDecimalFilter()

                    llBodyWeight.isVisible = true
                    llAverageWorkoutPulse.isVisible = true
                    llWorkoutDuration.isVisible = true
                }
            }
        }

        // description expandable/collapsible
        binding.btnExpand.isInvisible = true
        // Deferred until the text view has been laid out, because isEllipsized can only tell after
        // measurement whether the description was cut short. Until then the button is invisible
        // but still keeps its space.
        binding.tvDescription.post {
            if (binding.tvDescription.isEllipsized) {
                binding.btnExpand.isVisible = true
                binding.btnExpand.setOnSafeClickListener {
                    // Lifting the line limit shows the whole description. The button then
                    // disappears and no handler collapses the text again.
                    binding.tvDescription.maxLines = Int.MAX_VALUE
                    binding.btnExpand.isVisible = false
                }
            } else {
                binding.btnExpand.isVisible = false
            }
        }
    }

    private fun setAllPreviousValues() {
        // previous gender
        if (prefRepo.getBoolean("calc_isMale", true)) {
            // With nothing stored, the default of true selects the male button.
            binding.rbMale.isChecked = true
        } else {
            binding.rbFemale.isChecked = true
        }

        // previous pulse in rest
        prefRepo.getFloat("calc_restPulse", 0f).let {
            // Stored as entered, with no unit conversion. A value of zero or below, including the
            // default 0, leaves the field empty.
            if (it > 0f) binding.etRestPulse.setText(it.toWLN())
        }

        // previous age
        prefRepo.getFloat("calc_age", 0f).let {
            if (it > 0f) binding.etAge.setText(it.toWLN())
        }

        // previous lift reps
        prefRepo.getFloat("calc_liftReps", 0f).let {
            if (it > 0f) binding.etLiftReps.setText(it.toWLN())
        }

        // previous lifestyle
        binding.spLifestyle.setSelection(prefRepo.getInt("calc_lifystyle", 0))

        // previous lift weight
        prefRepo.getFloat("calc_liftWeight", 0f).let {
            if (it > 0f) {
                // Lift weight is stored in kilograms, so it is converted to the display code
                // before it is shown.
                val liftWeight = UnitHelper.convert(it, UnitHelper.UNIT_WEIGHT_KG, weightUnit)
                binding.etLiftWeight.setText(liftWeight.toWLN())
            }
        }

        // previous wrist
        prefRepo.getFloat("calc_wrist", 0f).let {
            if (it > 0f) {
                // Wrist is stored in centimetres and shown in wristUnit.
                val wrist = UnitHelper.convert(it, UnitHelper.UNIT_DISTANCE_CM, wristUnit)
                binding.etWrist.setText(wrist.toWLN())
            }
        }

        // previous abdominalSkinfold
        prefRepo.getFloat("calc_abdominalSkinfold", 0f).let {
            if (it > 0f) {
                // Every skinfold is stored in millimetres and shown in skinFoldUnit. The same
                // pattern repeats for the three skinfolds that follow.
                val abdominalSkinfold = UnitHelper.convert(it, UnitHelper.UNIT_DISTANCE_MM, skinFoldUnit)
                binding.etAbdominalSkinfold.setText(abdominalSkinfold.toWLN())
            }
        }

        // previous tricepsSkinfold
        prefRepo.getFloat("calc_tricepsSkinfold", 0f).let {
            if (it > 0f) {
                val tricepsSkinfold = UnitHelper.convert(it, UnitHelper.UNIT_DISTANCE_MM, skinFoldUnit)
                binding.etTricepsSkinfold.setText(tricepsSkinfold.toWLN())
            }
        }

        // previous hipSkinfold
        prefRepo.getFloat("calc_hipSkinfold", 0f).let {
            if (it > 0f) {
                val hipSkinfold = UnitHelper.convert(it, UnitHelper.UNIT_DISTANCE_MM, skinFoldUnit)
                binding.etHipSkinfold.setText(hipSkinfold.toWLN())
            }
        }

        // previous sideSkinfold
        prefRepo.getFloat("calc_sideSkinfold", 0f).let {
            if (it > 0f) {
                val sideSkinfold = UnitHelper.convert(it, UnitHelper.UNIT_DISTANCE_MM, skinFoldUnit)
                binding.etSideSkinfold.setText(sideSkinfold.toWLN())
            }
        }

        // previous height
        prefRepo.getFloat("calc_height", 0f).let {
            if (it > 0f) {
                // Height is stored in centimetres and shown in heightUnit.
                val height = UnitHelper.convert(it, UnitHelper.UNIT_DISTANCE_CM, heightUnit)
                binding.etHeight.setText(height.toWLN())
            }
        }

        // previous bodyWeight
        prefRepo.getFloat("calc_bodyWeight", 0f).let {
            if (it > 0f) {
                // Body weight, like lift weight, is stored in kilograms and shown in weightUnit.
                val bodyWeight = UnitHelper.convert(it, UnitHelper.UNIT_WEIGHT_KG, weightUnit)
                binding.etBodyWeight.setText(bodyWeight.toWLN())
            }
        }

        // previous workoutPulse
        prefRepo.getFloat("calc_workoutPulse", 0f).let {
            // Workout pulse and duration are kept raw, the same way calcBurnedCalories saves them.
            if (it > 0f) binding.etAverageWorkoutPulse.setText(it.toWLN())
        }

        // previous workoutDuration
        prefRepo.getFloat("calc_workoutDuration", 0f).let {
            if (it > 0f) binding.etWorkoutDuration.setText(it.toWLN())
        }
    }

    /**
     * Each label's format string receives the unit text for its code. All labels are filled,
     * whether or not their row is visible for this calculator.
     */
    private fun fillTitlesByUnit() {
        binding.tvLiftWeight.text = getString(
            R.string.calc_liftWeight_msg,
            UnitHelper.getUnit(resources, weightUnit)
        )
        binding.tvWrist.text = getString(
            R.string.calc_wrist_msg,
            UnitHelper.getUnit(resources, wristUnit)
        )
        binding.tvAbdominalSkinfold.text = getString(
            R.string.calc_abdominalSkinfold_msg,
            UnitHelper.getUnit(resources, skinFoldUnit)
        )
        binding.tvTricepsSkinfold.text = getString(
            R.string.calc_tricepsSkinfold_msg,
            UnitHelper.getUnit(resources, skinFoldUnit)
        )
        binding.tvHipSkinfold.text = getString(
            R.string.calc_hipSkinfold_msg,
            UnitHelper.getUnit(resources, skinFoldUnit)
        )
        binding.tvSideSkinfold.text = getString(
            R.string.calc_sideSkinfold_msg,
            UnitHelper.getUnit(resources, skinFoldUnit)
        )
        binding.tvHeight.text = getString(
            R.string.calc_height_msg,
            UnitHelper.getUnit(resources, heightUnit)
        )
        binding.tvBodyWeight.text = getString(
            R.string.calc_bodyWeight_msg,
            UnitHelper.getUnit(resources, weightUnit)
        )
    }

    /**
     * Dispatches on calcId to exactly one calc method. The when has no else branch, so every Calcs
     * value must be listed here.
     */
    private fun calculateResult(showErrorSnackbar: Boolean) {
        val result = when (args.calcId) {
            Calcs.CALC_REP_MAX -> calcRepMax()
            Calcs.CALC_BODY_TYPE -> calcBodyType()
            Calcs.CALC_IDEAL_PROPORTIONS -> calcIdealProportions()
            Calcs.CALC_FAT_PERCENT -> calcFatPercent()
            Calcs.CALC_STEPS_AMOUNT -> calcStepsAmount()
            Calcs.CALC_OPTIMAL_PULSE -> calcOptimalPulse()
            Calcs.CALC_METABOLISM -> calcMetabolism()
            Calcs.CALC_BURNED_CALORIES -> calcBurnedCalories()
        }

        if (result == null) {
            // A null result means some required field did not parse, and any earlier result text
            // is cleared.
            binding.tvResult.text = ""
            if (showErrorSnackbar) {
                act.showCommonSnackbar(getString(R.string.error_fillFields))
            }
        } else {
            binding.tvResult.text = result
            // Scrolls to the bottom so the new result is in view, then hides the keyboard.
            binding.stubIdForScrollAutoSaving.fullScroll(View.FOCUS_DOWN)
            act.hideKeyboard()
        }
    }

    // one-rep max by the Brzycki, Epley and Lander formulas
    private fun calcRepMax(): String? {
        // The nested lets return a result only if both fields parse. The return inside the
        // innermost let exits calcRepMax, so the final return null is reached only on a failed
        // parse.
        binding.etLiftWeight.floatOrNull()?.let { liftWeight ->
            binding.etLiftReps.floatOrNull()?.let { liftReps ->
                val repMaxBrzycki = CalcHelper.get1pmBrzycki(liftWeight, liftReps)
                val repMaxEpley = CalcHelper.get1pmEpley(liftWeight, liftReps)
                val repMaxLander = CalcHelper.get1pmLander(liftWeight, liftReps)
                // average rough value
                val repMaxAverage = (repMaxBrzycki + repMaxEpley + repMaxLander) / 3.0f

                // save params
                val weightInKg = UnitHelper.convert(liftWeight, weightUnit, UnitHelper.UNIT_WEIGHT_KG)
                // The weight is converted to kilograms before saving, while reps are saved as
                // entered, matching how setAllPreviousValues restores them.
                prefRepo.saveCalcParams_1PM(weightInKg, liftReps)

                // show results
                val formattedBrzycki = UnitHelper.getValWithUnit(
                    resources,
                    MyLib.round(repMaxBrzycki, 1),
                    weightUnit
                )
                val formattedEpley = UnitHelper.getValWithUnit(
                    resources,
                    MyLib.round(repMaxEpley, 1),
                    weightUnit
                )
                val formattedLander = UnitHelper.getValWithUnit(
                    resources,
                    MyLib.round(repMaxLander, 1),
                    weightUnit
                )
                val formattedAverage = UnitHelper.getValWithUnit(
                    resources,
                    MyLib.round(repMaxAverage, 1),
                    weightUnit
                )
                // The four values fill the format in the order Brzycki, Epley, Lander, average,
                // each rounded to one decimal. The average is the plain mean, so estimates of 100,
                // 103 and 106 give 103.
                return getString(
                    R.string.calc_maxWeightResult_msg,
                    formattedBrzycki,
                    formattedEpley,
                    formattedLander,
                    formattedAverage
                )
            }
        }
        return null
    }

    private fun calcBodyType(): String? {
        binding.etWrist.floatOrNull()?.let { wristVal ->
            val wristInCantimeters = UnitHelper.convert(wristVal, wristUnit, UnitHelper.UNIT_DISTANCE_CM)
            // save params
            prefRepo.saveCalcParams_OTT(binding.rbMale.isChecked, wristInCantimeters)

            // The thresholds apply in centimetres. A male wrist of 17.5 gives the first result, 19
            // gives the second and 21 gives the third. For a female, 14 gives the first, 16 the
            // second and 18 the third.
            if ((binding.rbMale.isChecked && wristInCantimeters < 18) || (!binding.rbMale.isChecked && wristInCantimeters < 15)) return getString(R.string.calc_bodyTypeResult1_msg)
            if ((binding.rbMale.isChecked && wristInCantimeters <= 20) || (!binding.rbMale.isChecked && wristInCantimeters <= 17)) return getString(R.string.calc_bodyTypeResult2_msg)
            return getString(R.string.calc_bodyTypeResult3_msg)
        }
        return null
    }

    private fun calcIdealProportions(): String? {
        // The chest is 6.5 times the wrist in the unit as entered, so the outputs stay in
        // wristUnit. A wrist of 17 gives a chest of 110.5, and the next ratio gives 0.85 × 110.5 ≈
        // 93.9. Only the saved copy is converted to centimetres.
        binding.etWrist.floatOrNull()?.let { wristVal ->
            val chestCircumference = 6.5f * wristVal
            // save params
            val wristInCantimeters = UnitHelper.convert(wristVal, wristUnit, UnitHelper.UNIT_DISTANCE_CM)
            prefRepo.saveCalcParams_IPT(wristInCantimeters)

            // The chest comes first, then seven measurements derived from it by fixed ratios from
            // 0.85 down to 0.29, filled into the format in that order.
            val formattedChest = UnitHelper.getValWithUnit(resources, chestCircumference, wristUnit)

            return getString(
                R.string.calc_idealProportionsResult_msg,
                formattedChest,
                UnitHelper.getValWithUnit(resources, chestCircumference * 0.85f, wristUnit),
                UnitHelper.getValWithUnit(resources, chestCircumference * 0.70f, wristUnit),
                UnitHelper.getValWithUnit(resources, chestCircumference * 0.53f, wristUnit),
                UnitHelper.getValWithUnit(resources, chestCircumference * 0.37f, wristUnit),
                UnitHelper.getValWithUnit(resources, chestCircumference * 0.36f, wristUnit),
                UnitHelper.getValWithUnit(resources, chestCircumference * 0.34f, wristUnit),
                UnitHelper.getValWithUnit(resources, chestCircumference * 0.29f, wristUnit)
            )
        }
        return null
    }

    private fun calcFatPercent(): String? {
        // All four skinfolds and the age must parse, or the method returns null. Each skinfold is
        // converted to millimetres before the formula runs.
        binding.etAbdominalSkinfold.floatOrNull()?.let { abdominalSkinfold ->
        binding.etTricepsSkinfold.floatOrNull()?.let { tricepsSkinfold ->
        binding.etHipSkinfold.floatOrNull()?.let { hipSkinfold ->
        binding.etSideSkinfold.floatOrNull()?.let { sideSkinfold ->
            binding.etAge.floatOrNull()?.let { age ->
                val abdominalSkinfoldInMm = UnitHelper.convert(abdominalSkinfold, skinFoldUnit, UnitHelper.UNIT_DISTANCE_MM)
                val tricepsSkinfoldInMm = UnitHelper.convert(tricepsSkinfold, skinFoldUnit, UnitHelper.UNIT_DISTANCE_MM)
                val hipSkinfoldInMm = UnitHelper.convert(hipSkinfold, skinFoldUnit, UnitHelper.UNIT_DISTANCE_MM)
                val sideSkinfoldInMm = UnitHelper.convert(sideSkinfold, skinFoldUnit, UnitHelper.UNIT_DISTANCE_MM)

                // The sum of the four skinfolds enters as a quadratic with a gender-specific set
                // of constants. A male with a 60 mm sum and age 30 gives 17.573 − 1.8 + 4.754 −
                // 5.764 ≈ 14.76, which displays as 14.8.
                val result = if (binding.rbMale.isChecked) {
                    val subSum =
                        abdominalSkinfoldInMm + tricepsSkinfoldInMm + hipSkinfoldInMm + sideSkinfoldInMm
                    0.29288f * subSum - 0.0005f * subSum * subSum + 0.15845f * age - 5.76377f
                } else {
                    val subSum =
                        abdominalSkinfoldInMm + tricepsSkinfoldInMm + hipSkinfoldInMm + sideSkinfoldInMm
                    0.29669f * subSum - 0.00043f * subSum * subSum + 0.02963f * age + 1.40720f
                }
                // fat evaluating
                var evaluation = getString(R.string.calc_fatMark0_msg)
                // The bands are half-open, so 14.76 falls in [10, 15) and gets the second mark. A
                // result below 6, including a negative one, keeps the initial mark.
                if (result >= 6 && result < 10) evaluation = getString(R.string.calc_fatMark1_msg)
                if (result >= 10 && result < 15) evaluation = getString(R.string.calc_fatMark2_msg)
                if (result >= 15 && result < 19) evaluation = getString(R.string.calc_fatMark3_msg)
                if (result >= 19 && result < 26) evaluation = getString(R.string.calc_fatMark4_msg)
                if (result >= 26 && result < 29) evaluation = getString(R.string.calc_fatMark5_msg)
                if (result >= 29) evaluation = getString(R.string.calc_fatMark6_msg)

                // save params
                prefRepo.saveCalcParams_PZh(
                    abdominalSkinfoldInMm,
                    tricepsSkinfoldInMm,
                    hipSkinfoldInMm,
                    sideSkinfoldInMm,
                    age
                )

                return getString(
                    R.string.calc_bodyFatResult_msg,
                    MyLib.round(result, 1).toString(),
                    evaluation
                )
            }
        }
        }
        }
        }
        return null
    }

    private fun calcStepsAmount(): String? {
        // Step length is 0.415 times height for males and 0.413 for females, in heightUnit, so a
        // height of 180 gives a step of 74.7.
        binding.etHeight.floatOrNull()?.let { userHeight ->
            val multiplier = if (binding.rbMale.isChecked) 0.415f else 0.413f
            val stepLength = multiplier * userHeight

            val formattedStep = UnitHelper.getValWithUnit(resources, stepLength, heightUnit)

            val formattedAmount1km: String
            val formattedAmountMile: String
            // The unit type of heightUnit decides which distance the count is computed for. The
            // count is one plus that distance divided by the step length, so a conversion yielding
            // 100000 with a 74.7 step gives about 1339.7.
            if (UnitHelper.isMetricUnit(heightUnit)) {
                formattedAmount1km = UnitHelper.getValWithUnit(resources, 1f, 13)
                val stepAmount1km = 1 + UnitHelper.convert(1f, UnitHelper.UNIT_DISTANCE_KM, UnitHelper.UNIT_DISTANCE_CM) / stepLength
                formattedAmountMile = stepAmount1km.toWLN()
            } else {
                formattedAmount1km = UnitHelper.getValWithUnit(resources, 1f, 15)
                val stepAmount1Mile = 1 + UnitHelper.convert(1f, UnitHelper.UNIT_DISTANCE_MI, UnitHelper.UNIT_DISTANCE_IN) / stepLength
                formattedAmountMile = stepAmount1Mile.toWLN()
            }

            // save params
            val userHeightCm = UnitHelper.convert(userHeight, heightUnit, UnitHelper.UNIT_DISTANCE_CM)
            // Height is saved in centimetres along with gender, which setAllPreviousValues
            // restores.
            prefRepo.saveCalcParams_RDSh(binding.rbMale.isChecked, userHeightCm)

            return getString(
                R.string.calc_stepLengthResult2_msg,
                formattedStep,
                formattedAmount1km,
                formattedAmountMile
            )
        }
        return null
    }

    private fun calcOptimalPulse(): String? {
        // The maximum pulse is 220 minus age, truncated to an integer. The two targets lie at 55%
        // and 70% of the gap above the resting pulse. With age 30 and a rest pulse of 60, the gap
        // is 130, so the results are 190, 131 and 151.
        binding.etAge.floatOrNull()?.let { age ->
        binding.etRestPulse.floatOrNull()?.let { restPulse ->
            val result = (220 - age).toInt()
            val diff = result - restPulse

            // save params
            prefRepo.saveCalcParams_ROPDSZh(age, restPulse)

            return getString(
                R.string.calc_optimumPulseResult_msg,
                result.toString(),
                (0.55f * diff + restPulse).toInt().toString(),
                (0.7f * diff + restPulse).toInt().toString()
            )
        }
        }
        return null
    }

    private fun calcMetabolism(): String? {
        // Weight and height are converted to kilograms and centimetres before the gender-specific
        // formula. A male of 80 kg and 180 cm at age 30 gives 66 + 1096 + 900 − 204 = 1858.
        binding.etBodyWeight.floatOrNull()?.let { bodyWeight ->
        binding.etAge.floatOrNull()?.let { age ->
        binding.etHeight.floatOrNull()?.let { height ->
            val bodyWeightInKg = UnitHelper.convert(bodyWeight, weightUnit, UnitHelper.UNIT_WEIGHT_KG)
            val heightInCm = UnitHelper.convert(height, heightUnit, UnitHelper.UNIT_DISTANCE_CM)
            val lifestyle = binding.spLifestyle.selectedItemPosition

            var result = if (binding.rbMale.isChecked) {
                66 + 13.7 * bodyWeightInKg + 5 * heightInCm - 6.8 * age
            } else {
                665 + 9.6 * bodyWeightInKg + 1.8 * heightInCm - 4.7 * age
            }.toFloat()
            // Spinner positions 0 to 4 apply multipliers from 1.2 to 1.9, so position 0 turns 1858
            // into 2229.6. Any other position, such as when nothing is selected, leaves the base
            // value unchanged.
            result = when (lifestyle) {
                0 -> (1.2 * result).toFloat()
                1 -> (1.3 * result).toFloat()
                2 -> (1.6 * result).toFloat()
                3 -> (1.7 * result).toFloat()
                4 -> (1.9 * result).toFloat()
                else -> result
            }
            // save params
            prefRepo.saveCalcParams_RBM(age, bodyWeightInKg, heightInCm, lifestyle)

            // The value is formatted with toWLN, and the spinner position is saved so that both
            // branches of the lifestyle restore can reuse it.
            return getString(R.string.calc_calloriesResult_msg, result.toWLN())
        }
        }
        }
        return null
    }

    private fun calcBurnedCalories(): String? {
        // All three fields must parse. Only body weight is converted, to kilograms.
        binding.etAverageWorkoutPulse.floatOrNull()?.let { workoutPulse ->
        binding.etWorkoutDuration.floatOrNull()?.let { workoutDuration ->
        binding.etBodyWeight.floatOrNull()?.let { bodyWeight ->
            val bodyWeightInKg = UnitHelper.convert(bodyWeight, weightUnit, UnitHelper.UNIT_WEIGHT_KG)
            // The CalcHelper result is rounded to the nearest integer before it is shown, so the
            // format receives an Int and not text.
            val result = CalcHelper.getBurnedCalories(
                bodyWeightInKg,
                workoutPulse,
                workoutDuration
            ).roundToInt()

            // save params
            prefRepo.saveCalcParams_RRK(workoutPulse, workoutDuration, bodyWeightInKg)

            return getString(R.string.calc_burnedCaloriesResult_msg, result)
        }
        }
        }
        return null
    }
}
