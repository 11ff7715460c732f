/*
 * Click handler for a preset button in the full-weight formula dialog; it fills the two
 * coefficient fields with 1 and 0.
 */
package com.torlaria.gymup.training.presentation.set

import android.view.View

import com.torlaria.gymup.databinding.DialogFullWeightFormulaBinding

class FormulaOnePresetClick(private val bindingFormula: DialogFullWeightFormulaBinding) :
    (View) -> Unit {

    override fun invoke(view: View) {
        bindingFormula.etKoef1.setText("1")
        bindingFormula.etKoef2.setText("0")
    }
}
