/*
 * Runs one of eight fitness calculators, chosen by the navigation argument calcId, on a single
 * screen of input rows and shows the formatted result. onCreateView fixes the order of calls: unit
 * labels go into the titles, the last saved inputs are restored from PrefProvider, only the chosen
 * calculator's rows are shown, and a silent first calculation runs before the button listener is
 * attached. Each calc function reads its fields, returns null if any required field has no number,
 * and saves its inputs before returning a string. Inputs are stored in kg, cm and mm and converted
 * to and from the locale's units.
 */
package com.torlaria.gymup.feature.calc.presentation.calc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.applyDecimalFilter
import com.torlaria.gymup.appcore.utils.floatOrNull
import com.torlaria.gymup.appcore.utils.isEllipsized
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.databinding.FragmentCalcCalculationBinding
import com.torlaria.gymup.feature.calc.domain.CalcHelper
import com.torlaria.gymup.feature.calc.domain.Calcs
import org.koin.android.ext.android.inject
import kotlin.math.roundToInt

/**
 * The screen keeps no state of its own beyond the binding and the lazily chosen units; all
 * remembered input lives in PrefProvider.
 */
class CalcFragment : MyFragment() {
    /**
     * calcId selects the calculator in both setViewsByCalc and calculateResult, so a new
     * calculator needs a branch in each.
     */
    private val args: CalcFragmentArgs by navArgs()

    // unit ids used by UnitHelper, chosen by the locale's measurement system
    private val weightUnit: Int by lazy {
        if (localeManager.metricSystem) UnitHelper.UNIT_WEIGHT_KG else UnitHelper.UNIT_WEIGHT_LB
    }
    private val wristUnit: Int by lazy {
        if (localeManager.metricSystem) UnitHelper.UNIT_DISTANCE_CM else UnitHelper.UNIT_DISTANCE_IN
    }
    private val heightUnit: Int by lazy {
        if (localeManager.metricSystem) UnitHelper.UNIT_DISTANCE_CM else UnitHelper.UNIT_DISTANCE_IN
    }
    /**
     * Skinfolds use millimetres in metric locales and inches otherwise, so they need their own
     * unit; wrist and height share cm or in.
     */
    private val skinFoldUnit : Int by lazy {
        if (localeManager.metricSystem) UnitHelper.UNIT_DISTANCE_MM else UnitHelper.UNIT_DISTANCE_IN
    }

    // views binding
    private lateinit var binding: FragmentCalcCalculationBinding

    /**
     * Read in setAllPreviousValues and written by the saveCalcParams_* calls inside each calc
     * function.
     */
    private val prefProvider by inject<PrefProvider>()
    /**
     * Read only from inside the lazy unit initialisers, so injection has resolved before any unit
     * is first needed.
     */
    private val localeManager by inject<LocaleManager>()

    // -------------------------------------------------------------------------------------------
    // Initialization
    // -------------------------------------------------------------------------------------------

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which is the default
     * implementation).
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentCalcCalculationBinding.inflate(layoutInflater)

        // Order matters: fields are filled before the first calculation so that it can use
        // restored values.
        fillTitlesByUnit()
        setAllPreviousValues()
        setViewsByCalc()
        // A silent run, so restored inputs show a result at once; empty fields just clear the
        // result and show no snackbar.
        calculateResult(showErrorMsg = false)
        setListeners()

        return binding.root
    }

    private fun setListeners() {
        binding.apply {
            // Unlike the first run, a user tap reports empty fields with a snackbar.
            btnCalculate.setOnSafeClickListener {
                calculateResult(showErrorMsg = true)
            }
        }
    }

    /** Show some widgets depends on calcId */
    private fun setViewsByCalc() {
        // firstly hide all widgets
        binding.apply {
            // Every row is hidden first, so only the rows that the branch below turns on stay
            // visible, whatever the layout's defaults are.
            llLifeStyle.visibility = View.GONE
            llBodyWeight.visibility = View.GONE
            llWrist.visibility = View.GONE
            llHeight.visibility = View.GONE
            llAge.visibility = View.GONE
            llGender.visibility = View.GONE
            llLiftWeight.visibility = View.GONE
            llLiftReps.visibility = View.GONE
            llAbdominalSkinfold.visibility = View.GONE
            llTricepsSkinfold.visibility = View.GONE
            llHipSkinfold.visibility = View.GONE
            llSideSkinfold.visibility = View.GONE
            llRestPulse.visibility = View.GONE
            llAverageWorkoutPulse.visibility = View.GONE
            llWorkoutDuration.visibility = View.GONE
        }

        when (args.calcId) {
            Calcs.CALC_REP_MAX -> {
                binding.tvName.setText(R.string.calc_1rm_action)
                binding.tvDescription.setText(R.string.calc_maxLiftWeight_msg)
                // Each branch adds the decimal filter only to the fields that calculator reads.
                binding.etLiftWeight.applyDecimalFilter()
                binding.etLiftReps.applyDecimalFilter()
                binding.llLiftWeight.visibility = View.VISIBLE
                binding.llLiftReps.visibility = View.VISIBLE
            }
            Calcs.CALC_BODY_TYPE -> {
                binding.tvName.setText(R.string.calc_bodyType_action)
                binding.tvDescription.setText(R.string.calc_bodyType_msg)
                binding.etWrist.applyDecimalFilter()
                binding.llGender.visibility = View.VISIBLE
                binding.llWrist.visibility = View.VISIBLE
            }
            Calcs.CALC_IDEAL_PROPORTIONS -> {
                binding.tvName.setText(R.string.calc_idealProportions_title)
                binding.tvDescription.setText(R.string.calc_idealProportions_msg)
                binding.etWrist.applyDecimalFilter()
                binding.llWrist.visibility = View.VISIBLE
            }
            Calcs.CALC_FAT_PERCENT -> {
                binding.tvName.setText(R.string.calc_fat_action)
                binding.tvDescription.setText(R.string.calc_fatPercent_msg)
                binding.etAge.applyDecimalFilter()
                binding.etAbdominalSkinfold.applyDecimalFilter()
                binding.etTricepsSkinfold.applyDecimalFilter()
                binding.etHipSkinfold.applyDecimalFilter()
                binding.etSideSkinfold.applyDecimalFilter()
                binding.llAge.visibility = View.VISIBLE
                binding.llAbdominalSkinfold.visibility = View.VISIBLE
                binding.llTricepsSkinfold.visibility = View.VISIBLE
                binding.llHipSkinfold.visibility = View.VISIBLE
                binding.llSideSkinfold.visibility = View.VISIBLE
                binding.llGender.visibility = View.VISIBLE
            }
            Calcs.CALC_STEPS_AMOUNT -> {
                binding.tvName.setText(R.string.calc_step_title)
                binding.tvDescription.setText(R.string.calc_stepHeight_msg)
                binding.etHeight.applyDecimalFilter()
                binding.llGender.visibility = View.VISIBLE
                binding.llHeight.visibility = View.VISIBLE
            }
            Calcs.CALC_OPTIMAL_PULSE -> {
                binding.tvName.setText(R.string.calc_pulse_action)
                binding.tvDescription.setText(R.string.calc_optimumPulse_msg)
                binding.etAge.applyDecimalFilter()
                binding.llAge.visibility = View.VISIBLE
                binding.llRestPulse.visibility = View.VISIBLE
            }
            Calcs.CALC_METABOLISM -> {
                binding.tvName.setText(R.string.calc_metabolism_title)
                binding.tvDescription.setText(R.string.calc_calories_msg)
                binding.etBodyWeight.applyDecimalFilter()
                binding.etAge.applyDecimalFilter()
                binding.etHeight.applyDecimalFilter()
                binding.llGender.visibility = View.VISIBLE
                binding.llBodyWeight.visibility = View.VISIBLE
                binding.llAge.visibility = View.VISIBLE
                binding.llHeight.visibility = View.VISIBLE
                binding.llLifeStyle.visibility = View.VISIBLE
                // The order of these five entries is what calcMetabolism relies on, since it maps
                // spinner positions 0 to 4 to the factors 1.2, 1.3, 1.6, 1.7 and 1.9.
                val lifeStyles = arrayOf(
                    getString(R.string.calc_lifeStyleVariant1_msg),
                    getString(R.string.calc_lifeStyleVariant2_msg),
                    getString(R.string.calc_lifeStyleVariant3_msg),
                    getString(R.string.calc_lifeStyleVariant4_msg),
                    getString(R.string.calc_lifeStyleVariant5_msg)
                )
                val lifeStyleAdapter = ArrayAdapter(
                    requireContext(),
                    android.R.layout.simple_list_item_1,
                    lifeStyles
                )
                lifeStyleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                binding.spLifestyle.adapter = lifeStyleAdapter
                // setAllPreviousValues already set this selection before the spinner had an
                // adapter, so the saved position is applied again now that the items exist.
                binding.spLifestyle.setSelection(prefProvider.getInt("calc_lifystyle", 0))
                binding.spLifestyle.setPromptId(R.string.calc_lifeStyle2_msg)
            }
            Calcs.CALC_BURNED_CALORIES -> {
                binding.tvName.setText(R.string.calc_burnedCalories_title)
                binding.tvDescription.setText(R.string.calc_burnedCaloriesInfo_msg)
                binding.etBodyWeight.applyDecimalFilter()
                binding.etAverageWorkoutPulse.applyDecimalFilter()
                binding.etWorkoutDuration.applyDecimalFilter()
                binding.llBodyWeight.visibility = View.VISIBLE
                binding.llAverageWorkoutPulse.visibility = View.VISIBLE
                binding.llWorkoutDuration.visibility = View.VISIBLE
            }
        }

        // INVISIBLE keeps the button's space while the description is measured, before it is
        // either shown or removed.
        binding.btnExpand.visibility = View.INVISIBLE
        // Posting waits until the text view has been laid out, so that the ellipsis check sees the
        // real line count.
        binding.tvDescription.post {
            if (binding.tvDescription.isEllipsized()) {
                binding.btnExpand.visibility = View.VISIBLE
                binding.btnExpand.setOnSafeClickListener {
                    // Tapping lifts the line limit so the full description shows, then removes the
                    // button because it has no further use.
                    binding.tvDescription.maxLines = Int.MAX_VALUE
                    it.visibility = View.GONE
                }
            } else {
                // Text that fits needs no button, so GONE releases its space.
                binding.btnExpand.visibility = View.GONE
            }
        }
    }

    private fun setAllPreviousValues() {
        // Weights are stored in UNIT_WEIGHT_KG and converted to weightUnit for display. Wrist and
        // height are stored in UNIT_DISTANCE_CM and skinfolds in UNIT_DISTANCE_MM. Each calc saves
        // in these same units.
        val unitFrom = UnitHelper.UNIT_WEIGHT_KG

        // With nothing saved the male button is checked, so exactly one gender is always selected.
        val isMale = prefProvider.getBoolean("calc_isMale", true)
        if (isMale) binding.rbMale.isChecked = true else binding.rbFemale.isChecked = true

        // A stored value of 0 means nothing was saved, so any value that is not above zero leaves
        // its field empty.
        val restPulse = prefProvider.getFloat("calc_restPulse", 0f)
        if (restPulse > 0) binding.etRestPulse.setText(restPulse.toWLN())

        val age = prefProvider.getFloat("calc_age", 0f)
        if (age > 0) binding.etAge.setText(age.toWLN())

        val liftReps = prefProvider.getFloat("calc_liftReps", 0f)
        if (liftReps > 0) binding.etLiftReps.setText(liftReps.toWLN())

        // The spinner has no adapter yet at this point; setViewsByCalc sets the same saved
        // position again once it has one.
        binding.spLifestyle.setSelection(prefProvider.getInt("calc_lifystyle", 0))

        val liftWeight = prefProvider.getFloat("calc_liftWeight", 0f)
        // Stored in kg and shown in weightUnit, so a saved 100 kg shows as its pound value in a
        // non-metric locale.
        if (liftWeight > 0) {
            binding.etLiftWeight.setText(
                UnitHelper.convert(liftWeight, unitFrom, weightUnit).toWLN()
            )
        }

        val wrist = prefProvider.getFloat("calc_wrist", 0f)
        if (wrist > 0) {
            binding.etWrist.setText(
                UnitHelper.convert(wrist, UnitHelper.UNIT_DISTANCE_CM, wristUnit).toWLN()
            )
        }

        // All four skinfolds are stored in mm and shown in skinFoldUnit, which is inches outside
        // metric locales.
        val abdominalSkinfold = prefProvider.getFloat("calc_abdominalSkinfold", 0f)
        if (abdominalSkinfold > 0) {
            binding.etAbdominalSkinfold.setText(
                UnitHelper.convert(abdominalSkinfold, UnitHelper.UNIT_DISTANCE_MM, skinFoldUnit)
                    .toWLN()
            )
        }

        val tricepsSkinfold = prefProvider.getFloat("calc_tricepsSkinfold", 0f)
        if (tricepsSkinfold > 0) {
            binding.etTricepsSkinfold.setText(
                UnitHelper.convert(tricepsSkinfold, UnitHelper.UNIT_DISTANCE_MM, skinFoldUnit)
                    .toWLN()
            )
        }

        val hipSkinfold = prefProvider.getFloat("calc_hipSkinfold", 0f)
        if (hipSkinfold > 0) {
            binding.etHipSkinfold.setText(
                UnitHelper.convert(hipSkinfold, UnitHelper.UNIT_DISTANCE_MM, skinFoldUnit)
                    .toWLN()
            )
        }

        val sideSkinfold = prefProvider.getFloat("calc_sideSkinfold", 0f)
        if (sideSkinfold > 0) {
            binding.etSideSkinfold.setText(
                UnitHelper.convert(sideSkinfold, UnitHelper.UNIT_DISTANCE_MM, skinFoldUnit)
                    .toWLN()
            )
        }

        val height = prefProvider.getFloat("calc_height", 0f)
        if (height > 0) {
            binding.etHeight.setText(UnitHelper.convert(height, UnitHelper.UNIT_DISTANCE_CM, heightUnit).toWLN())
        }
        
        val bodyWeight = prefProvider.getFloat("calc_bodyWeight", 0f)
        if (bodyWeight > 0) {
            binding.etBodyWeight.setText(
                UnitHelper.convert(bodyWeight, unitFrom, weightUnit).toWLN()
            )
        }

        val avgWorkoutPulse = prefProvider.getFloat("calc_workoutPulse", 0f)
        if (avgWorkoutPulse > 0) binding.etAverageWorkoutPulse.setText(avgWorkoutPulse.toWLN())

        val workoutDuration = prefProvider.getFloat("calc_workoutDuration", 0f)
        if (workoutDuration > 0) binding.etWorkoutDuration.setText(workoutDuration.toWLN())
    }

    /** Add units to the titles of values with units */
    private fun fillTitlesByUnit() {
        binding.tvLiftWeight.text =
            getString(R.string.calc_liftWeight_msg, UnitHelper.getUnit(resources, weightUnit))
        binding.tvWrist.text =
            getString(R.string.calc_wrist_msg, UnitHelper.getUnit(resources, wristUnit))
        binding.tvAbdominalSkinfold.text =
            getString(
                R.string.calc_abdominalSkinfold_msg,
                UnitHelper.getUnit(resources, skinFoldUnit)
            )
        binding.tvTricepsSkinfold.text =
            getString(
                R.string.calc_tricepsSkinfold_msg,
                UnitHelper.getUnit(resources, skinFoldUnit)
            )
        binding.tvHipSkinfold.text =
            getString(R.string.calc_hipSkinfold_msg, UnitHelper.getUnit(resources, skinFoldUnit))
        binding.tvSideSkinfold.text =
            getString(R.string.calc_sideSkinfold_msg, UnitHelper.getUnit(resources, skinFoldUnit))
        binding.tvHeight.text =
            getString(R.string.calc_height_msg, UnitHelper.getUnit(resources, heightUnit))
        binding.tvBodyWeight.text =
            getString(R.string.calc_bodyWeight_msg, UnitHelper.getUnit(resources, weightUnit))
    }

    // -------------------------------------------------------------------------------------------
    // Actions
    // -------------------------------------------------------------------------------------------

    private fun calculateResult(showErrorMsg: Boolean) {
        // Each calc id maps to exactly one calc function, and each function reads only the fields
        // that setViewsByCalc showed for it.
        val calculationResult = when (args.calcId) {
            Calcs.CALC_REP_MAX -> calcRepMax()
            Calcs.CALC_BODY_TYPE -> calcBodyType()
            Calcs.CALC_IDEAL_PROPORTIONS -> calcIdealProportions()
            Calcs.CALC_FAT_PERCENT -> calcFatPercent()
            Calcs.CALC_STEPS_AMOUNT -> calcStepsAmount()
            Calcs.CALC_OPTIMAL_PULSE -> calcOptimalPulse()
            Calcs.CALC_METABOLISM -> calcMetabolism()
            Calcs.CALC_BURNED_CALORIES -> calcBurnedCalories()
        }

        // A null result means at least one required field gave no number, so the old result is
        // cleared rather than left showing.
        if (calculationResult == null) {
            binding.tvResult.text = ""
            // Only a tap on the calculate button reports the problem; the silent run in
            // onCreateView stays quiet.
            if (showErrorMsg) uiHelper.showCommonSnackbar(getString(R.string.error_fillFields))
            return
        }

        binding.tvResult.text = calculationResult
        // After a successful result the container is scrolled to its bottom and the keyboard is
        // hidden.
        binding.stubIdForScrollAutoSaving.fullScroll(View.FOCUS_DOWN)
        uiHelper.hideKeyboard()
    }

    private fun calcRepMax(): String? {
        var result: String? = null
        // Both weight and reps are required; the weight stays in the display unit for the
        // estimates.
        val liftWeightInPref = binding.etLiftWeight.floatOrNull() ?: return null
        val liftReps = binding.etLiftReps.floatOrNull() ?: return null

        // All three estimators take the same inputs, so their results share the display unit and
        // can be averaged directly.
        val oneRepMaxBrzycki = CalcHelper.get1pmBrzycki(liftWeightInPref, liftReps)
        val oneRepMaxEpley = CalcHelper.get1pmEpley(liftWeightInPref, liftReps)
        val oneRepMaxLander = CalcHelper.get1pmLander(liftWeightInPref, liftReps)
        // The shown average is the plain mean of the three estimates, each given equal weight.
        val average = (oneRepMaxBrzycki + oneRepMaxEpley + oneRepMaxLander) / 3f
        // The three estimates are computed and shown in the display unit. Only the stored value is
        // converted to UNIT_WEIGHT_KG, which is the unit setAllPreviousValues reads it back from.
        val liftWeightInKg = UnitHelper.convert(liftWeightInPref, weightUnit, UnitHelper.UNIT_WEIGHT_KG)

        // Inputs are saved on every successful run, including the silent one when the screen
        // opens.
        prefProvider.saveCalcParams_1PM(liftWeightInKg, liftReps)

        // Each value is rounded to one decimal and given the display unit's label before
        // formatting.
        result = getString(
            R.string.calc_maxWeightResult_msg,
            UnitHelper.getValWithUnit(
                resources, MyLib.round(oneRepMaxBrzycki, 1), weightUnit
            ),
            UnitHelper.getValWithUnit(
                resources, MyLib.round(oneRepMaxEpley, 1), weightUnit
            ),
            UnitHelper.getValWithUnit(
                resources, MyLib.round(oneRepMaxLander, 1), weightUnit
            ),
            UnitHelper.getValWithUnit(
                resources, MyLib.round(average, 1), weightUnit
            )
        )
        return result
    }

    private fun calcBodyType(): String? {
        // The thresholds below are in centimetres, so the input is converted before it is
        // compared.
        val wristPref = binding.etWrist.floatOrNull() ?: return null
        val wristInCm = UnitHelper.convert(wristPref, wristUnit, UnitHelper.UNIT_DISTANCE_CM)

        // Gender and wrist are saved before the result is classified, so every branch below has
        // already stored them.
        prefProvider.saveCalcParams_OTT(binding.rbMale.isChecked, wristInCm)

        // && binds tighter than ||, so each side pairs a threshold with one gender: a man's wrist
        // must be under 18 cm, a woman's under 15 cm.
        if (wristInCm < 18 && binding.rbMale.isChecked || wristInCm < 15 && !binding.rbMale.isChecked) {
            return getString(R.string.calc_bodyTypeResult1_msg)
        }
        // Reached only above the first threshold, so this covers 18 to 20 cm for men and 15 to 17
        // cm for women; a male 19 cm wrist lands here.
        if (wristInCm <= 20 && binding.rbMale.isChecked || wristInCm <= 17 && !binding.rbMale.isChecked) {
            return getString(R.string.calc_bodyTypeResult2_msg)
        }
        // Anything larger, such as a male wrist of 21 cm, gets the third type.
        return getString(R.string.calc_bodyTypeResult3_msg)
    }

    private fun calcIdealProportions(): String? {
        var result: String? = null
        val wristPref = binding.etWrist.floatOrNull() ?: return null
        // The base value is 6.5 times the wrist in the display unit; for a 17 cm wrist it is
        // 110.5, and the 0.7 factor below gives 77.35.
        val height = wristPref * 6.5f
        // All proportions are simple multiples, so they stay in wristUnit, and only the saved
        // value is converted to cm.
        val wristInCm = UnitHelper.convert(wristPref, wristUnit, UnitHelper.UNIT_DISTANCE_CM)
        prefProvider.saveCalcParams_IPT(wristInCm)

        // Every value below is labelled with wristUnit, which matches the unit the user entered.
        val newHeight = UnitHelper.getValWithUnit(resources, height, wristUnit)
        val neck = UnitHelper.getValWithUnit(resources, height * 0.85f, wristUnit)
        val chest = UnitHelper.getValWithUnit(resources, height * 0.7f, wristUnit)
        val waist = UnitHelper.getValWithUnit(resources, height * 0.53f, wristUnit)
        val forearm = UnitHelper.getValWithUnit(resources, height * 0.37f, wristUnit)
        val shank = UnitHelper.getValWithUnit(resources, height * 0.36f, wristUnit)
        val bicepsRelaxed = UnitHelper.getValWithUnit(resources, height * 0.34f, wristUnit)
        val bicepsFlexed = UnitHelper.getValWithUnit(resources, height * 0.29f, wristUnit)
        result = getString(
            R.string.calc_idealProportionsResult_msg,
            newHeight,
            neck,
            chest,
            waist,
            forearm,
            shank,
            bicepsRelaxed,
            bicepsFlexed
        )
        return result
    }

    private fun calcFatPercent(): String? {
        var result: String? = null
        // All four skinfolds and age are required; a missing one stops the calculation and saves
        // nothing.
        val abdominalSkinfoldPref = binding.etAbdominalSkinfold.floatOrNull() ?: return null
        val tricepsSkinfoldPref = binding.etTricepsSkinfold.floatOrNull() ?: return null
        val hipSkinfoldPref = binding.etHipSkinfold.floatOrNull() ?: return null
        val sideSkinfoldPref = binding.etSideSkinfold.floatOrNull() ?: return null
        val age = binding.etAge.floatOrNull() ?: return null
        val fat: Float
        // The default covers any fat value under 6, negative ones included, since none of the
        // range checks below match those values.
        var bodyType = getString(R.string.calc_fatMark0_msg)

        // Both formulas expect millimetres, so inputs in inches are converted first.
        val abdominalSkinfoldInMm =
            UnitHelper.convert(abdominalSkinfoldPref, skinFoldUnit, UnitHelper.UNIT_DISTANCE_MM)
        val tricepsSkinfoldInMm =
            UnitHelper.convert(tricepsSkinfoldPref, skinFoldUnit, UnitHelper.UNIT_DISTANCE_MM)
        val hipSkinfoldInMm = UnitHelper.convert(hipSkinfoldPref, skinFoldUnit, UnitHelper.UNIT_DISTANCE_MM)
        val sideSkinfoldInMm =
            UnitHelper.convert(sideSkinfoldPref, skinFoldUnit, UnitHelper.UNIT_DISTANCE_MM)

        if (binding.rbMale.isChecked) { // male calculation
            // Male formula, with S as the sum of the four skinfolds: 0.29288·S − 0.0005·S² +
            // 0.15845·age − 5.76377. With 10 mm each (S = 40) at age 30 this is 11.7152 − 0.8 +
            // 4.7535 − 5.76377 ≈ 9.9.
            fat = 0.29288f * (abdominalSkinfoldInMm + tricepsSkinfoldInMm + hipSkinfoldInMm +
                sideSkinfoldInMm) - 0.0005f * (abdominalSkinfoldInMm + tricepsSkinfoldInMm +
                hipSkinfoldInMm + sideSkinfoldInMm) *
                (abdominalSkinfoldInMm + tricepsSkinfoldInMm + hipSkinfoldInMm +
                    sideSkinfoldInMm) + 0.15845f * age - 5.76377f
        } else { // female calculation
            // Female formula: the same shape with coefficients 0.29669, 0.00043 and 0.02963 on
            // age, and a constant of +1.4072.
            fat = 0.29669f * (abdominalSkinfoldInMm + tricepsSkinfoldInMm + hipSkinfoldInMm +
                sideSkinfoldInMm) - 0.00043f * (abdominalSkinfoldInMm + tricepsSkinfoldInMm +
                hipSkinfoldInMm + sideSkinfoldInMm) *
                (abdominalSkinfoldInMm + tricepsSkinfoldInMm + hipSkinfoldInMm +
                    sideSkinfoldInMm) + 0.02963f * age +
                1.4072f
        }
        // The ranges do not overlap, so at most one label is chosen; the male example of 9.9 gets
        // fatMark1.
        if (fat >= 6 && fat < 10) {
            bodyType = getString(R.string.calc_fatMark1_msg)
        }
        if (fat >= 10 && fat < 15) {
            bodyType = getString(R.string.calc_fatMark2_msg)
        }
        if (fat >= 15 && fat < 19) {
            bodyType = getString(R.string.calc_fatMark3_msg)
        }
        if (fat >= 19 && fat < 26) {
            bodyType = getString(R.string.calc_fatMark4_msg)
        }
        if (fat >= 26 && fat < 29) {
            bodyType = getString(R.string.calc_fatMark5_msg)
        }
        // There is no upper bound, so every value of 29 or more shares the last label.
        if (fat >= 29) {
            bodyType = getString(R.string.calc_fatMark6_msg)
        }

        // Skinfolds are saved in mm, the unit setAllPreviousValues reads them back in.
        prefProvider.saveCalcParams_PZh(
            abdominalSkinfoldInMm,
            tricepsSkinfoldInMm,
            hipSkinfoldInMm,
            sideSkinfoldInMm,
            age
        )
        // Fat is rounded to one decimal and shown without a unit label.
        result = getString(R.string.calc_bodyFatResult_msg, MyLib.round(fat, 1).toString(), bodyType)
        return result
    }

    private fun calcStepsAmount(): String? {
        var result: String? = null
        val heightPref = binding.etHeight.floatOrNull() ?: return null
        // The step length is a fixed share of height, which differs slightly by the selected
        // gender.
        val coeff =
            if (binding.rbMale.isChecked) 0.415f else 0.413f
        // stepLength stays in heightUnit (cm or in), which is the unit each branch below divides
        // by.
        val stepLength = heightPref * coeff
        val perKmSteps: String
        val newStepLength = UnitHelper.getValWithUnit(resources, stepLength, heightUnit)
        // Metric locales count steps per kilometre and the others per mile, so each branch divides
        // a distance given in the same unit as stepLength.
        if (UnitHelper.isMetricUnit(heightUnit)) {
            val km = UnitHelper.getValWithUnit(resources, 1.0f, UnitHelper.UNIT_DISTANCE_KM)
            // For a male 180 cm tall, stepLength is 74.7 cm, and 100000 / 74.7 + 1 ≈ 1339.7 before
            // toWLN formats it.
            perKmSteps = (UnitHelper.convert(1.0f, UnitHelper.UNIT_DISTANCE_KM, UnitHelper.UNIT_DISTANCE_CM) /
                stepLength + 1).toWLN()
            result = getString(
                R.string.calc_stepLengthResult2_msg,
                newStepLength,
                km,
                perKmSteps
            )
        } else {
            val mile = UnitHelper.getValWithUnit(resources, 1.0f, UnitHelper.UNIT_DISTANCE_MI)
            // One mile in inches is divided by the step length in inches, then one is added as in
            // the metric branch.
            perKmSteps = (UnitHelper.convert(1.0f, UnitHelper.UNIT_DISTANCE_MI, UnitHelper.UNIT_DISTANCE_IN) /
                stepLength + 1).toWLN()
            result = getString(
                R.string.calc_stepLengthResult2_msg,
                newStepLength,
                mile,
                perKmSteps
            )
        }
        // Only the saved height is converted to cm; the result itself was worked out in the
        // display unit.
        val heightInCm = UnitHelper.convert(heightPref, heightUnit, UnitHelper.UNIT_DISTANCE_CM)

        prefProvider.saveCalcParams_RDSh(binding.rbMale.isChecked, heightInCm)
        return result
    }

    private fun calcOptimalPulse(): String? {
        var result: String? = null
        val age = binding.etAge.floatOrNull() ?: return null
        val restPulse = binding.etRestPulse.floatOrNull() ?: return null
        // The maximum pulse is cut to a whole number before the zone is derived from it.
        val maxPulse = (CalcHelper.MAX_HUMAN_PULSE - age).toInt()
        val difference = maxPulse - restPulse
        // The zone lies 55% to 70% of the way from rest to maximum pulse; with a maximum of 190
        // and rest of 60, the difference of 130 gives 131.5 → 131 and 151.
        val lowPercentValue = (0.55f * difference + restPulse).toInt().toString()
        val highPercentValue = (0.7f * difference + restPulse).toInt().toString()

        // Age and resting pulse have no units, so they are saved as entered.
        prefProvider.saveCalcParams_ROPDSZh(age, restPulse)
        result = getString(
            R.string.calc_optimumPulseResult_msg,
            maxPulse.toString(),
            lowPercentValue,
            highPercentValue
        )
        return result
    }

    private fun calcMetabolism(): String? {
        var result: String? = null
        val bodyWeightPref = binding.etBodyWeight.floatOrNull() ?: return null
        val age = binding.etAge.floatOrNull() ?: return null
        val heightPref = binding.etHeight.floatOrNull() ?: return null
        // Both formulas below take kg and cm, so weight and height are converted before they are
        // used.
        val bodyWeight = UnitHelper.convert(bodyWeightPref, weightUnit, UnitHelper.UNIT_WEIGHT_KG)
        val height = UnitHelper.convert(heightPref, heightUnit, UnitHelper.UNIT_DISTANCE_CM)
        // The position indexes the five lifestyle entries set up in setViewsByCalc.
        val lifeStyle = binding.spLifestyle.selectedItemPosition
        var calloriesPerDay: Float
        if (binding.rbMale.isChecked) {
            // Both formulas use weight in UNIT_WEIGHT_KG and height in UNIT_DISTANCE_CM, never the
            // display units.
            // For example, a male at 80, 180 and age 30 gives 66 + 1096 + 900 − 204 = 1858, which
            // becomes about 2230 at position 0 (×1.2).
            calloriesPerDay = (66.0 + 13.7 * bodyWeight + 5 * height - 6.8 * age).toFloat()
        } else {
            calloriesPerDay = (655.0 + 9.6 * bodyWeight + 1.8 * height - 4.7 * age).toFloat()
        }
        // Any position outside 0 to 4 leaves the unmultiplied base value.
        when (lifeStyle) {
            0 -> calloriesPerDay = (calloriesPerDay * 1.2).toFloat()
            1 -> calloriesPerDay = (calloriesPerDay * 1.3).toFloat()
            2 -> calloriesPerDay = (calloriesPerDay * 1.6).toFloat()
            3 -> calloriesPerDay = (calloriesPerDay * 1.7).toFloat()
            4 -> calloriesPerDay = (calloriesPerDay * 1.9).toFloat()
        }

        // The saved weight and height are the converted kg and cm values, matching what
        // setAllPreviousValues expects.
        prefProvider.saveCalcParams_RBM(age, bodyWeight, height, lifeStyle)
        result = getString(R.string.calc_calloriesResult_msg, calloriesPerDay.toWLN())
        return result
    }

    private fun calcBurnedCalories(): String? {
        var result: String? = null
        // Pulse and duration are passed as entered; only body weight goes through unit conversion.
        val avgWorkoutPulse = binding.etAverageWorkoutPulse.floatOrNull() ?: return null
        val workoutDuration = binding.etWorkoutDuration.floatOrNull() ?: return null
        val bodyWeightPref = binding.etBodyWeight.floatOrNull() ?: return null
        val bodyWeight =
            UnitHelper.convert(bodyWeightPref, weightUnit, UnitHelper.UNIT_WEIGHT_KG)

        // The estimate is rounded to a whole number before it is formatted.
        val burnedCalories =
            CalcHelper.getBurnedCalories(bodyWeight, avgWorkoutPulse, workoutDuration).roundToInt()

        // Body weight is saved in kg, which setAllPreviousValues converts back to weightUnit for
        // display.
        prefProvider.saveCalcParams_RRK(avgWorkoutPulse, workoutDuration, bodyWeight)
        // The rounded Int fills the format argument directly.
        result = getString(R.string.calc_burnedCaloriesResult_msg, burnedCalories)
        return result
    }
}
