/*
 * Builds a plain-text listing of every stored BParam, newest fix time first. Each entry is a block
 * of lines: date-time, ThBParam name, size and an optional comment. Blocks are separated by a
 * blank line.
 */
package com.torlaria.gymup.feature.bparam.domain.usecase

import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo

class GetBParamsAsTextUseCase(
    private val bParamRepo: BParamRepo,
    private val thBParamRepo: ThBParamRepo,
    private val localeManager: LocaleManager
) {
    operator fun invoke(): String {
        val sb = StringBuilder()
        val bParams = bParamRepo.getBParams().toMutableList()
        // The arguments are swapped in the comparison to sort in descending order of fixDateTime.
        bParams.sortWith(kotlin.Comparator { bParam1, bParam2 ->
            bParam2.fixDateTime.compareTo(bParam1.fixDateTime)
        })

        for (bParam in bParams) {
            // Each block already ends with "\n", so this extra newline leaves a blank line between
            // entries and at the end.
            sb.append(getPlainInfo(bParam)).append("\n")
        }
        return sb.toString()
    }

    private fun getPlainInfo(bParam: BParam): String {
        val sb = StringBuilder()
        sb.append(localeManager.toHumanDateTime(bParam.fixDateTime)).append("\n")
        // A BParam whose ThBParam is missing throws and aborts the whole text.
        val thParam = thBParamRepo.getThBParam(bParam.thBParamId)!!
        sb.append(thParam.name).append("\n")
        sb.append(bParam.size.toWLN()).append("\n")
        // A null comment adds no line, so that block is one line shorter.
        if (bParam.comment != null)
            sb.append(bParam.comment).append("\n")

        return sb.toString()
    }
}
