/*
 * Fills one list row from a ThBParamItem with the name, a bullet-joined info line, an icon and the
 * info button's visibility. Built-in entries try a theme-specific asset image in place of the
 * default icon, while user-added entries keep the default.
 */
package com.torlaria.gymup.feature.thbparam.presentation.thbparams

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.core.setTextOrHide
import com.torlaria.gymup.core.toHumanDateOrToday
import com.torlaria.gymup.databinding.ItemThbparamBinding
import com.torlaria.gymup.feature.thbparam.domain.ThBParam

import org.koin.java.KoinJavaComponent

class ThBParamHolder(
    val binding: ItemThbparamBinding,
    private val showInfoButton: Boolean,
) : RecyclerView.ViewHolder(binding.root) {
    private val context: Context = binding.root.context
    private val themeManager: ThemeManager by KoinJavaComponent.inject(ThemeManager::class.java)

    fun bindView(thBParamItem: ThBParamItem) {
        val thBParam: ThBParam = thBParamItem.thBParam
        binding.tvName.text = thBParam.name
        val mainInfo: List<String> = ArrayList<String>().apply {
            if (thBParam.isAddedByUser) {
                add(context.getString(R.string.exercise_user_msg))
            }
            // Null or non-positive times are skipped, so a never-used built-in entry adds nothing
            // to the info line.
            thBParam.lastUsageTime?.takeIf { it > 0 }?.let {
                add(it.toHumanDateOrToday(context))
            }
        }
        // Example: a user-added entry with a usage time gives "<user msg> • <date>", and an empty
        // list joins to an empty string.
        binding.tvMainInfo.setTextOrHide(mainInfo.joinToString(separator = " \u2022 "))

        // set image
        binding.ivImage.setImageResource(R.drawable.ic_thbparam_contrast_48dp)
        if (!thBParam.isAddedByUser) {
            val themeFolder = if (themeManager.isLightTheme) "light" else "dark"
            val assetImgPath = "th_params/$themeFolder/${thBParam.id}.png"
            // A missing or unreadable asset is swallowed here, and the default icon stays.
            runCatching {
                val stream = context.assets.open(assetImgPath)
                val drawable = Drawable.createFromStream(stream, null)
                binding.ivImage.setImageDrawable(drawable)
            }
        }
        binding.ibInfo.visibility = if (showInfoButton) View.VISIBLE else View.GONE
    }
}
