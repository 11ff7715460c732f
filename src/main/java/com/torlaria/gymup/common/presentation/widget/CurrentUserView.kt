/*
 * Compound view showing a user's title, comment, error message, avatar and a clear icon. Each
 * property setter stores the value and pushes it straight into its view. A click on the clear icon
 * is forwarded to actionListener as onCloseClicked.
 */
package com.torlaria.gymup.common.presentation.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.torlaria.app_wear.utils.setImageOrHide
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.setTextOrHide
import com.torlaria.gymup.common.utils.layoutInflater
import com.torlaria.gymup.databinding.LayoutCurrentUserBinding

/**
 * Текущий пользователь (для плашки "текущий пользователь")
 */
class CurrentUserView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private val binding = LayoutCurrentUserBinding.inflate(layoutInflater, this, true)
    var actionListener: ActionListener? = null

    var title: String? = null
        set(value) {
            field = value
            // Title is written directly, without the hide helper that comment and errorMsg use, so
            // its visibility never changes here.
            binding.tvTitle.text = value
        }

    var comment: String? = null
        set(value) {
            field = value
            binding.tvComment.setTextOrHide(value)
        }

    var errorMsg: String? = null
        set(value) {
            field = value
            binding.tvError.setTextOrHide(value)
        }

    var avatar: Bitmap? = null
        set(value) {
            field = value
            binding.ivAvatar.setImageOrHide(value)
        }

    var showClearButton: Boolean = true
        set(value) {
            // The true initializer does not run this setter, so the icon keeps its layout
            // visibility until the property is first assigned.
            field = value
            binding.ivClear.isVisible = value
        }

    init {
        binding.ivClear.setOnSafeClickListener {
            actionListener?.onCloseClicked()
        }
    }

    interface ActionListener {
        fun onCloseClicked()
    }
}
