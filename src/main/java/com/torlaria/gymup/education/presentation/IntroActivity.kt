/*
 * Shows a five-slide introduction carousel built on AppIntro2. Every slide takes its colours from
 * the current theme, and the window is drawn edge to edge with system bar styles matched to night
 * mode. When the screen is created, it saves the "isIntroShown" flag through the injected
 * PrefRepo. Pressing either skip or done closes the activity.
 */
package com.torlaria.gymup.education.presentation

import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.pref.domain.PrefRepo
import com.github.appintro.AppIntro2
import com.github.appintro.AppIntroFragment
import com.github.appintro.model.SliderPage
import org.koin.android.ext.android.inject

class IntroActivity : AppIntro2() {

    /**
     * Koin injects this lazily, so it is resolved on first use at the end of onCreate.
     */
    private val prefRepo: PrefRepo by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The dark style gives light bar icons for a dark background, and the light style gives
        // dark icons. Both use transparent scrims, so the slide background shows through the bars.
        if (MyLib.isNightMode(this)) {
            enableEdgeToEdge(
                SystemBarStyle.dark(Color.TRANSPARENT),
                SystemBarStyle.dark(Color.TRANSPARENT)
            )
        } else {
            enableEdgeToEdge(
                SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
                SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
            )
        }
        // Edge-to-edge content is drawn under the system bars, so the content root is padded by
        // the combined bar and keyboard insets to keep the slides and buttons visible.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, windowInsets ->
            val insets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                        or WindowInsetsCompat.Type.ime()
            )
            // Apply the insets as padding to the view
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }

        // Colours come from theme attributes, so the slides follow whichever theme is active.
        val backgroundColor = MyLib.getColorFromAttr(this, theme, R.attr.appIntroBackgroundColor)
        val textColor = MyLib.getColorFromAttr(this, theme, R.attr.appIntroTextColor)

        // All five slides share the text and background colours and differ only in title,
        // description and icon. The order of the addSlide calls sets the page order.
        val sliderPage1 = SliderPage()
        sliderPage1.apply {
            title = getString(R.string.intro_makeProgram_title)
            description = getString(R.string.intro_makeProgram_msg)
            imageDrawable = R.drawable.ic_program_orange_100dp
            titleColor = textColor
            descriptionColor = textColor
            this.backgroundColor = backgroundColor
        }
        addSlide(AppIntroFragment.newInstance(sliderPage1))

        val sliderPage2 = SliderPage()
        sliderPage2.apply {
            title = getString(R.string.intro_startWorkout_title)
            description = getString(R.string.intro_startWorkout_msg)
            imageDrawable = R.drawable.ic_fitness_center_white_100dp
            titleColor = textColor
            descriptionColor = textColor
            this.backgroundColor = backgroundColor
        }
        addSlide(AppIntroFragment.newInstance(sliderPage2))

        val sliderPage3 = SliderPage()
        sliderPage3.apply {
            title = getString(R.string.intro_doExercises_title)
            description = getString(R.string.intro_doExercises_msg)
            imageDrawable = R.drawable.ic_directions_run_white_100dp
            titleColor = textColor
            descriptionColor = textColor
            this.backgroundColor = backgroundColor
        }
        addSlide(AppIntroFragment.newInstance(sliderPage3))

        val sliderPage4 = SliderPage()
        sliderPage4.apply {
            title = getString(R.string.intro_finish_title)
            description = getString(R.string.intro_finish_msg)
            imageDrawable = R.drawable.ic_flag_white_100dp
            titleColor = textColor
            descriptionColor = textColor
            this.backgroundColor = backgroundColor
        }
        addSlide(AppIntroFragment.newInstance(sliderPage4))

        val sliderPage5 = SliderPage()
        sliderPage5.apply {
            title = getString(R.string.intro_seeProgress_title)
            description = getString(R.string.intro_seeProgress_msg)
            imageDrawable = R.drawable.ic_trending_up_white_100dp
            titleColor = textColor
            descriptionColor = textColor
            this.backgroundColor = backgroundColor
        }
        addSlide(AppIntroFragment.newInstance(sliderPage5))

        // The selected dot uses the brand orange, and the unselected dots reuse the slide text
        // colour so they stay readable on the theme background.
        setIndicatorColor(
            selectedIndicatorColor = resources.getColor(R.color.orange_light_brand),
            unselectedIndicatorColor = textColor
        )

        showStatusBar(true)

        // indicate that Intro was shown
        prefRepo.saveBoolean("isIntroShown", true)
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        // The base handling runs first, then the activity closes. Done below ends the same way.
        finish()
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        finish()
    }

    override fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {
        super.onSlideChanged(oldFragment, newFragment)
    }
}
