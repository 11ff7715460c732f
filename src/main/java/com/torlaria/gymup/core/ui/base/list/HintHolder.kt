package com.torlaria.gymup.core.ui.base.list

import androidx.recyclerview.widget.RecyclerView

import com.torlaria.gymup.databinding.PartialNoItemsHintBinding

/**
 * Hint will be shown in list if it has no items
 */
class HintHolder(binding: PartialNoItemsHintBinding) : RecyclerView.ViewHolder(binding.root)
