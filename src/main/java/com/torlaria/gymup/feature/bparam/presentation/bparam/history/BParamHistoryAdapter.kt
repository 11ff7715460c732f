/*
 * Turns a list of BParam records into history rows showing the formatted fix date, an optional
 * comment, the size and a position number. A recycled row is rebound rather than inflated again,
 * so each call must reset every field it sets.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparam.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.torlaria.gymup.core.toHumanDate2
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.databinding.ItemBparamPastResultBinding
import com.torlaria.gymup.feature.bparam.domain.BParam

class BParamHistoryAdapter(
    private val context: Context,
    private val bParams: List<BParam>
) : ArrayAdapter<BParam>(context, 0, bParams) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Binding a recycled view assumes it was inflated from this same row layout.
        val binding = if (convertView != null) {
            ItemBparamPastResultBinding.bind(convertView)
        } else {
            ItemBparamPastResultBinding.inflate(LayoutInflater.from(context), parent, false)
        }
        val param = getItem(position)!!
        binding.tvDate.text = param.fixDateTime.toHumanDate2(context)

        // Hidden first so that a recycled row which showed an earlier entry's comment does not
        // keep it when this entry has none.
        binding.tvComment.visibility = View.GONE
        param.comment?.let {
            binding.tvComment.visibility = View.VISIBLE
            binding.tvComment.text = param.comment
        }
        binding.tvSize.text = param.size.toWLN()
        // Entries are numbered in reverse: the newest one gets the highest number
        binding.tvNum.text = String.format("%s.", bParams.size - position)

        return binding.root
    }
}
