/*
 * A settings-menu row that inflates its item layout into itself and pushes an icon and title to
 * the child views whenever they are assigned, including when the constructor reads them from XML
 * attributes.
 */
package com.torlaria.gymup.feature.main.presentation.more.more

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout

import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.ItemMoreBinding

class MoreTitleView @JvmOverloads constructor(
        context: Context, attrs:AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /**
     * Declared before the init block so the binding exists when init assigns title and iconResId
     * through their setters; attachToRoot true makes the inflated layout a child of this view.
     */
    private val binding: ItemMoreBinding = ItemMoreBinding.inflate(LayoutInflater.from(context), this, true)

    var iconResId: Int? = null
        set(value) {
            field = value
            // Assigning null keeps the previously shown image.
            field?.let {
                binding.ivIcon.setImageResource(it)
            }
        }

    var title: String? = null
        set(value) {
            field = value
            binding.tvTitle.text = title
        }

    init {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.MoreTitleView, 0, 0)
        try {
            title = typedArray.getString(R.styleable.MoreTitleView_title)
            iconResId = typedArray.getResourceId(R.styleable.MoreTitleView_icon, -1)
        } finally {
            typedArray.recycle()
        }
    }
}
