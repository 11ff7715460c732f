/*
 * Shows a user row from an inflated layout. Each public property stores its value in its backing
 * field, then pushes it into one child view. The clear icon is the only control and forwards taps
 * to actionListener. Property initializers do not run the custom setters, so a child view keeps
 * what the layout declares until its property is assigned.
 */
package com.torlaria.gymup.feature.main.presentation.activity.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlaria.gymup.appcore.utils.getLayoutInflater
import com.torlaria.gymup.core.setImageOrHide
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.setTextOrHide
import com.torlaria.gymup.databinding.LayoutCurrentUserBinding

class CurrentUserView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Inflated with attachToRoot true, so the layout's views become children of this
     * ConstraintLayout.
     */
    private val binding = LayoutCurrentUserBinding.inflate(getLayoutInflater(), this, true)

    /**
     * Nullable
     */
    var avatar: Bitmap? = null
        set(value) {
            field = value
            binding.ivAvatar.setImageOrHide(value)
        }

    /**
     * Nullable
     */
    var title: String? = null
        set(value) {
            field = value
            // Unlike comment and errorMsg, the title goes straight into the text, so null leaves
            // the view in place with empty text.
            binding.tvTitle.text = value
        }

    /**
     * Nullable
     */
    var comment: String? = null
        set(value) {
            field = value
            binding.tvComment.setTextOrHide(value)
        }

    var showClearButton: Boolean = true
        set(value) {
            field = value
            // GONE rather than INVISIBLE, so the hidden icon takes no space.
            binding.ivClear.visibility = if (field) View.VISIBLE else View.GONE
        }

    /**
     * Nullable
     */
    var errorMsg: String? = null
        set(value) {
            field = value
            binding.tvError.setTextOrHide(value)
        }

    var actionListener: ActionListener? = null

    interface ActionListener {
        fun onCloseClicked()
    }

    init {
        binding.ivClear.setOnSafeClickListener {
            // With no listener set, the tap is ignored.
            actionListener?.onCloseClicked()
        }
    }
}
