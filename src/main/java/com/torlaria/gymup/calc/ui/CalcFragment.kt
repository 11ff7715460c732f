/*
 * Shows one fitness calculator whose kind is chosen by the navigation argument calcId, and turns
 * the user's typed values into a result text. onCreateView picks metric or imperial display units,
 * labels the fields with those units, refills the fields from values saved by earlier runs, shows
 * only the inputs that calculator needs, and then computes once without warnings. Each calc*
 * method reads its fields and returns null when a required one is blank. Otherwise it converts
 * lengths and weights to kg, cm or mm, saves them through PrefManager and returns formatted text.
 * calculateResult either clears the result view or shows the returned text in it.
 */
package com.torlaria.gymup.calc.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.UnitHelper
import com.torlaria.app_wear.common.toWLN
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.calc.model.Calcs
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.applyDecimalFilter
import com.torlaria.gymup.common.utils.isEllipsized
import com.torlaria.gymup.databinding.FragmentCalcCalculationBinding
import kotlin.math.roundToInt

class CalcFragment : MyFragment() {
    /**
     * calcId from the navigation arguments selects both the visible inputs and the formula, in
     * setViewsByCalc and calculateResult.
     */
    private val args: com.torlaria.gymup.calc.ui.CalcFragmentArgs by navArgs()
    private lateinit var binding: FragmentCalcCalculationBinding

    /**
     * Display units for the input fields. They stay 0 until onCreateView sets them, so every
     * conversion and title that uses them must run after that point.
     */
    private var weightUnit = 0
    private var heightUnit = 0
    private var wristUnit = 0
    private var skinFoldUnit = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentCalcCalculationBinding.inflate(layoutInflater)

        // Metric locales enter weight in kg, height and wrist in cm and skinfolds in mm. Other
        // locales use lb, and inches for all three lengths.
        if (LocaleManager.getInstance().isMetricSystem) {
            weightUnit = UnitHelper.UNIT_WEIGHT_KG // kg
            heightUnit = UnitHelper.UNIT_DISTANCE_CM // cm
            wristUnit = UnitHelper.UNIT_DISTANCE_CM // cm
            skinFoldUnit = UnitHelper.UNIT_DISTANCE_MM // mm
        } else {
            weightUnit = UnitHelper.UNIT_WEIGHT_LB // lb
            heightUnit = UnitHelper.UNIT_DISTANCE_IN // in
            wristUnit = UnitHelper.UNIT_DISTANCE_IN // in
            skinFoldUnit = UnitHelper.UNIT_DISTANCE_IN // in
        }
        // Order matters: titles and restored values both need the units set above. The restored
        // text must already be in the fields before the first silent calculation can produce a
        // result.
        fillTitlesByUnit()
        setAllPreviousValues()
        setViewsByCalc()
        // false keeps the missing-data toast from showing when the screen opens with empty fields,
        // while restored values still give an immediate result.
        calculateResult(false)
        setListeners()
        return binding.root
    }

    private fun setListeners() {
        // Only the button asks for the toast, so the user is told about blank fields only after an
        // explicit request.
        binding.btnCalculate.setOnClickListener { calculateResult(true) }
    }

    /**
     *      Выбор view по виду расчета.
     */
    private fun setViewsByCalc() {
        // Every optional input row is hidden first, so each calculator branch below only has to
        // make its own rows visible.
        binding.llLifeStyle.visibility = GONE
        binding.llBodyWeight.visibility = GONE
        binding.llWrist.visibility = GONE
        binding.llHeight.visibility = GONE
        binding.llAge.visibility = GONE
        binding.llGender.visibility = GONE
        binding.llLiftWeight.visibility = GONE
        binding.llLiftReps.visibility = GONE
        binding.llAbdominalSkinfold.visibility = GONE
        binding.llTricepsSkinfold.visibility = GONE
        binding.llHipSkinfold.visibility = GONE
        binding.llSideSkinfold.visibility = GONE
        binding.llRestPulse.visibility = GONE
        binding.llAverageWorkoutPulse.visibility = GONE
        binding.llWorkoutDuration.visibility = GONE

        // Each branch sets the title and description, attaches the decimal filter to the fields it
        // shows, and reveals their rows. Rows shared by several calculators, such as age, gender
        // and height, appear in more than one branch.
        when (args.calcId) {
            Calcs.CALC_REP_MAX -> {
                binding.tvName.setText(R.string.calc_1rm_action)
                binding.tvDescription.setText(R.string.calc_maxLiftWeight_msg)
                binding.etLiftWeight.applyDecimalFilter()
                binding.etLiftReps.applyDecimalFilter()
                binding.llLiftWeight.visibility = VISIBLE
                binding.llLiftReps.visibility = VISIBLE
            }
            Calcs.CALC_BODY_TYPE -> {
                binding.tvName.setText(R.string.calc_bodyType_action)
                binding.tvDescription.setText(R.string.calc_bodyType_msg)
                binding.etWrist.applyDecimalFilter()
                binding.llGender.visibility = VISIBLE
                binding.llWrist.visibility = VISIBLE
            }
            Calcs.CALC_IDEAL_PROPORTIONS -> {
                binding.tvName.setText(R.string.calc_idealProportions_title)
                binding.tvDescription.setText(R.string.calc_idealProportions_msg)
                binding.etWrist.applyDecimalFilter()
                binding.llWrist.visibility = VISIBLE
            }
            Calcs.CALC_FAT_PERCENT -> {
                binding.tvName.setText(R.string.calc_fat_action)
                binding.tvDescription.setText(R.string.calc_fatPercent_msg)
                binding.etAge.applyDecimalFilter()
                binding.etAbdominalSkinfold.applyDecimalFilter()
                binding.etTricepsSkinfold.applyDecimalFilter()
                binding.etHipSkinfold.applyDecimalFilter()
                binding.etSideSkinfold.applyDecimalFilter()
                binding.llAge.visibility = VISIBLE
                binding.llAbdominalSkinfold.visibility = VISIBLE
                binding.llTricepsSkinfold.visibility = VISIBLE
                binding.llHipSkinfold.visibility = VISIBLE
                binding.llSideSkinfold.visibility = VISIBLE
                binding.llGender.visibility = VISIBLE
            }
            Calcs.CALC_STEPS_AMOUNT -> {
                binding.tvName.setText(R.string.calc_step_title)
                binding.tvDescription.setText(R.string.calc_stepHeight_msg)
                binding.etHeight.applyDecimalFilter()
                binding.llGender.visibility = VISIBLE
                binding.llHeight.visibility = VISIBLE
            }
            Calcs.CALC_OPTIMAL_PULSE -> {
                binding.tvName.setText(R.string.calc_pulse_action)
                binding.tvDescription.setText(R.string.calc_optimumPulse_msg)
                binding.etAge.applyDecimalFilter()
                binding.llAge.visibility = VISIBLE
                binding.llRestPulse.visibility = VISIBLE
            }
            Calcs.CALC_METABOLISM -> {
                binding.tvName.setText(R.string.calc_metabolism_title)
                binding.tvDescription.setText(R.string.calc_calories_msg)
                binding.etBodyWeight.applyDecimalFilter()
                binding.etAge.applyDecimalFilter()
                binding.etHeight.applyDecimalFilter()
                binding.llGender.visibility = VISIBLE
                binding.llBodyWeight.visibility = VISIBLE
                binding.llAge.visibility = VISIBLE
                binding.llHeight.visibility = VISIBLE
                binding.llLifeStyle.visibility = VISIBLE

                //   Array adapter
                val array = arrayOf(
                    getString(R.string.calc_lifeStyleVariant1_msg),
                    getString(R.string.calc_lifeStyleVariant2_msg),
                    getString(R.string.calc_lifeStyleVariant3_msg),
                    getString(R.string.calc_lifeStyleVariant4_msg),
                    getString(R.string.calc_lifeStyleVariant5_msg),
                )
                // The lifestyle list has five entries. Their positions 0 to 4 match the activity
                // multipliers in calcMetabolism.
                val adapter = ArrayAdapter(act, android.R.layout.simple_list_item_1, array)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                binding.spLifestyle.adapter = adapter
                // Selection is set again here because setAllPreviousValues runs before this
                // adapter is attached. Its earlier setSelection call happens while the spinner has
                // no adapter.
                binding.spLifestyle.setSelection(PrefManager.get().getInt("calc_lifystyle", 0))
                binding.spLifestyle.setPromptId(R.string.calc_lifeStyle2_msg)
            }
            Calcs.CALC_BURNED_CALORIES -> {
                binding.tvName.setText(R.string.calc_burnedCalories_title)
                binding.tvDescription.setText(R.string.calc_burnedCaloriesInfo_msg)
                binding.etBodyWeight.applyDecimalFilter()
                binding.etAverageWorkoutPulse.applyDecimalFilter()
                binding.etWorkoutDuration.applyDecimalFilter()
                binding.llBodyWeight.visibility = VISIBLE
                binding.llAverageWorkoutPulse.visibility = VISIBLE
                binding.llWorkoutDuration.visibility = VISIBLE
            }
        }

        // Вопрос: текст в описании становится ellipsized или нет
        binding.btnExpand.visibility = INVISIBLE
        // Whether the description is cut off can only be known after the text view has been laid
        // out, so the check is posted to run after layout.
        binding.tvDescription.post {
            if (binding.tvDescription.isEllipsized()) {
                binding.btnExpand.visibility = VISIBLE
                binding.btnExpand.setOnClickListener {
                    // Tapping expand lifts the line limit to show the whole description, then
                    // removes the button because it has no further use.
                    binding.tvDescription.maxLines = Int.MAX_VALUE
                    it.visibility = GONE
                }
            } else {
                binding.btnExpand.visibility = GONE
            }
        }
    }

    /**
     *      Заполнение всех похожих полей предыдущими значениями
     */
    private fun setAllPreviousValues() {
        // Boolean isMale
        val isMale = PrefManager.get().getBoolean("calc_isMale", true)
        // With no saved preference, the male button is checked, because the default for
        // calc_isMale is true.
        if (isMale) {
            binding.rbMale.isChecked = true
        } else {
            binding.rbFemale.isChecked = true
        }

        // Rest Pulse
        val restPulse = PrefManager.get().getFloat("calc_restPulse", 0f)
        // Values of 0 or less are treated as never saved, so the field is left empty rather than
        // showing 0. The same rule applies to every float below.
        if (restPulse > 0) {
            binding.etRestPulse.setText(toWLN(restPulse))
        }

        // Age
        val age = PrefManager.get().getFloat("calc_age", 0f)
        if (age > 0) {
            binding.etAge.setText(toWLN(age))
        }

        // Lift reps
        val liftReps = PrefManager.get().getFloat("calc_liftReps", 0f)
        if (liftReps > 0) {
            binding.etLiftReps.setText(toWLN(liftReps))
        }

        // Lifestyle
        val lifestyle = PrefManager.get().getInt("calc_lifystyle", 0)
        // The lifestyle index is saved under the key calc_lifystyle. Both this read and the
        // spinner setup in setViewsByCalc use that exact key.
        binding.spLifestyle.setSelection(lifestyle)

        // Lift weight
        val liftWeight = PrefManager.get().getFloat("calc_liftWeight", 0f)
        // Saved weights are in kg and are converted into the display unit. For example, 100 kg
        // shows as about 220.5 when weightUnit is lb.
        if (liftWeight > 0) {
            @Suppress("LocalVariableName")
            val _liftWeight = UnitHelper.convert(liftWeight, UnitHelper.UNIT_WEIGHT_KG, weightUnit)
            binding.etLiftWeight.setText(toWLN(_liftWeight))
        }

        // Wrist
        val wrist = PrefManager.get().getFloat("calc_wrist", 0f)
        if (wrist > 0) {
            @Suppress("LocalVariableName")
            val _wrist = UnitHelper.convert(wrist, UnitHelper.UNIT_DISTANCE_CM, wristUnit)
            binding.etWrist.setText(toWLN(_wrist))
        }

        // Abdominal skinfold
        val abdominalSkinfold = PrefManager.get().getFloat("calc_abdominalSkinfold", 0f)
        if (abdominalSkinfold > 0) {
            @Suppress("LocalVariableName")
            val _abdominalSkinfold = UnitHelper.convert(abdominalSkinfold, UnitHelper.UNIT_DISTANCE_MM, skinFoldUnit)
            binding.etAbdominalSkinfold.setText(toWLN(_abdominalSkinfold))
        }

        // Triceps skinfold
        val tricepsSkinfold = PrefManager.get().getFloat("calc_tricepsSkinfold", 0f)
        if (tricepsSkinfold > 0) {
            @Suppress("LocalVariableName")
            val _tricepsSkinfold = UnitHelper.convert(tricepsSkinfold, UnitHelper.UNIT_DISTANCE_MM, skinFoldUnit)
            binding.etTricepsSkinfold.setText(toWLN(_tricepsSkinfold))
        }

        // Hip skinfold
        val hipSkinfold = PrefManager.get().getFloat("calc_hipSkinfold", 0f)
        if (hipSkinfold > 0) {
            @Suppress("LocalVariableName")
            val _hipSkinfold = UnitHelper.convert(hipSkinfold, UnitHelper.UNIT_DISTANCE_MM, skinFoldUnit)
            binding.etHipSkinfold.setText(toWLN(_hipSkinfold))
        }


        // Side skinfold
        val sideSkinfold = PrefManager.get().getFloat("calc_sideSkinfold", 0f)
        if (sideSkinfold > 0) {
            @Suppress("LocalVariableName")
            val _sideSkinfold = UnitHelper.convert(sideSkinfold, UnitHelper.UNIT_DISTANCE_MM, skinFoldUnit)
            binding.etSideSkinfold.setText(toWLN(_sideSkinfold))
        }

        // Height
        val height = PrefManager.get().getFloat("calc_height", 0f)
        if (height > 0) {
            @Suppress("LocalVariableName")
            val _height = UnitHelper.convert(height, UnitHelper.UNIT_DISTANCE_CM, heightUnit)
            binding.etHeight.setText(toWLN(_height))
        }

        // Body weight
        val bodyWeight = PrefManager.get().getFloat("calc_bodyWeight", 0f)
        if (bodyWeight > 0) {
            @Suppress("LocalVariableName")
            val _bodyWeight = UnitHelper.convert(bodyWeight, UnitHelper.UNIT_WEIGHT_KG, weightUnit)
            binding.etBodyWeight.setText(toWLN(_bodyWeight))
        }

        // Workout pulse
        val workoutPulse = PrefManager.get().getFloat("calc_workoutPulse", 0f)
        // Workout pulse and duration, like rest pulse, age and reps, are unitless or fixed-unit
        // values, so they are shown without conversion.
        if(workoutPulse > 0) binding.etAverageWorkoutPulse.setText(toWLN(workoutPulse))

        // Workout duration
        val workoutDuration = PrefManager.get().getFloat("calc_workoutDuration", 0f)
        if(workoutDuration > 0) binding.etWorkoutDuration.setText(toWLN(workoutDuration))
    }


    /**
     *      Заполнение всех заголовков единицами измерения
     */
    private fun fillTitlesByUnit() {
        // Each label's string takes the unit name as a format argument, so labels follow the units
        // chosen in onCreateView. Labels for age, reps, pulse and duration carry no unit.
        binding.tvLiftWeight.text = getString(
            R.string.calc_liftWeight_msg,
            UnitHelper.getUnit(act, weightUnit)
        )
        binding.tvWrist.text = getString(
            R.string.calc_wrist_msg,
            UnitHelper.getUnit(act, wristUnit)
        )
        binding.tvAbdominalSkinfold.text = getString(
            R.string.calc_abdominalSkinfold_msg,
            UnitHelper.getUnit(act, skinFoldUnit)
        )
        binding.tvTricepsSkinfold.text = getString(
            R.string.calc_tricepsSkinfold_msg,
            UnitHelper.getUnit(act, skinFoldUnit)
        )
        binding.tvHipSkinfold.text = getString(
            R.string.calc_hipSkinfold_msg,
            UnitHelper.getUnit(act, skinFoldUnit)
        )
        binding.tvSideSkinfold.text = getString(
            R.string.calc_sideSkinfold_msg,
            UnitHelper.getUnit(act, skinFoldUnit)
        )
        binding.tvHeight.text = getString(
            R.string.calc_height_msg,
            UnitHelper.getUnit(act, heightUnit)
        )
        binding.tvBodyWeight.text = getString(
            R.string.calc_bodyWeight_msg,
            UnitHelper.getUnit(act, weightUnit)
        )
    }

    /**
     *      Пересчет результата.
     *
     *      @param isForceInfo - показывать сообщение о недостатке данных или нет
     */
    private fun calculateResult(isForceInfo: Boolean) {
        // The when has no else branch, so it must cover every value of calcId's type. A new
        // calculator kind needs both a branch here and one in setViewsByCalc.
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
        // null means at least one required field was blank. The old result is cleared so it cannot
        // be mistaken for the answer to the current inputs.
        if (result == null) {
            binding.tvResult.text = ""
            // The context check keeps requireContext from throwing if this runs while the fragment
            // is not attached.
            if (isForceInfo && context != null) {
                toast(requireContext(), R.string.error_fillFields)
            }
        } else {
            // Focus moves to the result and the keyboard is hidden, so the answer is not covered
            // after a successful calculation.
            binding.tvResult.text = result
            binding.tvResult.requestFocus()
            act.hideKeyboard()
        }
    }

    /**
     *      Расчет одноповторного максимума весов.
     */
    private fun calcRepMax(): String? {
        // Both fields must be non-blank before parsing. The decimal filter attached in
        // setViewsByCalc limits what can be typed, but a blank field would still fail toFloat.
        if (binding.etLiftWeight.text.isNotBlank() &&
            binding.etLiftReps.text.isNotBlank()
        ) {
            val weight = binding.etLiftWeight.text.toString().toFloat()
            val reps = binding.etLiftReps.text.toString().toFloat()

            // The three one-rep-max estimates use the weight exactly as typed, so each result is
            // in weightUnit and is labeled with that unit below.
            val liftWeightBr = CalcHelper.get1PM_Brzycki(weight, reps)
            val liftWeightEpl = CalcHelper.get1PM_Epley(weight, reps)
            val liftWeightLan = CalcHelper.get1PM_Lander(weight, reps)
            // Only the saved copy is converted to kg, matching the kg that setAllPreviousValues
            // expects when it converts back.
            val w = UnitHelper.convert(weight, weightUnit, UnitHelper.UNIT_WEIGHT_KG)

            PrefManager.get()
                .saveCalcParams_1PM(weight = w, reps = reps)

            // The fourth value is the plain mean of the three estimates, rounded to one decimal,
            // like the three individual results.
            return getString(
                R.string.calc_maxWeightResult_msg,
                UnitHelper.getValUnit(act, MyLib.round(liftWeightBr, 1), weightUnit),
                UnitHelper.getValUnit(act, MyLib.round(liftWeightEpl, 1), weightUnit),
                UnitHelper.getValUnit(act, MyLib.round(liftWeightLan, 1), weightUnit),
                UnitHelper.getValUnit(
                    act,
                    MyLib.round((liftWeightBr + liftWeightEpl + liftWeightLan) / 3, 1), weightUnit
                )
            )
        }
        return null
    }

    /**
     *      Расчет типа телосложения.
     */
    private fun calcBodyType(): String? {
        if (binding.etWrist.text.isNotBlank()) {
            val wrist = binding.etWrist.text.toString().toFloat()
            // The wrist is compared in cm whatever the display unit. For example, 7 in becomes
            // about 17.8 cm.
            val w = UnitHelper.convert(wrist, wristUnit, UnitHelper.UNIT_DISTANCE_CM)
            val gender = binding.rbMale.isChecked
            val prefManager = PrefManager.get()
            prefManager.saveCalcParams_OTT(isMale = gender, wrist = w)

            // Branch order gives these bands. For men: under 18 cm is result 1, 18 to 20 is result
            // 2, above 20 is result 3. For women: under 15 is result 1, 15 to 17 is result 2,
            // above 17 is result 3. For example, a woman with a 16 cm wrist fails the first three
            // tests and matches the fourth.
            return when {
                w < 18 && gender -> getString(R.string.calc_bodyTypeResult1_msg)
                w < 15 && !gender -> getString(R.string.calc_bodyTypeResult1_msg)
                w <= 20 && gender -> getString(R.string.calc_bodyTypeResult2_msg)
                w <= 17 && !gender -> getString(R.string.calc_bodyTypeResult2_msg)
                else -> getString(R.string.calc_bodyTypeResult3_msg)
            }
        }
        return null
    }

    /**
     *      Расчет идеальных пропорций.
     */
    private fun calcIdealProportions(): String? {
        if (binding.etWrist.text.isNotBlank()) {
            val wrist = binding.etWrist.text.toString().toFloat()
            // The neck size is 6.5 times the wrist, in the wrist's own display unit. Every other
            // proportion is a fixed fraction of it, so no conversion is needed for the output. For
            // example, a 17 cm wrist gives a 110.5 cm neck.
            val neck = 6.5f * wrist
            // The converted value is used only for saving, keeping stored wrist values in cm.
            val w = UnitHelper.convert(wrist, wristUnit, UnitHelper.UNIT_DISTANCE_CM)

            PrefManager.get().saveCalcParams_IPT(w)
            return getString(
                R.string.calc_idealProportionsResult_msg,
                UnitHelper.getValUnit(act, neck, wristUnit),
                UnitHelper.getValUnit(act, 0.85f * neck, wristUnit),
                UnitHelper.getValUnit(act, 0.7f * neck, wristUnit),
                UnitHelper.getValUnit(act, 0.53f * neck, wristUnit),
                UnitHelper.getValUnit(act, 0.37f * neck, wristUnit),
                UnitHelper.getValUnit(act, 0.36f * neck, wristUnit),
                UnitHelper.getValUnit(act, 0.34f * neck, wristUnit),
                UnitHelper.getValUnit(act, 0.29f * neck, wristUnit),
            )
        }
        return null
    }

    /**
     *      Расчет содержания жира в организме.
     */
    private fun calcFatPercent(): String? {
        if (binding.etAbdominalSkinfold.text.isNotBlank() &&
            binding.etTricepsSkinfold.text.isNotBlank() &&
            binding.etHipSkinfold.text.isNotBlank() &&
            binding.etSideSkinfold.text.isNotBlank() &&
            binding.etAge.text.isNotBlank()
        ) {
            // All four skinfolds are converted to mm because the coefficients below are in mm
            // terms. Inch entries are scaled up before summing.
            val am = UnitHelper.convert(
                binding.etAbdominalSkinfold.text.toString().toFloat(),
                skinFoldUnit, UnitHelper.UNIT_DISTANCE_MM
            )
            val bf = UnitHelper.convert(
                binding.etTricepsSkinfold.text.toString().toFloat(),
                skinFoldUnit, UnitHelper.UNIT_DISTANCE_MM
            )
            val tg = UnitHelper.convert(
                binding.etHipSkinfold.text.toString().toFloat(),
                skinFoldUnit, UnitHelper.UNIT_DISTANCE_MM
            )
            val ll = UnitHelper.convert(
                binding.etSideSkinfold.text.toString().toFloat(),
                skinFoldUnit, UnitHelper.UNIT_DISTANCE_MM
            )
            val age = binding.etAge.text.toString().toFloat()

            // Both formulas use the sum S of the four folds, as a quadratic in S plus a linear age
            // term. For example, a man with S = 40 mm and age 30 gets 11.7152 − 0.8 + 4.7535 −
            // 5.76377 ≈ 9.9.
            val fatPercent = if (binding.rbMale.isChecked) {
                0.29288f * (am + bf + tg + ll) - 0.0005f * (am + bf + tg + ll) * (am + bf + tg + ll) +
                        0.15845f * age - 5.76377f
            } else {
                0.29669f * (am + bf + tg + ll) - 0.00043f * (am + bf + tg + ll) * (am + bf + tg + ll) +
                        0.02963f * age + 1.4072f
            }

            // The ranges share their end points, and later checks overwrite earlier ones, so a
            // boundary value takes the higher band. For example, exactly 10 gets mark 2. Below 6
            // keeps mark 0, and 29 or more gets mark 6.
            var res = getString(R.string.calc_fatMark0_msg)
            if (fatPercent in 6.0f..10f) res = getString(R.string.calc_fatMark1_msg)
            if (fatPercent in 10.0f..15f) res = getString(R.string.calc_fatMark2_msg)
            if (fatPercent in 15.0f..19f) res = getString(R.string.calc_fatMark3_msg)
            if (fatPercent in 19.0f..26f) res = getString(R.string.calc_fatMark4_msg)
            if (fatPercent in 26.0f..29f) res = getString(R.string.calc_fatMark5_msg)
            if (fatPercent >= 29.0f) res = getString(R.string.calc_fatMark6_msg)

            // The skinfolds are saved in mm, as restored by setAllPreviousValues, together with
            // the age.
            PrefManager.get().saveCalcParams_PZh(am, bf, tg, ll, age)

            return getString(
                R.string.calc_bodyFatResult_msg,
                MyLib.round(fatPercent, 1).toString(),
                res
            )
        }
        return null
    }

    /**
     *      Расчет шагов.
     */
    private fun calcStepsAmount(): String? {
        if (binding.etHeight.text.isNotBlank()) {
            val height = binding.etHeight.text.toString().toFloat()
            // The step length is a fixed share of height: 0.415 for men and 0.413 for women.
            val ri = if (binding.rbMale.isChecked) 0.415f else 0.413f
            val rid: Float = ri * height
            // rid stays in the height display unit. That lets it be shown directly and divided
            // into a distance in the same unit below.
            val riu = UnitHelper.getValUnit(act, rid, heightUnit)
            val nshUnit: String
            val nsh: String
            // The step count is given per 1 km for metric height and per 1 mile otherwise. The
            // distance is converted into the height unit so the division needs no other
            // conversion.
            if (UnitHelper.isMetricUnit(heightUnit)) {
                val obvinka = 1.0f
                val obvinkaUnit = UnitHelper.getValUnit(act, obvinka, UnitHelper.UNIT_DISTANCE_KM)
                // One is added to the quotient. For example, a man 180 cm tall has rid = 74.7 cm,
                // so 100000 / 74.7 + 1 ≈ 1339.7.
                nsh = toWLN(UnitHelper.convert(obvinka, UnitHelper.UNIT_DISTANCE_KM, UnitHelper.UNIT_DISTANCE_CM) / rid + 1)
                nshUnit = obvinkaUnit
            } else {
                val mile = 1.0f
                val mileUnit = UnitHelper.getValUnit(act, mile, UnitHelper.UNIT_DISTANCE_MI)
                nsh = toWLN(UnitHelper.convert(mile, UnitHelper.UNIT_DISTANCE_MI, UnitHelper.UNIT_DISTANCE_IN) / rid + 1)
                nshUnit = mileUnit
            }
            // Height is saved in cm regardless of the display unit. The display unit is cm or
            // inches here.
            val h = UnitHelper.convert(height, heightUnit, UnitHelper.UNIT_DISTANCE_CM)
            PrefManager.get().saveCalcParams_RDSh(isMale = binding.rbMale.isChecked, height = h)

            return getString(R.string.calc_stepLengthResult2_msg, riu, nshUnit, nsh)
        }
        return null
    }

    /**
     *      Расчет оптимальной частоты пульса.
     */
    private fun calcOptimalPulse(): String? {
        if (binding.etAge.text.isNotBlank() &&
            binding.etRestPulse.text.isNotBlank()
        ) {
            val age = binding.etAge.text.toString().toFloat()
            val hsss = binding.etRestPulse.text.toString().toFloat()
            // The maximum heart rate is 220 minus age, truncated to a whole number. psss is the
            // reserve between it and the resting rate.
            val maxHSS = (220 - age).toInt()
            val psss = maxHSS - hsss

            PrefManager.get().saveCalcParams_ROPDSZh(age, hsss)

            // The two bounds are the resting rate plus 55% and 70% of the reserve, each truncated.
            // For example, age 30 and rest 60 give a maximum of 190 and a range of 131 to 151.
            return getString(
                R.string.calc_optimumPulseResult_msg,
                maxHSS.toString(),
                (hsss + psss * 0.55f).toInt().toString(),
                (hsss + psss * 0.7f).toInt().toString()
            )
        }
        return null
    }

    /**
     *      Расчет основного обмена.
     */
    private fun calcMetabolism(): String? {
        if (binding.etBodyWeight.text.isNotBlank() &&
            binding.etAge.text.isNotBlank() &&
            binding.etHeight.text.isNotBlank()
        ) {
            val selectedLifestyle = binding.spLifestyle.selectedItemPosition
            val w = UnitHelper.convert(
                binding.etBodyWeight.text.toString().toFloat(),
                weightUnit, UnitHelper.UNIT_WEIGHT_KG
            )
            val h = UnitHelper.convert(
                binding.etHeight.text.toString().toFloat(),
                heightUnit, UnitHelper.UNIT_DISTANCE_CM
            )
            val a = binding.etAge.text.toString().toFloat()
            // The sex-specific base formula takes kg, cm and years. For example, a man of 80 kg,
            // 180 cm and 30 years gives 66 + 1096 + 900 − 204 = 1858.
            var basicMetabolism = if (binding.rbMale.isChecked) {
                (66 + 13.7 * w + 5 * h - 6.8 * a).toFloat()
            } else {
                (665 + 9.6 * w + 1.8 * h - 4.7 * a).toFloat()
            }
            // The spinner position picks the activity multiplier. Continuing the example, position
            // 0 gives 1858 × 1.2 ≈ 2229.6. A position outside 0 to 4 leaves the base value
            // unscaled.
            basicMetabolism = when (selectedLifestyle) {
                0 -> (basicMetabolism * 1.2).toFloat()
                1 -> (basicMetabolism * 1.3).toFloat()
                2 -> (basicMetabolism * 1.6).toFloat()
                3 -> (basicMetabolism * 1.7).toFloat()
                4 -> (basicMetabolism * 1.9).toFloat()
                else -> basicMetabolism
            }

            // The weight and height are saved as converted kg and cm, and the lifestyle index
            // alongside them.
            PrefManager.get().saveCalcParams_RBM(age = a, weight = w, h, selectedLifestyle)

            return getString(
                R.string.calc_calloriesResult_msg,
                toWLN(basicMetabolism)
            )
        }
        return null
    }

    /**
     *      Расчет затраченных калорий.
     */
    private fun calcBurnedCalories(): String? {
        if (binding.etAverageWorkoutPulse.text.isNotBlank() &&
            binding.etWorkoutDuration.text.isNotBlank() &&
            binding.etBodyWeight.text.isNotBlank()
        ) {
            // Only body weight needs a unit conversion. Pulse and duration are passed to
            // CalcHelper as typed.
            val w = UnitHelper.convert(
                binding.etBodyWeight.text.toString().toFloat(),
                weightUnit, UnitHelper.UNIT_WEIGHT_KG
            )
            val averagePulse = binding.etAverageWorkoutPulse.text.toString().toFloat()
            val workoutDuration = binding.etWorkoutDuration.text.toString().toFloat()
            // The estimate is rounded to the nearest whole number before formatting. The same
            // average pulse and duration are also saved for the next visit.
            val burnedCalories = CalcHelper.getBurnedCalories(w, averagePulse, workoutDuration).roundToInt()
            PrefManager.get().saveCalcParams_RRK(averagePulse, workoutDuration, w)

            return getString(R.string.calc_burnedCaloriesResult_msg, burnedCalories)
        }
        return null
    }
}
