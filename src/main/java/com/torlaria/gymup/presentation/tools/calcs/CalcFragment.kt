/*
 * Shows one of eight fitness calculators, picked by an integer argument, in a layout shared by all
 * of them; it reads inputs, builds a formatted result string and saves the inputs for next time.
 * onCreateView picks display unit codes from the locale's measurement system, puts those units in
 * the field labels, refills fields from PrefManager, hides every input row except the chosen
 * calculator's, then runs a silent first calculation. calculateResult dispatches on mCalcNum to
 * one calc method, which returns null when a required field is blank and otherwise stores its
 * inputs and returns text. Lengths and weights are stored under fixed unit codes (1 for weight, 11
 * for wrist and height, 10 for skinfolds) and are converted to and from the display units on every
 * load and save.
 */
package com.torlaria.gymup.presentation.tools.calcs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import com.torlaria.app_wear.common.UnitHelper
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.appcore.utils.applyDecimalFilter
import com.torlaria.gymup.appcore.utils.isEllipsized
import com.torlaria.gymup.data.legacy.LocaleManager
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.databinding.FragmentCalcCalculationBinding
import com.torlaria.gymup.presentation.base.fragment.MyFragment
import kotlin.math.roundToInt

/**
 * Рассчитывает результат по выбранной формуле
 */
class CalcFragment : MyFragment() {
    /**
     * Inflated first in onCreateView; every helper below reads views through it and assumes it is
     * already set.
     */
    private lateinit var mBinding: FragmentCalcCalculationBinding

    /**
     * Which calculator is shown. Both setViewsByCalc and calculateResult compare it against the
     * CALC_* constants, so a new calculator needs a branch in each.
     */
    private var mCalcNum = 0
    /**
     * Display unit codes handed to UnitHelper. They are set once in onCreateView and read by the
     * label, restore and calc methods, which convert between them and the fixed storage codes.
     */
    private var mWeightUnit = 0
    private var mHeightUnit = 0
    private var mWristUnit = 0
    private var mSkinFoldUnit = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = FragmentCalcCalculationBinding.inflate(layoutInflater)

        // With no arguments the fragment returns no view at all. The value must be the Int that
        // newInstance stores, or the cast throws.
        mCalcNum = (arguments?.get(ARGUMENT_CALC_NUM) ?: return null) as Int

        if (LocaleManager.getInstance().isMetricSystem()) {
            mWeightUnit = 1 // kg
            mHeightUnit = 11 // cm
            mWristUnit = 11 // cm
            mSkinFoldUnit = 10 // mm
        } else {
            mWeightUnit = 3 // lb
            mHeightUnit = 14 // inch
            mWristUnit = 14 // inch
            // Skinfolds reuse the inch code here, so the restore and calc paths convert them
            // between code 10 and code 14.
            mSkinFoldUnit = 14 // inches (instead of mm)
        }

        // Order matters: the labels and the restored values need the unit codes chosen above, and
        // calculateResult(false) needs the restored field values. The false flag keeps it from
        // showing a fill-fields toast when the screen first opens.
        fillTitlesByUnit()
        setAllPreviousValues()
        setViewsByCalc()
        calculateResult(false)
        setListeners()

        return mBinding.root
    }

    private fun setListeners() {
        // A tap passes true, so blank required fields raise the fill-fields toast.
        mBinding.btnCalculate.setOnClickListener { calculateResult(true) }
    }

    /**
     * Настраивает видимость элементов в зависимости от mCalcNum
     */
    private fun setViewsByCalc() {
        // Every row starts hidden and each branch below shows only its own inputs. Rows used by
        // several calculators (gender, age, height, body weight) must be listed in each branch
        // that needs them.
        mBinding.llLifeStyle.visibility = View.GONE
        mBinding.llBodyWeight.visibility = View.GONE
        mBinding.llWrist.visibility = View.GONE
        mBinding.llHeight.visibility = View.GONE
        mBinding.llAge.visibility = View.GONE
        mBinding.llGender.visibility = View.GONE
        mBinding.llLiftWeight.visibility = View.GONE
        mBinding.llLiftReps.visibility = View.GONE
        mBinding.llAbdominalSkinfold.visibility = View.GONE
        mBinding.llTricepsSkinfold.visibility = View.GONE
        mBinding.llHipSkinfold.visibility = View.GONE
        mBinding.llSideSkinfold.visibility = View.GONE
        mBinding.llRestPulse.visibility = View.GONE
        mBinding.llAverageWorkoutPulse.visibility = View.GONE
        mBinding.llWorkoutDuration.visibility = View.GONE

        // An mCalcNum with no branch leaves all input rows hidden and keeps the layout's default
        // name and description.
        when (mCalcNum) {
            CALC_REP_MAX -> {
                mBinding.tvName.setText(R.string.calc_1rm_action)
                mBinding.tvDescription.setText(R.string.calc_maxLiftWeight_msg)
                mBinding.etLiftWeight.applyDecimalFilter()
                mBinding.etLiftReps.applyDecimalFilter()
                mBinding.llLiftWeight.visibility = View.VISIBLE
                mBinding.llLiftReps.visibility = View.VISIBLE
            }

            CALC_BODY_TYPE -> {
                mBinding.tvName.setText(R.string.calc_bodyType_action)
                mBinding.tvDescription.setText(R.string.calc_bodyType_msg)
                mBinding.etWrist.applyDecimalFilter()
                mBinding.llGender.visibility = View.VISIBLE
                mBinding.llWrist.visibility = View.VISIBLE
            }

            CALC_IDEAL_PROPORTIONS -> {
                mBinding.tvName.setText(R.string.calc_idealProportions_title)
                mBinding.tvDescription.setText(R.string.calc_idealProportions_msg)
                mBinding.etWrist.applyDecimalFilter()
                mBinding.llWrist.visibility = View.VISIBLE
            }

            CALC_FAT_PERCENT -> {
                mBinding.tvName.setText(R.string.calc_fat_action)
                mBinding.tvDescription.setText(R.string.calc_fatPercent_msg)
                mBinding.etAge.applyDecimalFilter()
                mBinding.etAbdominalSkinfold.applyDecimalFilter()
                mBinding.etTricepsSkinfold.applyDecimalFilter()
                mBinding.etHipSkinfold.applyDecimalFilter()
                mBinding.etSideSkinfold.applyDecimalFilter()
                mBinding.llAge.visibility = View.VISIBLE
                mBinding.llAbdominalSkinfold.visibility = View.VISIBLE
                mBinding.llTricepsSkinfold.visibility = View.VISIBLE
                mBinding.llHipSkinfold.visibility = View.VISIBLE
                mBinding.llSideSkinfold.visibility = View.VISIBLE
                mBinding.llGender.visibility = View.VISIBLE
            }

            CALC_STEPS_AMOUNT -> {
                mBinding.tvName.setText(R.string.calc_step_title)
                mBinding.tvDescription.setText(R.string.calc_stepHeight_msg)
                mBinding.etHeight.applyDecimalFilter()
                mBinding.llGender.visibility = View.VISIBLE
                mBinding.llHeight.visibility = View.VISIBLE
            }

            CALC_OPTIMAL_PULSE -> {
                mBinding.tvName.setText(R.string.calc_pulse_action)
                mBinding.tvDescription.setText(R.string.calc_optimumPulse_msg)
                mBinding.etAge.applyDecimalFilter()
                mBinding.llAge.visibility = View.VISIBLE
                mBinding.llRestPulse.visibility = View.VISIBLE
            }

            CALC_METABOLISM -> {
                mBinding.tvName.setText(R.string.calc_metabolism_title)
                mBinding.tvDescription.setText(R.string.calc_calories_msg)
                mBinding.etBodyWeight.applyDecimalFilter()
                mBinding.etAge.applyDecimalFilter()
                mBinding.etHeight.applyDecimalFilter()
                mBinding.llGender.visibility = View.VISIBLE
                mBinding.llBodyWeight.visibility = View.VISIBLE
                mBinding.llAge.visibility = View.VISIBLE
                mBinding.llHeight.visibility = View.VISIBLE
                mBinding.llLifeStyle.visibility = View.VISIBLE

                // заполнить список для lifestyle
                val data = arrayOf(
                    getString(R.string.calc_lifeStyleVariant1_msg),
                    getString(R.string.calc_lifeStyleVariant2_msg),
                    getString(R.string.calc_lifeStyleVariant3_msg),
                    getString(R.string.calc_lifeStyleVariant4_msg),
                    getString(R.string.calc_lifeStyleVariant5_msg)
                )
                val adapter = ArrayAdapter(
                    mAct,
                    android.R.layout.simple_list_item_1, data
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                mBinding.spLifestyle.setAdapter(adapter)
                // The spinner gets its adapter only here, so the saved lifestyle index is applied
                // again now that items exist. setAllPreviousValues selected it earlier, before the
                // spinner had any items.
                mBinding.spLifestyle.setSelection(PrefManager.get().getInt("calc_lifystyle", 0))
                mBinding.spLifestyle.setPromptId(R.string.calc_lifeStyle2_msg)
            }

            CALC_BURNED_CALORIES -> {
                mBinding.tvName.setText(R.string.calc_burnedCalories_title)
                mBinding.tvDescription.setText(R.string.calc_burnedCaloriesInfo_msg)
                mBinding.etBodyWeight.applyDecimalFilter()
                mBinding.etAverageWorkoutPulse.applyDecimalFilter()
                mBinding.etWorkoutDuration.applyDecimalFilter()
                mBinding.llBodyWeight.visibility = View.VISIBLE
                mBinding.llAverageWorkoutPulse.visibility = View.VISIBLE
                mBinding.llWorkoutDuration.visibility = View.VISIBLE
            }
        }

        // isEllipsized can only be answered after the description has been laid out, so the check
        // is posted to run after layout. INVISIBLE keeps the button's space until then, and GONE
        // removes it when the text fits.
        mBinding.btnExpand.visibility = View.INVISIBLE
        mBinding.tvDescription.post {
            if (mBinding.tvDescription.isEllipsized()) {
                mBinding.btnExpand.visibility = View.VISIBLE
                // Tapping lifts the line limit so the full description shows, then removes the
                // button, since the text can no longer be cut off.
                mBinding.btnExpand.setOnClickListener { v: View ->
                    mBinding.tvDescription.maxLines = Int.MAX_VALUE
                    v.visibility = View.GONE
                }
            } else {
                mBinding.btnExpand.visibility = View.GONE
            }
        }
    }

    private fun setAllPreviousValues() {
        // Reused for each stored float. A stored 0, which is also the default when nothing is
        // saved, means no value, so a field is filled only when its value is above zero.
        var f = 0f

        // iGender
        val isMale = PrefManager.get().getBoolean("calc_isMale", true)
        // The default of true checks the male button when no gender was stored.
        if (isMale) {
            mBinding.rbMale.isChecked = true
        } else mBinding.rbFemale.isChecked = true

        // iRestPulse
        f = PrefManager.get().getFloat("calc_restPulse", 0f)
        // Rest pulse, age and reps have no unit, so they are shown exactly as stored.
        if (f > 0) mBinding.etRestPulse.setText(f.toWLN())

        // iAge
        f = PrefManager.get().getFloat("calc_age", 0f)
        if (f > 0) mBinding.etAge.setText(f.toWLN())

        // iLiftReps
        f = PrefManager.get().getFloat("calc_liftReps", 0f)
        if (f > 0) mBinding.etLiftReps.setText(f.toWLN())

        // iLifestyle
        val lifestyleNum = PrefManager.get()
            .getInt("calc_lifystyle", 0)
        mBinding.spLifestyle.setSelection(lifestyleNum)

        // iLiftWeight (1PM)
        f = PrefManager.get().getFloat("calc_liftWeight", 0f)
        if (f > 0) {
            // Stored weight uses code 1 and is converted into the display weight unit, so it shows
            // unchanged on metric and converted on the other system.
            f = UnitHelper.convert(f, 1, mWeightUnit)
            mBinding.etLiftWeight.setText(f.toWLN())
        }

        // iWrist (OTT)
        f = PrefManager.get().getFloat("calc_wrist", 0f)
        if (f > 0) {
            // Wrist and height are stored under code 11 and skinfolds under code 10. Each is
            // converted into its display unit the same way as weight.
            f = UnitHelper.convert(f, 11, mWristUnit)
            mBinding.etWrist.setText(f.toWLN())
        }

        // iAbdominalSkinfold (PZh)
        f = PrefManager.get().getFloat("calc_abdominalSkinfold", 0f)
        if (f > 0) {
            f = UnitHelper.convert(f, 10, mSkinFoldUnit)
            mBinding.etAbdominalSkinfold.setText(f.toWLN())
        }

        // iTricepsSkinfold (PZh)
        f = PrefManager.get().getFloat("calc_tricepsSkinfold", 0f)
        if (f > 0) {
            f = UnitHelper.convert(f, 10, mSkinFoldUnit)
            mBinding.etTricepsSkinfold.setText(f.toWLN())
        }

        // iHipSkinfold (PZh)
        f = PrefManager.get().getFloat("calc_hipSkinfold", 0f)
        if (f > 0) {
            f = UnitHelper.convert(f, 10, mSkinFoldUnit)
            mBinding.etHipSkinfold.setText(f.toWLN())
        }

        // iSideSkinfold (PZh)
        f = PrefManager.get().getFloat("calc_sideSkinfold", 0f)
        if (f > 0) {
            f = UnitHelper.convert(f, 10, mSkinFoldUnit)
            mBinding.etSideSkinfold.setText(f.toWLN())
        }

        // iHeight
        f = PrefManager.get().getFloat("calc_height", 0f)
        if (f > 0) {
            f = UnitHelper.convert(f, 11, mHeightUnit)
            mBinding.etHeight.setText(f.toWLN())
        }

        // iBodyWeight
        f = PrefManager.get().getFloat("calc_bodyWeight", 0f)
        if (f > 0) {
            f = UnitHelper.convert(f, 1, mWeightUnit)
            mBinding.etBodyWeight.setText(f.toWLN())
        }

        // iAverageWorkoutPulse
        f = PrefManager.get().getFloat("calc_workoutPulse", 0f)
        // Workout pulse and duration are stored and shown without unit conversion.
        if (f > 0) mBinding.etAverageWorkoutPulse.setText(f.toWLN())

        // iWorkoutDuration
        f = PrefManager.get().getFloat("calc_workoutDuration", 0f)
        if (f > 0) mBinding.etWorkoutDuration.setText(f.toWLN())
    }

    /**
     * Заполняет все названия полей единицами измерения
     */
    private fun fillTitlesByUnit() {
        // Each label string takes the unit name as a format argument, so these labels follow the
        // codes chosen in onCreateView. The age, pulse, duration and reps labels are not set here.
        mBinding.tvLiftWeight.setText(
            getString(
                R.string.calc_liftWeight_msg,
                UnitHelper.getUnit(mAct, mWeightUnit)
            )
        )
        mBinding.tvWrist.setText(
            getString(
                R.string.calc_wrist_msg,
                UnitHelper.getUnit(mAct, mWristUnit)
            )
        )
        mBinding.tvAbdominalSkinfold.setText(
            getString(
                R.string.calc_abdominalSkinfold_msg, UnitHelper.getUnit(mAct, mSkinFoldUnit)
            )
        )
        mBinding.tvTricepsSkinfold.setText(
            getString(
                R.string.calc_tricepsSkinfold_msg, UnitHelper.getUnit(mAct, mSkinFoldUnit)
            )
        )
        mBinding.tvHipSkinfold.setText(
            getString(
                R.string.calc_hipSkinfold_msg, UnitHelper.getUnit(mAct, mSkinFoldUnit)
            )
        )
        mBinding.tvSideSkinfold.setText(
            getString(
                R.string.calc_sideSkinfold_msg, UnitHelper.getUnit(mAct, mSkinFoldUnit)
            )
        )
        mBinding.tvHeight.setText(
            getString(
                R.string.calc_height_msg,
                UnitHelper.getUnit(mAct, mHeightUnit)
            )
        )
        mBinding.tvBodyWeight.setText(
            getString(
                R.string.calc_bodyWeight_msg,
                UnitHelper.getUnit(mAct, mWeightUnit)
            )
        )
    }

    /**
     * Рассчитывает результат и показывает его.
     *
     * @param isShowErrorMsg показывать ли сообщение об ошибке, если не заполнены поля
     */
    private fun calculateResult(isShowErrorMsg: Boolean) {
        // An mCalcNum outside the constants yields null and is handled like blank inputs.
        val result = when (mCalcNum) {
            CALC_REP_MAX -> calcRepMax()
            CALC_BODY_TYPE -> calcBodyType()
            CALC_IDEAL_PROPORTIONS -> calcIdealProportions()
            CALC_FAT_PERCENT -> calcFatPercent()
            CALC_STEPS_AMOUNT -> calcStepsAmount()
            CALC_OPTIMAL_PULSE -> calcOptimalPulse()
            CALC_METABOLISM -> calcMetabolism()
            CALC_BURNED_CALORIES -> calcBurnedCalories()
            else -> null
        }

        // Null means a required field was blank. The old result is cleared even on the silent
        // first run.
        if (result == null) {
            mBinding.tvResult.text = ""
            // показывает ошибку
            if (isShowErrorMsg) context?.toast(R.string.error_fillFields)
        } else {
            // Focus moves to the result and the keyboard closes only on success, so a failed tap
            // leaves the user in the field they were editing.
            mBinding.tvResult.setText(result)
            mBinding.tvResult.requestFocus()
            mAct.hideKeyboard()
        }
    }

    private fun calcRepMax(): String? {
        if (mBinding.etLiftWeight.text.isBlank() || mBinding.etLiftReps.text.isBlank()) return null

        var weight1 = mBinding.etLiftWeight.text.toString().toFloat()
        val liftReps = mBinding.etLiftReps.text.toString().toFloat()
        // The three estimates are computed in whatever unit was entered, and each is labelled with
        // that same display unit after being rounded to one decimal.
        val near1PMBrzycki = CalcHelper.get1PM_Brzycki(weight1, liftReps)
        val near1PMEpley = CalcHelper.get1PM_Epley(weight1, liftReps)
        val near1PMLander = CalcHelper.get1PM_Lander(weight1, liftReps)
        val near1PMSum = (near1PMBrzycki + near1PMEpley + near1PMLander) / 3f

        // сохраним параметры в кг
        weight1 = UnitHelper.convert(weight1, mWeightUnit, 1)
        PrefManager.get().saveCalcParams_1PM(weight1, liftReps)

        return getString(
            R.string.calc_maxWeightResult_msg,
            UnitHelper.getValUnit(mAct, MyLib.round(near1PMBrzycki, 1), mWeightUnit),
            UnitHelper.getValUnit(mAct, MyLib.round(near1PMEpley, 1), mWeightUnit),
            UnitHelper.getValUnit(mAct, MyLib.round(near1PMLander, 1), mWeightUnit),
            UnitHelper.getValUnit(mAct, MyLib.round(near1PMSum, 1), mWeightUnit)
        )
    }

    private fun calcBodyType(): String? {
        if (mBinding.etWrist.text.isBlank()) return null

        // The wrist is converted into code 11 because the thresholds below are written in that
        // unit. The gender choice and the converted size are saved before the result is picked.
        val wristSize = UnitHelper.convert(
            mBinding.etWrist.text.toString().toFloat(), mWristUnit, 11
        )

        // сохраним параметры
        PrefManager.get().saveCalcParams_OTT(mBinding.rbMale.isChecked, wristSize)

        // Branches are tested top-down and the first true one wins. Men under 18 and women under
        // 15 get result 1, men up to 20 and women up to 17 get result 2, and larger wrists get
        // result 3. Example: a male 19 fails the first test and matches the third; a female 16
        // matches the fourth.
        val result = when {
            (wristSize < 18) and mBinding.rbMale.isChecked -> getString(R.string.calc_bodyTypeResult1_msg)
            (wristSize < 15) and !mBinding.rbMale.isChecked -> getString(R.string.calc_bodyTypeResult1_msg)
            (wristSize <= 20) and mBinding.rbMale.isChecked -> getString(R.string.calc_bodyTypeResult2_msg)
            (wristSize <= 17) and !mBinding.rbMale.isChecked -> getString(R.string.calc_bodyTypeResult2_msg)
            else -> getString(R.string.calc_bodyTypeResult3_msg)
        }
        return result
    }

    private fun calcIdealProportions(): String? {
        if (mBinding.etWrist.text.isBlank()) return null

        val wrist = mBinding.etWrist.text.toString().toFloat()
        // Each target girth is a fixed fraction of shoulders, which is 6.5 times the wrist, and
        // all of them stay in the entered wrist unit. Example: wrist 17 gives shoulders 110.5,
        // chest about 93.9 and waist about 39.8.
        val shoulders = 6.5f * wrist
        val chest = 0.85f * shoulders
        val fistWrist = 0.7f * shoulders
        val bicepsRelaxed = 0.53f * shoulders
        val bicepsStrain = 0.37f * shoulders
        val waist = 0.36f * shoulders
        val beltBelow = 0.34f * shoulders
        val calves = 0.29f * shoulders

        // сохраним параметры
        val wristCm = UnitHelper.convert(wrist, mWristUnit, 11)
        PrefManager.get().saveCalcParams_IPT(wristCm)

        val result = getString(
            R.string.calc_idealProportionsResult_msg,
            UnitHelper.getValUnit(mAct, shoulders, mWristUnit),
            UnitHelper.getValUnit(mAct, chest, mWristUnit),
            UnitHelper.getValUnit(mAct, fistWrist, mWristUnit),
            UnitHelper.getValUnit(mAct, bicepsRelaxed, mWristUnit),
            UnitHelper.getValUnit(mAct, bicepsStrain, mWristUnit),
            UnitHelper.getValUnit(mAct, waist, mWristUnit),
            UnitHelper.getValUnit(mAct, beltBelow, mWristUnit),
            UnitHelper.getValUnit(mAct, calves, mWristUnit)
        )
        return result
    }

    private fun calcFatPercent(): String? {
        if (mBinding.etAbdominalSkinfold.text.isBlank() ||
            mBinding.etTricepsSkinfold.text.isBlank() ||
            mBinding.etHipSkinfold.text.isBlank() ||
            mBinding.etSideSkinfold.text.isBlank() ||
            mBinding.etAge.text.isBlank()
        ) return null

        var result: String

        // Each skinfold is converted into code 10 before the formula uses it. The converted values
        // are also the ones saved, which matches the code the restore path converts from.
        var abdominalSkinfold = UnitHelper.convert(
            mBinding.etAbdominalSkinfold.text.toString().toFloat(), mSkinFoldUnit, 10
        )
        var tricepsSkinfold = UnitHelper.convert(
            mBinding.etTricepsSkinfold.text.toString().toFloat(), mSkinFoldUnit, 10
        )
        var hipSkinfold = UnitHelper.convert(
            mBinding.etHipSkinfold.text.toString().toFloat(), mSkinFoldUnit, 10
        )
        var sideSkinfold = UnitHelper.convert(
            mBinding.etSideSkinfold.text.toString().toFloat(), mSkinFoldUnit, 10
        )
        val age = mBinding.etAge.text.toString().toFloat()

        // процент жира по сумме четырёх кожных складок и возрасту
        val skinfoldSum = abdominalSkinfold + tricepsSkinfold + hipSkinfold + sideSkinfold
        // The formula is a quadratic in the skinfold sum plus a linear age term, with separate
        // coefficients for each gender. Example: male, sum 40, age 30 gives 11.7152 - 0.8 + 4.7535
        // - 5.76377, which is about 9.90.
        val bodyFatPercent: Float = if (mBinding.rbMale.isChecked) {
            0.29288f * skinfoldSum - 0.0005f * skinfoldSum * skinfoldSum + 0.15845f * age - 5.76377f
        } else {
            0.29669f * skinfoldSum - 0.00043f * skinfoldSum * skinfoldSum + 0.02963f * age + 1.4072f
        }
        var mark = getString(R.string.calc_fatMark0_msg)

        // The ranges do not overlap, so at most one check replaces the default. Values below 6,
        // negatives included, keep the mark 0 text. Example: 9.90 falls in [6, 10) and gets mark
        // 1.
        if (bodyFatPercent >= 6 && bodyFatPercent < 10) {
            mark = getString(R.string.calc_fatMark1_msg)
        }
        if (bodyFatPercent >= 10 && bodyFatPercent < 15) {
            mark = getString(R.string.calc_fatMark2_msg)
        }
        if (bodyFatPercent >= 15 && bodyFatPercent < 19) {
            mark = getString(R.string.calc_fatMark3_msg)
        }
        if (bodyFatPercent >= 19 && bodyFatPercent < 26) {
            mark = getString(R.string.calc_fatMark4_msg)
        }
        if (bodyFatPercent >= 26 && bodyFatPercent < 29) {
            mark = getString(R.string.calc_fatMark5_msg)
        }
        if (bodyFatPercent >= 29) {
            mark = getString(R.string.calc_fatMark6_msg)
        }

        // сохраним параметры
        PrefManager.get().saveCalcParams_PZh(
            abdominalSkinfold, tricepsSkinfold, hipSkinfold, sideSkinfold, age
        )

        // The percentage is rounded to one decimal before it is formatted.
        result = getString(
            R.string.calc_bodyFatResult_msg,
            MyLib.round(bodyFatPercent, 1).toString(),
            mark
        )
        return result
    }

    private fun calcStepsAmount(): String? {
        var result: String
        if (mBinding.etHeight.text.isBlank()) return null

        val stepHeight = mBinding.etHeight.text.toString().toFloat()
        // Step length is the height times 0.415 for men or 0.413 for women, in the height unit.
        // For example, a man with a height of 180 gets 74.7.
        val stepLength = if (mBinding.rbMale.isChecked) 0.415f * stepHeight else 0.413f * stepHeight
        val distance: String
        val stepsCount: String

        // The step count is the distance converted into the height unit, divided by the step
        // length, plus one. Each branch pairs its own distance code with the matching length code,
        // so both sides of the division use the same unit.
        if (UnitHelper.isMetricUnit(mHeightUnit)) { // метрическая
            distance = UnitHelper.getValUnit(mAct, 1f, 13)
            stepsCount =
                (UnitHelper.convert(1f, 13, 11) / stepLength + 1).toWLN() // steps count for 1 km
        } else { // если в английской
            distance = UnitHelper.getValUnit(mAct, 1f, 15)
            stepsCount =
                (UnitHelper.convert(1f, 15, 14) / stepLength + 1).toWLN() // steps count for 1 mile
        }

        result = getString(
            R.string.calc_stepLengthResult2_msg,
            UnitHelper.getValUnit(mAct, stepLength, mHeightUnit),
            distance,
            stepsCount
        )

        // сохраним
        val heightCm = UnitHelper.convert(stepHeight, mHeightUnit, 11)
        PrefManager.get().saveCalcParams_RDSh(mBinding.rbMale.isChecked, heightCm)
        return result
    }

    private fun calcOptimalPulse(): String? {
        if (mBinding.etAge.text.isBlank() || mBinding.etRestPulse.text.isBlank()) return null

        val age = mBinding.etAge.text.toString().toFloat()
        val restPulse = mBinding.etRestPulse.text.toString().toFloat()
        // Maximum pulse is 220 minus age, truncated to an Int. diff is the gap between that
        // maximum and the resting pulse.
        val maxPulse = (220 - age).toInt()
        val diff = maxPulse - restPulse

        // сохраним параметры
        PrefManager.get().saveCalcParams_ROPDSZh(age, restPulse)

        // The two bounds add 55% and 70% of diff to the resting pulse and then truncate. Example:
        // age 30 and rest 60 give max 190, diff 130, and bounds 131 and 151.
        val result = getString(
            R.string.calc_optimumPulseResult_msg,
            maxPulse.toString(),
            (0.55f * diff + restPulse).toInt().toString(),
            (diff * 0.7f + restPulse).toInt().toString()
        )
        return result
    }

    private fun calcMetabolism(): String? {
        if (mBinding.etBodyWeight.text.isBlank() || mBinding.etAge.text.isBlank() || mBinding.etHeight.text.isBlank()) return null

        // Weight and height are converted into codes 1 and 11 because the formula's coefficients
        // expect those units.
        val weightKg = UnitHelper.convert(
            mBinding.etBodyWeight.text.toString().toFloat(), mWeightUnit, 1
        )
        val heightCm = UnitHelper.convert(
            mBinding.etHeight.text.toString().toFloat(), mHeightUnit, 11
        )
        val age = mBinding.etAge.text.toString().toFloat()
        val lifestyleNum = mBinding.spLifestyle.selectedItemPosition
        // Replaced below by the gender-specific base value. Example: a man of 80, 180 and 30 gets
        // 66 + 1096 + 900 - 204 = 1858.
        var result = 0f

        // Harris-Benedict formula
        result = if (mBinding.rbMale.isChecked) {
            (66 + weightKg * 13.7 + 5 * heightCm - age * 6.8).toFloat()
        } else {
            (655 + weightKg * 9.6 + heightCm * 1.8 - age * 4.7).toFloat()
        }

        // учет уровня активности
        when (lifestyleNum) {
            // The spinner position picks the activity multiplier; for example, position 0 turns
            // 1858 into about 2229.6. A position outside 0 to 4, such as -1 when nothing is
            // selected, leaves the base value unmultiplied.
            0 -> result = (result * 1.2).toFloat()
            1 -> result = (result * 1.3).toFloat()
            2 -> result = (result * 1.6).toFloat()
            3 -> result = (result * 1.7).toFloat()
            4 -> result = (result * 1.9).toFloat()
        }

        // сохраним
        PrefManager.get().saveCalcParams_RBM(age, weightKg, heightCm, lifestyleNum)
        // The saved weight and height are the converted storage-unit values, which
        // setAllPreviousValues converts back for display.
        return getString(R.string.calc_calloriesResult_msg, result.toWLN())
    }

    private fun calcBurnedCalories(): String? {
        if (mBinding.etAverageWorkoutPulse.text.isBlank() ||
            mBinding.etWorkoutDuration.text.isBlank() ||
            mBinding.etBodyWeight.text.isBlank()
        ) return null

        // Weight goes into code 1 before CalcHelper is called; pulse and duration are passed as
        // entered.
        val bodyWeightKg = UnitHelper.convert(
            mBinding.etBodyWeight.text.toString().toFloat(), mWeightUnit, 1
        )
        val workoutPulse = mBinding.etAverageWorkoutPulse.text.toString().toFloat()
        val workoutDuration = mBinding.etWorkoutDuration.text.toString().toFloat()
        // The helper's Float result is rounded to the nearest Int for display.
        val burnedCalories =
            CalcHelper.getBurnedCalories(bodyWeightKg, workoutPulse, workoutDuration).roundToInt()

        // сохраним
        PrefManager.get().saveCalcParams_RRK(workoutPulse, workoutDuration, bodyWeightKg)
        return getString(R.string.calc_burnedCaloriesResult_msg, burnedCalories)
    }

    companion object {
        /**
         * These values are the number stored by newInstance, and both when blocks compare mCalcNum
         * against them.
         */
        const val CALC_REP_MAX = 0 // 1RM
        const val CALC_BODY_TYPE = 1 // body type
        const val CALC_IDEAL_PROPORTIONS = 2 // ideal proportions
        const val CALC_FAT_PERCENT = 3 // percent of fat
        const val CALC_STEPS_AMOUNT = 4 // steps amount
        const val CALC_OPTIMAL_PULSE = 5 // optimal pulse
        const val CALC_METABOLISM = 6 // metabolism | calories to save weight
        const val CALC_BURNED_CALORIES = 7 // burned calories

        private const val ARGUMENT_CALC_NUM = "calc_num"

        @JvmStatic
        fun newInstance(
            calcNum: Int,
        ): CalcFragment {
            // The number travels in the fragment's arguments, which onCreateView reads. Android
            // keeps arguments when it recreates a fragment, so the chosen calculator survives
            // recreation.
            val args = bundleOf(ARGUMENT_CALC_NUM to calcNum)
            return CalcFragment().apply { arguments = args }
        }
    }
}
