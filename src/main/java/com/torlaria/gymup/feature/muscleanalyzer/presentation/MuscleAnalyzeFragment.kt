/*
 * Shows a muscle analysis screen for exercise IDs taken from navigation arguments. onCreateView
 * inflates the layout, sets the free-limit message and starts fillViews. fillViews swaps a
 * progress bar for the content while MusclesHelper builds a scheme, then loads the scheme's bitmap
 * through Glide and fills three text sections.
 */
package com.torlaria.gymup.feature.muscleanalyzer.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentMuscleAnalyzeBinding
import com.torlaria.gymup.feature.muscleanalyzer.domain.MusclesHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class MuscleAnalyzeFragment : MyFragment() {

    /**
     * Parsed lazily from the fragment's arguments through MuscleAnalyzeFragmentArgs.fromBundle, so
     * a missing key fails on first access.
     */
    private val args: MuscleAnalyzeFragmentArgs by navArgs()
    private lateinit var binding: FragmentMuscleAnalyzeBinding

    private val themeManager: ThemeManager by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding must be assigned before fillViews runs, because the coroutine writes to it.
        binding = FragmentMuscleAnalyzeBinding.inflate(layoutInflater)

        // The message is visible only when showBackView is false.
        binding.tvFreeLimitMsg.visibility = if (args.showBackView) View.GONE else View.VISIBLE

        fillViews(args.thExIds)

        return binding.root
    }

    /**
     * Runs in lifecycleScope, so it is cancelled when the fragment's lifecycle is destroyed. The
     * progress bar stays visible until getMuscleScheme returns.
     */
    private fun fillViews(arrayThExId: LongArray): Job = lifecycleScope.launch {
        binding.pbProgress.visibility = View.VISIBLE
        binding.llMainContent.visibility = View.GONE

        val scheme = MusclesHelper.getMuscleScheme(arrayThExId)
        val mainMusclesText = scheme.mainMusclesText
        val otherMusclesText = scheme.otherMusclesText
        val unknownThExercises = scheme.unknownThExercises
        // Both the showBackView flag and the theme's light state are passed in to build the
        // bitmap.
        val image = scheme.getFilledBitmap(args.showBackView, themeManager.isLightTheme)

        binding.pbProgress.visibility = View.GONE
        binding.llMainContent.visibility = View.VISIBLE

        Glide.with(requireContext())
            .load(image)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(1)))
            .into(binding.ivMuscleScheme)

        // An empty string from the scheme is replaced by the not-found message, so the field is
        // never left blank.
        binding.maTvMainMuscle.text = if (mainMusclesText != "") mainMusclesText else getString(R.string.error_notFound)
        binding.tvOtherMuscle.text = if (otherMusclesText != "") otherMusclesText else getString(R.string.error_notFound)

        // With no unknown exercises the whole section is hidden. Otherwise only its text is set,
        // and visibility stays as the layout defines it.
        if (unknownThExercises == "") {
            binding.llUnknownThExs.visibility = View.GONE
        } else {
            binding.tvUnknownThExs.text = unknownThExercises
        }
    }

}
