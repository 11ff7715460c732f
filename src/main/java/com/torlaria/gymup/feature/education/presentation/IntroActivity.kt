/*
 * Shows a five-slide onboarding carousel built on AppIntro2 and styled from theme attributes so it
 * matches light or night mode. onCreate picks the system bar styles and pads the content view by
 * the system bar and keyboard insets. It then builds each slide from a title, description, image
 * and the same theme colors, and sets the indicator colors. The intro is marked as shown through
 * PrefProvider as soon as the activity is created, not when the user finishes, so leaving early
 * still counts. Skip and Done both just close the activity.
 */
package com.torlaria.gymup.feature.education.presentation

import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.utils.MyLib
import com.github.appintro.AppIntro2
import com.github.appintro.AppIntroFragment
import com.github.appintro.model.SliderPage
import org.koin.android.ext.android.inject

class IntroActivity : AppIntro2() {
    /**
     * Koin injects this lazily on first use, which here is the end of onCreate.
     */
    private val prefProvider by inject<PrefProvider>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Night mode gets dark bar styles with light icons and day mode gets light styles with
        // dark icons; both bars stay transparent so the slides draw behind them.
        if (MyLib.isNightMode(this)) {
            enableEdgeToEdge(
                statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
                navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
            )
        } else {
            enableEdgeToEdge(
                statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
                navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
            )
        }

        // Handle WindowInsets for AppIntro2
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
            // Edge-to-edge lets content draw under the bars and keyboard, so padding by the union
            // of system bar and IME insets keeps the slides and buttons clear of both.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }

        // получаем цвета из темы
        val textColor = MyLib.getColorFromAttr(this, this.theme, R.attr.appIntroTextColor)
        // Both colors are read once from the current theme, and every slide and the unselected
        // indicator dot reuse them.
        val backColor = MyLib.getColorFromAttr(this, this.theme, R.attr.appIntroBackgroundColor)

        val slide1Page = SliderPage().apply {
            title = getString(R.string.intro_makeProgram_title)
            description = getString(R.string.intro_makeProgram_msg)
            imageDrawable = R.drawable.img_intro1
            titleColor = textColor
            descriptionColor = textColor
            backgroundColor = backColor
        }
        // Slides appear in the order they are added.
        addSlide(AppIntroFragment.newInstance(slide1Page))

        val slide2Page = SliderPage().apply {
            title = getString(R.string.intro_startWorkout_title)
            description = getString(R.string.intro_startWorkout_msg)
            imageDrawable = R.drawable.img_intro2
            titleColor = textColor
            descriptionColor = textColor
            backgroundColor = backColor
        }
        addSlide(AppIntroFragment.newInstance(slide2Page))

        val slide3Page = SliderPage().apply {
            title = getString(R.string.intro_doExercises_title)
            description = getString(R.string.intro_doExercises_msg)
            imageDrawable = R.drawable.img_intro3
            titleColor = textColor
            descriptionColor = textColor
            backgroundColor = backColor
        }
        addSlide(AppIntroFragment.newInstance(slide3Page))

        val slide4Page = SliderPage().apply {
            title = getString(R.string.intro_finish_title)
            description = getString(R.string.intro_finish_msg)
            imageDrawable = R.drawable.img_intro4
            titleColor = textColor
            descriptionColor = textColor
            backgroundColor = backColor
        }
        addSlide(AppIntroFragment.newInstance(slide4Page))

        val slide5Page = SliderPage().apply {
            title = getString(R.string.intro_seeProgress_title)
            description = getString(R.string.intro_seeProgress_msg)
            imageDrawable = R.drawable.img_intro5
            titleColor = textColor
            descriptionColor = textColor
            backgroundColor = backColor
        }
        addSlide(AppIntroFragment.newInstance(slide5Page))

        // The selected dot uses a fixed brand color whatever the theme.
        setIndicatorColor(
            selectedIndicatorColor = resources.getColor(R.color.orange_light_brand),
            unselectedIndicatorColor = textColor
        )
        showStatusBar(true)

        // This is written on every onCreate, so recreation after a configuration change writes the
        // same value again.
        prefProvider.saveBoolean("isIntroShown", true)
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        // The super call runs first, then finish() closes the intro; Done behaves the same way.
        finish()
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        finish()
    }

    /**
     * This only delegates to the library and adds no per-slide behavior.
     */
    override fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {
        super.onSlideChanged(oldFragment, newFragment)
    }
}
