/*
 * Inflates a row layout with a text title and an icon into this view, then fills both from XML
 * attributes during construction. Setting title or iconResId later pushes the new value straight
 * into the bound views.
 */
package com.torlaria.gymup.main.presentation.more.more

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.ItemMoreBinding

class MoreTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    /**
     * The binding is inflated with this view as parent and attached at once, so its views exist
     * before init reads the attributes and runs the setters.
     */
    private val binding = ItemMoreBinding.inflate(LayoutInflater.from(context), this, true)

    var title: String? = null
        set(value) {
            field = value
            binding.tvTitle.text = value
        }
    var iconResId: Int? = null
        set(value) {
            field = value
            if (value != null) binding.ivIcon.setImageResource(value)
        }

    init {
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.MoreTitleView, 0, 0)
        try {
            title = typedArray.getString(R.styleable.MoreTitleView_title)
            iconResId = typedArray.getResourceId(R.styleable.MoreTitleView_icon, -1)
        } finally {
            typedArray.recycle()
        }
    }

}
