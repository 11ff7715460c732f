/*
 * Compound view that shows up to three dividers, a top horizontal one, a vertical one and a bottom
 * horizontal one, chosen by bindType. The layout is inflated once into this view. Every assignment
 * to bindType rewrites the visibility of all three dividers, so no state from an earlier value
 * survives a new one.
 */
package com.torlaria.gymup.common.presentation.widget

import android.content.Context
import android.util.AttributeSet
import com.torlaria.gymup.common.utils.layoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.torlaria.gymup.databinding.LayoutBindIndicatorBinding
import com.torlaria.gymup.training.domain.entity.BindType

class BindIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    /**
     * Inflated with attach set to true, so the divider views become children of this layout.
     */
    private val binding = LayoutBindIndicatorBinding.inflate(layoutInflater, this, true)

    /**
     * How to display linkage bind indicator.
     * If it is null, neither of parts will be visible.
     */
    var bindType: BindType? = BindType.ALL
        set(value) {
            // The ALL initializer is stored without calling this setter, so the dividers keep
            // their layout visibility until bindType is first assigned.
            field = value

            // The vertical divider shows for every non-null value. TOP adds the top divider,
            // BOTTOM adds the bottom one, CENTER adds neither and ALL adds both.
            when (value) {
                BindType.TOP -> {
                    binding.viHorizontalTopDivider.isVisible = true
                    binding.viVerticalDivider.isVisible = true
                    binding.viHorizontalBottomDivider.isVisible = false
                }
                BindType.CENTER -> {
                    binding.viHorizontalTopDivider.isVisible = false
                    binding.viVerticalDivider.isVisible = true
                    binding.viHorizontalBottomDivider.isVisible = false
                }
                BindType.BOTTOM -> {
                    binding.viHorizontalTopDivider.isVisible = false
                    binding.viVerticalDivider.isVisible = true
                    binding.viHorizontalBottomDivider.isVisible = true
                }
                BindType.ALL -> {
                    binding.viHorizontalTopDivider.isVisible = true
                    binding.viVerticalDivider.isVisible = true
                    binding.viHorizontalBottomDivider.isVisible = true
                }
                null -> {
                    binding.viHorizontalTopDivider.isVisible = false
                    binding.viVerticalDivider.isVisible = false
                    binding.viHorizontalBottomDivider.isVisible = false
                }
            }
        }
}
