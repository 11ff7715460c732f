/*
 * Shows up to three divider lines chosen from a BindType. Any non-null type shows the vertical
 * divider. ALL and TOP also show the top horizontal divider, and ALL and BOTTOM also show the
 * bottom one.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlaria.gymup.appcore.utils.layoutInflater
import com.torlaria.gymup.databinding.LayoutBindIndicatorBinding
import com.torlaria.gymup.feature.training.domain.entity.BindType

class BindIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /**
     * The layout is inflated with attachToParent true, so its dividers become children of this
     * ConstraintLayout. It is created before the bindType setter can run.
     */
    private val binding = LayoutBindIndicatorBinding.inflate(layoutInflater, this, true)

    /**
     * The initial ALL is written straight to the backing field without running the setter. Until
     * the first assignment, the dividers keep the visibility the layout file gives them.
     */
    var bindType: BindType? = BindType.ALL
        set(value) {
            field = value
            // Every branch sets all three dividers, so the result never depends on the value set
            // before.
            when (value) {
                BindType.ALL -> {
                    binding.viHorizontalTopDivider.visibility = View.VISIBLE
                    binding.viVerticalDivider.visibility = View.VISIBLE
                    binding.viHorizontalBottomDivider.visibility = View.VISIBLE
                }
                BindType.TOP -> {
                    binding.viHorizontalTopDivider.visibility = View.VISIBLE
                    binding.viVerticalDivider.visibility = View.VISIBLE
                    binding.viHorizontalBottomDivider.visibility = View.GONE
                }
                BindType.CENTER -> {
                    binding.viHorizontalTopDivider.visibility = View.GONE
                    binding.viVerticalDivider.visibility = View.VISIBLE
                    binding.viHorizontalBottomDivider.visibility = View.GONE
                }
                BindType.BOTTOM -> {
                    binding.viHorizontalTopDivider.visibility = View.GONE
                    binding.viVerticalDivider.visibility = View.VISIBLE
                    binding.viHorizontalBottomDivider.visibility = View.VISIBLE
                }
                // A null type hides every divider.
                null -> {
                    binding.viHorizontalTopDivider.visibility = View.GONE
                    binding.viVerticalDivider.visibility = View.GONE
                    binding.viHorizontalBottomDivider.visibility = View.GONE
                }
            }
        }
}
