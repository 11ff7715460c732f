/*
 * Click handler for a full-weight formula dialog preset that sets the first coefficient to 2 and
 * the second to 20 in the set's unit.
 */
package com.torlaria.gymup.training.presentation.set

import android.view.View

import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.gymup.databinding.DialogFullWeightFormulaBinding
import com.torlaria.gymup.feature.training.presentation.set.SetFragment

class FormulaTwoTwentyClick(
    private val bindingFormula: DialogFullWeightFormulaBinding,
    private val fragment: SetFragment
) :
    (View) -> Unit {

    override fun invoke(view: View) {
        bindingFormula.etKoef1.setText("2")
        // The 20 is converted from unit 1 into fragment.set.desiredWeightUnit, read at click time,
        // then formatted by toWLN.
        bindingFormula.etKoef2.setText(
            UnitHelper.convert(
                20f,
                1,
                fragment.set.desiredWeightUnit
            ).toWLN()
        )
    }
}
