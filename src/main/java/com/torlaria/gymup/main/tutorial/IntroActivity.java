/*
 * Shows a five-slide first-run walkthrough on the AppIntro2 pager, built entirely in onCreate with
 * colors read from the current theme. Every slide is set up the same way and differs only in
 * title, message and icon. The skip and done buttons both lead to one exit that saves a boolean
 * preference flag, opens MainActivity and closes the walkthrough, so leaving works the same
 * whichever button is used.
 */
package com.torlaria.gymup.main.tutorial;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.MainActivity;
import com.github.appintro.AppIntro2;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.model.SliderPage;

import ui.ThemeUtils;

import prefs.PrefsManager;

public class IntroActivity extends AppIntro2 {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both colors are resolved once from theme attributes and shared by every slide and by the
        // unselected indicator, so the walkthrough follows whichever theme is active.
        int bgColor = ThemeUtils.getColorFromAttr(this, getTheme(), R.attr.appIntroBackgroundColor);
        int txtColor = ThemeUtils.getColorFromAttr(this, getTheme(), R.attr.appIntroTextColor);

        // Slides appear in the order of the addSlide calls, so moving one of these blocks reorders
        // the walkthrough.
        SliderPage sliderPage1 = new SliderPage();
        sliderPage1.setTitle(getString(R.string.intro_makeProgram_title));
        sliderPage1.setDescription(getString(R.string.intro_makeProgram_msg));
        sliderPage1.setImageDrawable(R.drawable.ic_book_open_white_100dp);
        sliderPage1.setTitleColor(txtColor);
        sliderPage1.setDescriptionColor(txtColor);
        sliderPage1.setBackgroundColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage1));

        SliderPage sliderPage2 = new SliderPage();
        sliderPage2.setTitle(getString(R.string.intro_startWorkout_title));
        sliderPage2.setDescription(getString(R.string.intro_startWorkout_msg));
        sliderPage2.setImageDrawable(R.drawable.ic_fitness_center_white_100dp);
        sliderPage2.setTitleColor(txtColor);
        sliderPage2.setDescriptionColor(txtColor);
        sliderPage2.setBackgroundColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage2));

        SliderPage sliderPage3 = new SliderPage();
        sliderPage3.setTitle(getString(R.string.intro_doExercises_title));
        sliderPage3.setDescription(getString(R.string.intro_doExercises_msg));
        sliderPage3.setImageDrawable(R.drawable.ic_directions_run_white_100dp);
        sliderPage3.setTitleColor(txtColor);
        sliderPage3.setDescriptionColor(txtColor);
        sliderPage3.setBackgroundColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage3));

        SliderPage sliderPage4 = new SliderPage();
        sliderPage4.setTitle(getString(R.string.intro_finish_title));
        sliderPage4.setDescription(getString(R.string.intro_finish_msg));
        sliderPage4.setImageDrawable(R.drawable.ic_flag_white_100dp);
        sliderPage4.setTitleColor(txtColor);
        sliderPage4.setDescriptionColor(txtColor);
        sliderPage4.setBackgroundColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage4));

        SliderPage sliderPage5 = new SliderPage();
        sliderPage5.setTitle(getString(R.string.intro_seeProgress_title));
        sliderPage5.setDescription(getString(R.string.intro_seeProgress_msg));
        sliderPage5.setImageDrawable(R.drawable.ic_trending_up_white_100dp);
        sliderPage5.setTitleColor(txtColor);
        sliderPage5.setDescriptionColor(txtColor);
        sliderPage5.setBackgroundColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage5));

        // The selected page dot uses the brand color, and the remaining dots use the theme text
        // color.
        setIndicatorColor(getResources().getColor(R.color.orange_light_brand), // selectedIndicatorColor
                txtColor );
        // Keeps the system status bar visible over the pager.
        showStatusBar(true);
    }

    /**
     * Calls the AppIntro2 handler first, then leaves the same way as onDonePressed.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        markIntroShownAndFinish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        markIntroShownAndFinish();
    }

    /**
     * Only delegates to AppIntro2, so no per-slide behavior is added here.
     */
    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }


    /**
     * The flag is saved before MainActivity starts, and finish removes the intro from the back
     * stack, so pressing back from the main screen does not reopen it.
     */
    private void markIntroShownAndFinish() {
        PrefsManager.getInstance().saveBoolean("isIntroShown", true);
        startActivity(new Intent(IntroActivity.this, MainActivity.class));
        finish();
    }
}
