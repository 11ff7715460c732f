/*
 * Fills one list row from a body-parameter measurement: size, readable date, an optional parameter
 * name, the change since the previous measurement and an optional comment. Each optional view is
 * hidden first and shown only when its data exists. Holders are reused between rows, so no old
 * value stays visible. The parameter name is looked up in thBParamRepo on every bind.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparams.main

import android.text.format.DateUtils
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.utils.setBackgroundColorBySelected
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.databinding.ItemBparamBinding
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo

class BParamHolder(
    val binding: ItemBparamBinding,
    private val themeManager: ThemeManager,
    private val thBParamRepo: ThBParamRepo
) : RecyclerView.ViewHolder(binding.root) {

    private val context = binding.root.context

    fun bindView(bParam: BParam) {
        binding.let {
            it.root.setBackgroundColorBySelected(bParam.selected)

            it.tvSize.text = bParam.size.toWLN()
            it.tvTitle.text = bParam.fixDateTime.toHumanDate(context)

            // Hide first so a recycled row does not keep the label from an earlier item when this
            // one has no parameter id.
            it.tvParameter.isGone = true
            if (bParam.thBParamId > 0) {
                it.tvParameter.isVisible = true
                // The !! throws if a positive id has no matching record in the repo.
                it.tvParameter.text = thBParamRepo.getThBParam(bParam.thBParamId)!!.name
            }

            it.tvDiff.isGone = true
            val prevSize = bParam.prevSize
            val prevFixDateTime = bParam.prevFixDateTime
            if (prevSize != null && prevFixDateTime != null) {
                it.tvDiff.isVisible = true
                // Elapsed time in days as a float, e.g. a 36-hour gap gives 1.5, which is shown as
                // 1 after toInt truncates it.
                val prevDays =
                    (bParam.fixDateTime - prevFixDateTime).toFloat() / DateUtils.DAY_IN_MILLIS
                // Example: size 80.5 with a previous size of 82 gives -1.5, so the red branch
                // below is used.
                val prevWLN = bParam.size - prevSize
                var diffStr = "" // увеличение с "+". Уменьшение со знаком "-". Без изменений - "=".
                if (prevWLN > 0) {
                    diffStr = "+${prevWLN.toWLN()}"
                    it.tvDiff.setTextColor(context.color(R.color.green))
                }
                // This is exact float equality, so only an identical size shows "=".
                if (prevWLN == 0f) {
                    it.tvDiff.setTextColor(themeManager.themeColors.textColorPrimaryColor)
                    diffStr = "="
                }
                if (prevWLN < 0) {
                    diffStr = prevWLN.toWLN()
                    it.tvDiff.setTextColor(context.color(R.color.red))
                }
                // The format string gets the signed difference first and the whole number of days
                // second.
                it.tvDiff.text = java.lang.String.format(
                    context.getString(R.string.bParam_diff_msg),
                    diffStr,
                    prevDays.toInt().toString()
                )
            }

            it.tvComment.isGone = true
            if (bParam.comment != null) {
                it.tvComment.isVisible = true
                it.tvComment.text = bParam.comment
            }
        }
    }
}
