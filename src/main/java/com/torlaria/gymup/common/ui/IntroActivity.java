/*
 * Shows a five-page introduction built with the AppIntro2 slider. When the user skips or finishes
 * it, the activity records that it was shown and opens MainActivity. onCreate reads a background
 * color and a text color through MyLib.getColorFromAttr from the current theme and gives every
 * slide those same two colors. It then sets the page indicator colors and shows the status bar.
 * Skip and Done both end in finishHim, so both ways out save the same preference and start the
 * same screen.
 */
package com.torlaria.gymup.common.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.common.utils.MyLib;
import com.github.appintro.AppIntro2;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.model.SliderPage;

public class IntroActivity extends AppIntro2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both colors are resolved once and reused for all five slides, so changing either theme
        // attribute recolors the whole introduction.
        int bgColor = MyLib.getColorFromAttr(this, getTheme(), R.attr.appIntroBackgroundColor);
        int textColor = MyLib.getColorFromAttr(this, getTheme(), R.attr.appIntroTextColor);

        // Every slide follows the same pattern: title and message strings, a white icon, the
        // shared colors, then addSlide. Slides appear in the order they are added.
        SliderPage page1 = new SliderPage();
        page1.setTitle(getString(R.string.intro_makeProgram_title));
        page1.setDescription(getString(R.string.intro_makeProgram_msg));
        page1.setImageDrawable(R.drawable.ic_book_open_white_100dp);
        page1.setTitleColor(textColor);
        page1.setDescriptionColor(textColor);
        page1.setBackgroundColor(bgColor);
        addSlide(AppIntroFragment.newInstance(page1));

        SliderPage page2 = new SliderPage();
        page2.setTitle(getString(R.string.intro_startWorkout_title));
        page2.setDescription(getString(R.string.intro_startWorkout_msg));
        page2.setImageDrawable(R.drawable.ic_fitness_center_white_100dp);
        page2.setTitleColor(textColor);
        page2.setDescriptionColor(textColor);
        page2.setBackgroundColor(bgColor);
        addSlide(AppIntroFragment.newInstance(page2));

        SliderPage page3 = new SliderPage();
        page3.setTitle(getString(R.string.intro_doExercises_title));
        page3.setDescription(getString(R.string.intro_doExercises_msg));
        page3.setImageDrawable(R.drawable.ic_directions_run_white_100dp);
        page3.setTitleColor(textColor);
        page3.setDescriptionColor(textColor);
        page3.setBackgroundColor(bgColor);
        addSlide(AppIntroFragment.newInstance(page3));

        SliderPage page4 = new SliderPage();
        page4.setTitle(getString(R.string.intro_finish_title));
        page4.setDescription(getString(R.string.intro_finish_msg));
        page4.setImageDrawable(R.drawable.ic_flag_white_100dp);
        page4.setTitleColor(textColor);
        page4.setDescriptionColor(textColor);
        page4.setBackgroundColor(bgColor);
        addSlide(AppIntroFragment.newInstance(page4));

        SliderPage page5 = new SliderPage();
        page5.setTitle(getString(R.string.intro_seeProgress_title));
        page5.setDescription(getString(R.string.intro_seeProgress_msg));
        page5.setImageDrawable(R.drawable.ic_trending_up_white_100dp);
        page5.setTitleColor(textColor);
        page5.setDescriptionColor(textColor);
        page5.setBackgroundColor(bgColor);
        addSlide(AppIntroFragment.newInstance(page5));

        // The brand orange goes to the first indicator color argument and the theme text color to
        // the second.
        setIndicatorColor(getResources().getColor(R.color.orange_light_brand), textColor);
        showStatusBar(true);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // super runs the library's own skip handling first, and finishHim then leaves the screen.
        finishHim();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finishHim();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    /**
     * The flag is saved before MainActivity starts. finish then removes this activity, so going
     * back from the main screen does not return to the introduction.
     */
    private void finishHim() {
        PrefManager.get().save("isIntroShown", true);
        Intent intent1 = new Intent(this, MainActivity.class);
        startActivity(intent1);
        finish();
    }

}
