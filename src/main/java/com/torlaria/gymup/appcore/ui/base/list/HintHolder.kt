/*
 * Wraps the root of the inflated no-items hint layout as a RecyclerView view holder.
 */
package com.torlaria.gymup.appcore.ui.base.list

import androidx.recyclerview.widget.RecyclerView

import com.torlaria.gymup.appcore.databinding.PartialNoItemsHintBinding

class HintHolder(binding: PartialNoItemsHintBinding)
    : RecyclerView.ViewHolder(binding.root)
