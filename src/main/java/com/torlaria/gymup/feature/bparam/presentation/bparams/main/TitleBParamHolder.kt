/*
 * Binds a header row to a TitleBParamItem, writing the parameter's name into its title view and
 * nothing else.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparams.main

import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.databinding.ItemBparamTitleByParamBinding

class TitleBParamHolder(
    val binding: ItemBparamTitleByParamBinding,
) : RecyclerView.ViewHolder(binding.root) {

    fun bindView(titleItem: TitleBParamItem) {
        binding.tvTitle.text = titleItem.thBParam.name
    }
}
