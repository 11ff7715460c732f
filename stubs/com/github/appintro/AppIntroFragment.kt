// Stand-in for com.github.appintro.AppIntroFragment (AppIntro), not served by Maven Central.
// One slide: title, image and description on the slide's background colour.
package com.github.appintro

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.appintro.model.SliderPage

class AppIntroFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = requireContext()
        val padding = (24 * resources.displayMetrics.density).toInt()
        fun text(key: String, colorKey: String, sizeSp: Float) = TextView(context).apply {
            text = args.getCharSequence(key)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            if (args.containsKey(colorKey)) setTextColor(args.getInt(colorKey))
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            if (args.containsKey(ARG_BG_COLOR)) setBackgroundColor(args.getInt(ARG_BG_COLOR))
            addView(text(ARG_TITLE, ARG_TITLE_COLOR, 24f))
            val image = args.getInt(ARG_IMAGE)
            if (image != 0) addView(ImageView(context).apply {
                setImageResource(image)
                adjustViewBounds = true
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(text(ARG_DESC, ARG_DESC_COLOR, 16f))
        }
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_DESC = "description"
        private const val ARG_IMAGE = "image"
        private const val ARG_TITLE_COLOR = "titleColor"
        private const val ARG_DESC_COLOR = "descriptionColor"
        private const val ARG_BG_COLOR = "backgroundColor"

        @JvmStatic
        fun newInstance(sliderPage: SliderPage): AppIntroFragment = AppIntroFragment().apply {
            arguments = Bundle().apply {
                putCharSequence(ARG_TITLE, sliderPage.title)
                putCharSequence(ARG_DESC, sliderPage.description)
                putInt(ARG_IMAGE, sliderPage.imageDrawable)
                sliderPage.titleColor?.let { putInt(ARG_TITLE_COLOR, it) }
                sliderPage.descriptionColor?.let { putInt(ARG_DESC_COLOR, it) }
                sliderPage.backgroundColor?.let { putInt(ARG_BG_COLOR, it) }
            }
        }
    }
}
