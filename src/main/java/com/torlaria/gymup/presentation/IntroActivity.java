/*
 * Shows a five-slide introduction built from string and drawable resources and tinted with the
 * theme's intro colors. Skipping and finishing both go through finishHim, which records that the
 * intro was shown and replaces this screen with MainActivity.
 */
package com.torlaria.gymup.presentation;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.common.model.PrefManager;
import com.github.appintro.AppIntro2;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.model.SliderPage;

/**
 * Класс активности, показывает приветсвенное сообщение.
 */
public class IntroActivity extends AppIntro2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both colors come from theme attributes, so the slides follow the current theme; every
        // slide below reuses them for title, description and background.
        int bgColor = MyLib.getColorFromAttr(this, getTheme(), R.attr.appIntroBackgroundColor);
        int textColor = MyLib.getColorFromAttr(this, getTheme(), R.attr.appIntroTextColor);

        // Instead of fragments, you can also use our default slide
        // Make sure you extend AppIntro2
        SliderPage sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.intro_makeProgram_title));
        sliderPage.setDescription(getString(R.string.intro_makeProgram_msg));
        sliderPage.setImageDrawable(R.drawable.ic_book_open_white_100dp);
        sliderPage.setTitleColor(textColor);
        sliderPage.setDescriptionColor(textColor);
        sliderPage.setBackgroundColor(bgColor);
        // Slides appear in the order they are added, so moving a block here reorders the
        // presentation.
        addSlide(AppIntroFragment.newInstance(sliderPage));

        // A new SliderPage is built for each slide rather than changing the one already handed to
        // newInstance for the previous slide.
        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.intro_startWorkout_title));
        sliderPage.setDescription(getString(R.string.intro_startWorkout_msg));
        sliderPage.setImageDrawable(R.drawable.ic_fitness_center_white_100dp);
        sliderPage.setTitleColor(textColor);
        sliderPage.setDescriptionColor(textColor);
        sliderPage.setBackgroundColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.intro_doExercises_title));
        sliderPage.setDescription(getString(R.string.intro_doExercises_msg));
        sliderPage.setImageDrawable(R.drawable.ic_directions_run_white_100dp);
        sliderPage.setTitleColor(textColor);
        sliderPage.setDescriptionColor(textColor);
        sliderPage.setBackgroundColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.intro_finish_title));
        sliderPage.setDescription(getString(R.string.intro_finish_msg));
        sliderPage.setImageDrawable(R.drawable.ic_flag_white_100dp);
        sliderPage.setTitleColor(textColor); sliderPage.setDescriptionColor(textColor);
        sliderPage.setBackgroundColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.intro_seeProgress_title));
        sliderPage.setDescription(getString(R.string.intro_seeProgress_msg));
        sliderPage.setImageDrawable(R.drawable.ic_trending_up_white_100dp);
        sliderPage.setTitleColor(textColor);
        sliderPage.setDescriptionColor(textColor);
        sliderPage.setBackgroundColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        // OPTIONAL METHODS
        // Override bar/separator color.
        setIndicatorColor(getResources().getColor(R.color.orange_light_brand), textColor);

        // Keeps the system status bar visible over the slides.
        showStatusBar(true);
    }

    /**
     * Skip ends the intro exactly like Done, so both record the intro as shown and open
     * MainActivity.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finishHim();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finishHim();
    }

    /**
     * Only delegates to AppIntro2 and adds no behavior of its own.
     */
    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    // завершение презентации
    private void finishHim(){
        // Stores isIntroShown as true through PrefManager before leaving, whichever button ended
        // the intro.
        PrefManager.get().save("isIntroShown", true);

        // go Main activity.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the intro from the back stack, so Back from MainActivity does not
        // return to the slides.
        finish();
    }
}
