/*
 * RecyclerView holder that writes a fact's question and answer into the row's two text views each
 * time bindView is called for a reused row.
 */
package com.torlaria.gymup.feature.fact.presentation

import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.databinding.ItemFactBinding
import com.torlaria.gymup.feature.fact.domain.Fact

class FactHolder(private val binding: ItemFactBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bindView(fact: Fact) {
        binding.tvQuestion.text = fact.question
        binding.tvAnswer.text = fact.answer
    }
}
