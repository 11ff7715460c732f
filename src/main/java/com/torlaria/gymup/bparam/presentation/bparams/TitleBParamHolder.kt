/*
 * Shows the name of a parameter as a group heading when the list is grouped by parameter.
 */
package com.torlaria.gymup.bparam.presentation.bparams

import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.databinding.ItemBparamTitleByParamBinding

class TitleBParamHolder(
    val binding: ItemBparamTitleByParamBinding
) : RecyclerView.ViewHolder(binding.root) {
    fun bindView(titleItem: TitleBParamItem) {
        binding.tvTitle.text = titleItem.thBParam.name
    }
}
