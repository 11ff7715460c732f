/*
 * Runs the app's main screen. It applies the saved language and theme before the layout is
 * inflated, then wires the navigation drawer, toolbar, floating action button, tab pager and frame
 * container. A workout timers panel is refreshed once a second from the timer state held by
 * MainApplication and from the TimerService countdown. A card shows a pending new-version notice
 * or news item, and dialogs cover rating, the PRO version and permissions. Fragments register
 * through setCurrentFragment, which decides the FAB icon and where FAB clicks and activity results
 * go. onResume compares setting-change timestamps captured in onCreate with AppConfig and restarts
 * the activity or re-applies settings when they have changed.
 */
package com.torlaria.gymup.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.b.m;
import android.support.v4.h.aw;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup.BuildConfig;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.AppConfig;
import com.torlaria.gymup.common.Utils;
import com.torlaria.gymup.model.NewsItem;
import com.torlaria.gymup.model.VersionItem;
import com.torlaria.gymup.model.training.TrainingStatus;
import com.torlaria.gymup.controller.train.TimerActivity;
import com.torlaria.gymup.controller.train.TimerResultFragment;
import com.torlaria.gymup.controller.train.TimerService;
import com.torlaria.gymup.view.CustomViewPager;
import com.vk.sdk.a.c_2;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own navigation-item listener through the a(MenuItem) override and as the single
 * click listener for the FAB and every timer and news view, routing by view id in onClick.
 */
public class MainActivity extends android.support.v7.app.e implements NavigationView.a_2, View.OnClickListener {

    /** Общий объект приложения */
    public MainApplication mainApplication;
    /** ресурсы для работы с локализацией, ресурсами и прочим */
    public Resources resources;

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    /**
     * Anonymous subclass built in onCreate; its b override starts the Intent left in
     * pendingNavIntent, so drawer navigation is launched from that callback rather than at the
     * moment of selection.
     */
    private android.support.v7.app.b drawerToggle;
    private NavigationView navigationView;
    public FloatingActionButton fab;
    /**
     * Declared with the support pager type but assigned a CustomViewPager in onCreate; its
     * page-change listener keeps currentFragment in step with the visible tab.
     */
    public aw viewPager;
    public TabLayout tabLayout;
    public FragmentsAdapter pagerAdapter;
    public FrameLayout frameLayout;
    public View rootView; // общий контейнер для snackbar'а

    public AppBarLayout appBarLayout;

    /**
     * Fragment that receives FAB clicks and TimerResultFragment activity results and is checked by
     * the VK callback; it is replaced on every setCurrentFragment call and on every pager page
     * change.
     */
    private m currentFragment;
    /**
     * Set to null by every setCurrentFragment call, so it must be assigned again after the current
     * fragment changes; when it is a VkAuthFragment, it takes precedence in VK result handling.
     */
    public m secondaryFragment;

    /** Время тренировки с момента её начала. */
    private Chronometer startTrainingChronometer;
    /** Время отдыха с момента окончания последнего упражнения. */
    private Chronometer finLastExerciseChronometer;
    /** Время отдыха с момента добавления последнего подхода. */
    private Chronometer addingLastSetChronometer;
    /** Оставшееся время отсчета (после подхода / упражнения). */
    private TextView leftTimeAfterSetText, leftTimeAfterExerciseText;
    /** Кнопка запуска обратного отсчета (после подхода / упражнения). */
    private ImageButton startCountdownAfterSetButton,
            startCountdownAfterExerciseButton;
    /** Кнопка остановки обратного отсчета (после подхода / упражнения). */
    private ImageButton stopCountdownAfterSetButton,
            stopCountdownAfterExerciseButton;
    /** View секции с таймерами. */
    private View timersSection;
    /** View секции с новостью. */
    private View newsSection;
    /** Текстовое поле, содержащее заголовок новости. */
    private TextView newsTitleText;
    /** Текстовое поле, содержащее содержание новости. */
    private TextView newsDescriptionText;
    /** Общий контейнер для всех элементов фрагмента. Используется для изменения цвета при срабатывании сигнала. */
    private View rootLayout;
    /** Стандартное значение background в макете фрагмента. Предназначено для восстановления после изменения цвета background при срабатывании сигнала. */
    private Drawable defaultBackground;

    /**
     * Created at the end of onCreate and used only to schedule timerRunnable: posted in onResume
     * and removed in onPause.
     */
    private Handler handler;
    /**
     * Calls updateTimers and then reposts itself with a 1000 ms delay, so the panel redraws once a
     * second while the activity is resumed.
     */
    private Runnable timerRunnable;

    /**
     * Id of the drawer item for the current screen, with -1 meaning none; a() compares against it
     * so that picking the current screen launches nothing.
     */
    private int checkedNavItemId = -1;
    /**
     * Last offset reported by the app bar listener, kept so that repeated callbacks with an
     * unchanged offset are ignored.
     */
    private int appBarOffset;
    /**
     * Intent chosen in a(MenuItem) and consumed once by the drawer toggle's b callback, which then
     * resets it to null; it is also reset at the start of every a(MenuItem) call.
     */
    private Intent pendingNavIntent;

    /** цвета и иконка для работы с таймерами */
    public int textColorPrimary, textColorSecondary, alarmIconResId;
    public int accentColor, primaryColor;
    /**
     * Static lazy cache shared by all instances; it is filled on the first successful asset
     * listing and stays null if listing throws, so a later call tries again.
     */
    private static List<String> manExerciseNames = null;
    private static List<String> man2ExerciseNames = null;

    /**
     * Hidden in onCreate; nothing else in this class changes it, so any other use happens outside
     * this class through the protected field.
     */
    protected Button chooseButton;

    /**
     * Static, so it outlives this activity; dismissNews clears it after saving its id, and
     * versionItem takes precedence over it wherever both are checked.
     */
    public static NewsItem newsItem;
    /**
     * Also static; when non-null, the shared card and its close button work on the version notice
     * instead of newsItem.
     */
    public static VersionItem versionItem;//item для уведомления о наличии новой версии приложения

    /** признаки отключенных таймеров. */
    public boolean timersDisabled = false, secondTimersDisabled = false;

    /**
     * Static selector for which countdown the panel shows: 1 is the after-set countdown and 2 the
     * after-exercise one; any other value, such as the initial -1, shows neither.
     */
    public static int activeTimerType = -1;

    /** время последнего изменения настроек на момент создания активити. Чтобы применить изменения при возврате */
    public long languageChangeTime = -1L, themeChangeTime = -1L, paletteChangeTime = -1L,
            autoOrientationChangeTime = -1L, dontDisableScreenChangeTime = -1L, dontBlockScreenChangeTime = -1L;

    /**
     * Выводит сообщение об ошибке
     * @param msg сообщение
     */
    public void showErrorSnackbar(String msg) {
        // Needs rootView, so it can only be used after onCreate has set it; the snackbar's layout
        // is coloured red and its snackbar_text child is recoloured white before the final call on
        // the snackbar.
        Snackbar snackbar = Snackbar.a(rootView, msg, -1);
        View snackbarLayout = snackbar.b();
        snackbarLayout.setBackgroundColor(
                android.support.v4.c.a_2.c(this, R.color.red));
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setTextColor(android.support.v4.c.a_2.c(this, android.R.color.white));
        snackbar.c();
    }

    /**
     * Lists the file names in the th_exercises/man asset folder, caching them in a static field;
     * if listing throws IOException, the trace is printed and null is returned. The list from
     * Arrays.asList is fixed-size, so callers cannot add or remove entries.
     */
    public static List<String> getManExerciseNames(Context context) {
        if (manExerciseNames == null) {
            try {
                manExerciseNames = Arrays.asList(
                        context.getResources().getAssets().list("th_exercises/man"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return manExerciseNames;
    }

    /**
     * Same lazy pattern as getManExerciseNames, but for the th_exercises/man2 folder and its own
     * cache; a failure returns null and leaves the cache empty so a later call retries.
     */
    public static List<String> getMan2ExerciseNames(Context context) {
        if (man2ExerciseNames == null) {
            try {
                man2ExerciseNames = Arrays.asList(
                        context.getResources().getAssets().list("th_exercises/man2"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return man2ExerciseNames;
    }

    /**
     * Изменяет иконку сигнальной кнопки.
     *
     * @param show если true, то иконка будет с анимацией. Если false, то иконка обычная.
     */
    private void updateAlarmIcon(boolean show) {
        // Works only on the stop button for the countdown selected by activeTimerType (2 after
        // exercise, 1 after set); with any other value only the background reset below has any
        // effect.
        if (show) {
            // Grows the icon from 1.0 to 1.5 times its size about its own centre over 300 ms;
            // updateTimers calls this with true on every tick while the alert window lasts, so the
            // pulse repeats once a second.
            ScaleAnimation anim = new ScaleAnimation(
                    1.0f, 1.5f, 1.0f, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(300);
            if (activeTimerType == 2) { // отсчет после упражнения
                stopCountdownAfterExerciseButton.setImageResource(R.drawable.ic_alarm_on_white_36dp);
                stopCountdownAfterExerciseButton.startAnimation(anim);
            } else if (activeTimerType == 1) { // отсчет после подхода
                stopCountdownAfterSetButton.setImageResource(R.drawable.ic_alarm_on_white_36dp);
                stopCountdownAfterSetButton.startAnimation(anim);
            }
        } else {
            // Restores the background captured in onCreate, undoing the red that updateTimers sets
            // during the alert; this happens whatever activeTimerType is, and before the icon
            // reset.
            Utils.setBackground(rootLayout, defaultBackground);

            if (activeTimerType == 2) {
                // alarmIconResId comes from the theme attribute resolved in applyTheme, so the
                // resting icon follows the current theme instead of the fixed white alarm-on
                // drawable used while pulsing.
                stopCountdownAfterExerciseButton.setImageResource(alarmIconResId);
            } else if (activeTimerType == 1) {
                stopCountdownAfterSetButton.setImageResource(alarmIconResId);
            }
        }
    }

    /**
     * Показать окошко с описанием, зачем нужна PRO версия, и предложить её купить.
     * @param context контекст для доступа к ресурсам и запуска магазина.
     */
    public static void showProDialog(final Context context) {
        // Static so that callers outside this activity can use it with any Context; the context
        // both builds the dialog and starts the store Intent.
        android.support.v7.app.d.a_2 ab = new android.support.v7.app.d.a_2(context);
        ab.a(R.string.proVersionAdvantages);
        ab.b(context.getString(R.string.ab_dia_proWhy));
        ab.a(R.string.buy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // A market: link needs an app that handles it; if starting it throws (for
                    // example ActivityNotFoundException when none is installed), the error is
                    // logged under gymup_controller and a long toast is shown instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torlaria.gymup_pro")));
                } catch (Exception e) {
                    Log.e("gymup_controller", (e.getMessage() == null) ? "error" : e.getMessage());
                    Toast.makeText(context, R.string.ab_toast_pro_error, Toast.LENGTH_LONG).show();
                }
            }
        });
        ab.c(R.string.close, null);
        ab.c();
    }

    /** Убирает сообщение о новости и сохраняет id новости. */
    private void dismissNews() {
        // Requires newsItem to be non-null; the id is stored as a String under lastNewsId, and
        // nulling the static afterwards makes onResume hide the card next time.
        newsSection.setVisibility(View.GONE);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("lastNewsId", String.valueOf(newsItem.id));
        editor.apply();
        newsItem = null;
    }

    /** Убирает сообщение о новой версии и сохраняет новую версию. */
    private void dismissNewVersion() {
        // Requires versionItem to be non-null; the code is saved as a String under
        // lastRemindedVersionCode, and clearing the static lets onResume fall back to newsItem or
        // hide the card.
        newsSection.setVisibility(View.GONE);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("lastRemindedVersionCode", String.valueOf(versionItem.versionCode));
        editor.apply();
        versionItem = null;
    }

    /** Показывает диалог с новостью. */
    private void showNewsDialog() {
        // Every button of this dialog ends in dismissNews, so whichever button is used, this news
        // item is recorded as seen.
        android.support.v7.app.d.a_2 ab = new android.support.v7.app.d.a_2(this);
        ab.a(Utils.formatText(newsItem.title));
        ab.b(Utils.formatText(newsItem.description));
        ab.c(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dismissNews();
            }
        });
        // The detail button is added only when the item carries a URL; without one the dialog has
        // just the close button.
        if (newsItem.url != null) {
            ab.a(R.string.detail, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // The URL is read before dismissNews runs, because dismissNews sets
                        // newsItem to null and reading it afterwards would throw.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(newsItem.url));
                        startActivity(i);
                    } catch (Exception e) {
                        Log.e("gymup_controller", (e.getMessage() == null) ? "error" : e.getMessage());
                        Toast.makeText(MainActivity.this, R.string.error,
                                Toast.LENGTH_SHORT).show();
                    }
                    dismissNews();
                }
            });
        }
        //show dialog
        ab.c();
    }

    /** Показывает диалог о новой версии приложения. */
    private void showNewVersionDialog() {
        // The version name is substituted into the lm_newVersion format string, and the
        // description goes through Utils.formatText like the news text.
        android.support.v7.app.d.a_2 ab = new android.support.v7.app.d.a_2(this);
        ab.a(String.format(getString(R.string.lm_newVersion), versionItem.versionName));
        ab.b(Utils.formatText(versionItem.description));
        ab.c(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dismissNewVersion();
            }
        });
        ab.a(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Opens the store page of this app's package from AppConfig; dismissNewVersion
                    // runs whether or not the launch succeeded, so a failed launch still marks the
                    // version as reminded.
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + AppConfig.packageName));
                    startActivity(i);
                } catch (Exception e) {
                    Log.e("gymup_controller", (e.getMessage() == null) ? "error" : e.getMessage());
                    Toast.makeText(MainActivity.this, R.string.error,
                            Toast.LENGTH_LONG).show();
                }
                dismissNewVersion();
            }
        });
        //show dialog
        ab.c();
    }

    /**
     * Обновляет информацию о таймерах (при запущенности).
     */
    private void updateTimers() {
        // Without a training timer the whole section is hidden and nothing else is updated; every
        // branch below assumes trainingTimer is non-null.
        if (mainApplication.trainingTimer == null) {
            timersSection.setVisibility(View.GONE);
        } else {
            timersSection.setVisibility(View.VISIBLE);

            // One elapsedRealtime reading is shared by all three chronometers on this tick, so
            // they are based on the same instant.
            long curSysTime = SystemClock.elapsedRealtime();
            // Only an in-progress training moves the base; otherwise the chronometer keeps its
            // earlier base and colour. Example: duration 90000 ms and elapsedRealtime 500000 give
            // a base of 410000, which displays 01:30.
            if (TrainingStatus.isInProgress(mainApplication.trainingTimer.getStatus())) {
                // workout is in progress
                startTrainingChronometer.setBase(curSysTime - mainApplication.trainingTimer.getDuration());
                startTrainingChronometer.setTextColor(textColorPrimary);
            }

            if (mainApplication.lastExerciseTimer != null) {
                if (curSysTime == -1) {
                    curSysTime = SystemClock.elapsedRealtime();
                }
                // finishTime is compared with wall-clock time, and the difference is moved onto
                // the elapsedRealtime scale the chronometer uses. Example: an exercise finished
                // 45000 ms ago gives a base of curSysTime minus 45000, which displays 00:45.
                long period = System.currentTimeMillis() - mainApplication.lastExerciseTimer.finishTime;
                finLastExerciseChronometer.setBase(curSysTime - period);
                finLastExerciseChronometer.setTextColor(textColorPrimary);
                leftTimeAfterExerciseText.setTextColor(textColorSecondary);
            } else {
                // With no finished exercise the base is the current instant, so the chronometer
                // reads zero, and both of its texts are greyed.
                finLastExerciseChronometer.setBase(SystemClock.elapsedRealtime());
                finLastExerciseChronometer.setTextColor(android.support.v4.c.a_2.c(this, R.color.gray));
                leftTimeAfterExerciseText.setTextColor(
                        android.support.v4.c.a_2.c(this, R.color.gray));
            }

            if (mainApplication.lastSetTimer != null) {
                if (curSysTime == -1) {
                    curSysTime = SystemClock.elapsedRealtime();
                }
                // Same conversion as for the exercise timer, but from the time the last set was
                // added.
                long period = System.currentTimeMillis() - mainApplication.lastSetTimer.addedTime;
                addingLastSetChronometer.setBase(curSysTime - period);
                addingLastSetChronometer.setTextColor(textColorPrimary);
                leftTimeAfterSetText.setTextColor(textColorSecondary);
            } else {
                addingLastSetChronometer.setBase(
                        SystemClock.elapsedRealtime());
                addingLastSetChronometer.setTextColor(
                        android.support.v4.c.a_2.c(this, R.color.gray));
                leftTimeAfterSetText.setTextColor(
                        android.support.v4.c.a_2.c(this, R.color.gray));
            }

            // Every countdown text and button is hidden first, and the branches below re-show only
            // the ones for the current state, so nothing left over from an earlier tick stays
            // visible.
            leftTimeAfterSetText.setVisibility(View.GONE);
            leftTimeAfterExerciseText.setVisibility(View.GONE);
            startCountdownAfterSetButton.setVisibility(View.GONE);
            stopCountdownAfterSetButton.setVisibility(View.GONE);
            startCountdownAfterExerciseButton.setVisibility(View.GONE);
            stopCountdownAfterExerciseButton.setVisibility(View.GONE);

            // A getAlarmTime of -1 means no countdown is scheduled; the icon is reset, which also
            // restores the default background.
            if (TimerService.getAlarmTime() == -1) {
                updateAlarmIcon(false);
            } else {
                // oбратный отсчет активен
                if (TimerService.isAlarmOn()) {
                    // сигнал включен
                    long leftTime = TimerService.getLeftTime();

                    // At or below 10 the alert look is applied: red background, white text for
                    // contrast, and the pulsing icon; above 10 the normal look is restored.
                    if (leftTime <= 10) {
                        rootLayout.setBackgroundColor(Color.RED);
                        // установка цвета текста, чтобы контрастировал
                        startTrainingChronometer.setTextColor(Color.WHITE);
                        finLastExerciseChronometer.setTextColor(Color.WHITE);
                        addingLastSetChronometer.setTextColor(Color.WHITE);
                        leftTimeAfterExerciseText.setTextColor(Color.WHITE);
                        leftTimeAfterSetText.setTextColor(Color.WHITE);
                        updateAlarmIcon(true);
                    } else {
                        updateAlarmIcon(false);
                    }
                    // Only the section matching activeTimerType gets the remaining-time text and
                    // the stop button; the two checks are independent but at most one can match.
                    if (activeTimerType == 2) {
                        leftTimeAfterExerciseText.setText(
                                String.format(getString(R.string.leftTime), String.valueOf(leftTime)));
                        leftTimeAfterExerciseText.setVisibility(View.VISIBLE);
                        stopCountdownAfterExerciseButton.setVisibility(View.VISIBLE);
                    }
                    if (activeTimerType == 1) {
                        leftTimeAfterSetText.setText(
                                String.format(getString(R.string.leftTime), String.valueOf(leftTime)));
                        leftTimeAfterSetText.setVisibility(View.VISIBLE);
                        stopCountdownAfterSetButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A countdown is scheduled but its alarm is switched off: the remaining time
                    // stays hidden and only the start button of the active section is shown, so
                    // the user can switch it back on.
                    updateAlarmIcon(false);

                    // сигнал выключен, обратный отсчет активен
                    if (activeTimerType == 2) {
                        leftTimeAfterExerciseText.setVisibility(View.GONE);
                        startCountdownAfterExerciseButton.setVisibility(View.VISIBLE);
                    }
                    if (activeTimerType == 1) {
                        leftTimeAfterSetText.setVisibility(View.GONE);
                        startCountdownAfterSetButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Applied last so that these greys override every colour set above, including the
            // white alert text; timersDisabled greys all five displays, while secondTimersDisabled
            // greys only the two set-related ones.
            if (timersDisabled) {
                startTrainingChronometer.setTextColor(
                        android.support.v4.c.a_2.c(this, R.color.gray));
                finLastExerciseChronometer.setTextColor(
                        android.support.v4.c.a_2.c(this, R.color.gray));
                addingLastSetChronometer.setTextColor(
                        android.support.v4.c.a_2.c(this, R.color.gray));
                leftTimeAfterExerciseText.setTextColor(
                        android.support.v4.c.a_2.c(this, R.color.gray));
                leftTimeAfterSetText.setTextColor(
                        android.support.v4.c.a_2.c(this, R.color.gray));
            } else if (secondTimersDisabled) {
                addingLastSetChronometer.setTextColor(
                        android.support.v4.c.a_2.c(this, R.color.gray));
                leftTimeAfterSetText.setTextColor(
                        android.support.v4.c.a_2.c(this, R.color.gray));
            }

        }
    }

    private void onFabClicked() {
        // Fails with a toast when there is no current fragment or when its k() returns null; a
        // fragment that is neither a FabFragment nor a ToolbarFragment gets no reaction at all.
        if (currentFragment == null || currentFragment.k() == null) {
            Toast.makeText(this, R.string.lm_noValidFragment, Toast.LENGTH_SHORT).show();
        } else if (currentFragment instanceof FabFragment) {
            ((FabFragment) currentFragment).onFabClick();
        } else if (currentFragment instanceof ToolbarFragment) {
            ((ToolbarFragment) currentFragment).onFabClick();
        }
    }

    /**
     * Установить заголовок и подзаголовок экшн бара
     *
     * @param title    заголовок
     * @param subtitle подзаголовок
     */
    public void setActionBarTitle(String title, String subtitle) {
        // Null title or subtitle is turned into an empty string, so a null subtitle clears the old
        // one rather than leaving it; nothing happens when f() returns null.
        android.support.v7.app.a_2 abar = f();
        if (abar != null) {
            abar.a(title == null ? "" : title);
            abar.b(subtitle == null ? "" : subtitle);
        }
    }


    ///////// NavigationView listener methods /////////

    @Override
    public boolean a(MenuItem menuItem) {
        // Cleared first so that an item that builds no Intent (the current screen, or an id not
        // listed) leaves nothing for the drawer callback to start.
        pendingNavIntent = null; // activity for launching (if needed)
        switch (menuItem.getItemId()) {
            // Each case builds an Intent only when the item differs from checkedNavItemId;
            // default_tab gives the tab index to open in the target activity, from 0 to 3 for the
            // references screens.
            case R.id.nav_diares_programs:
                if (checkedNavItemId != R.id.nav_diares_programs) {
                    pendingNavIntent = new Intent(this, DiariesActivity.class);
                    pendingNavIntent.putExtra("default_tab", 0);
                }
                break;
            case R.id.nav_diares_trainings:
                if (checkedNavItemId != R.id.nav_diares_trainings) {
                    pendingNavIntent = new Intent(this, DiariesActivity.class);
                    pendingNavIntent.putExtra("default_tab", 1);
                }
                break;
            case R.id.nav_diares_fixdays:
                if (checkedNavItemId != R.id.nav_diares_fixdays) {
                    pendingNavIntent = new Intent(this, DiariesActivity.class);
                    pendingNavIntent.putExtra("default_tab", 2);
                }
                break;
            case R.id.nav_reference_exercises: //theory exercises
                if (checkedNavItemId != R.id.nav_reference_exercises) {
                    pendingNavIntent = new Intent(this, ReferencesActivity.class);
                    pendingNavIntent.putExtra("default_tab", 0);
                }
                break;
            case R.id.nav_reference_programs: //theory
                if (checkedNavItemId != R.id.nav_reference_programs) {
                    pendingNavIntent = new Intent(this, ReferencesActivity.class);
                    pendingNavIntent.putExtra("default_tab", 1);
                }
                break;
            case R.id.nav_reference_calculators://calculators
                if (checkedNavItemId != R.id.nav_reference_calculators) {
                    pendingNavIntent = new Intent(this, ReferencesActivity.class);
                    pendingNavIntent.putExtra("default_tab", 2);
                }
                break;
            case R.id.nav_reference_other://other refs
                if (checkedNavItemId != R.id.nav_reference_other) {
                    pendingNavIntent = new Intent(this, ReferencesActivity.class);
                    pendingNavIntent.putExtra("default_tab", 3);
                }
                break;
            case R.id.nav_community:
                if (checkedNavItemId != R.id.nav_community) {
                    pendingNavIntent = new Intent(this, CommunityActivity.class);
                }
                break;
            case R.id.nav_settings:
                if (checkedNavItemId != R.id.nav_settings) {
                    pendingNavIntent = new Intent(this, PreferencesActivity.class);
                }
                break;
            case R.id.nav_about:
                if (checkedNavItemId != R.id.nav_about) {
                    // Settings and About both open PreferencesActivity; About differs only by the
                    // about_root extra set to true.
                    pendingNavIntent = new Intent(this, PreferencesActivity.class);
                    pendingNavIntent.putExtra("about_root", true);
                }
                break;
        }
        if (pendingNavIntent != null) {
            // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the task, the
            // activities above it are finished instead of a second copy being stacked.
            pendingNavIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The Intent is not started here; the drawer toggle's b override in onCreate starts it
        // afterwards and clears it.
        drawerLayout.f(Gravity.START);
        return true;
    }
    ///////// other methods /////////


    /**
     * Устанавливает текущий фрагмент.
     * @param currentFragment текущий управляемый фрагмент
     *
     * @note Если fab фрагмента не задан, то значит для текущего фрагмента
     * не нужно использовать fab кнопку.
     */
    public void setCurrentFragment(m currentFragment) {
        // secondaryFragment is reset on every call, so a helper fragment registered for the
        // previous screen cannot receive VK results meant for the new one.
        this.currentFragment = currentFragment;
        this.secondaryFragment = null;

        // A null fragment leaves the FAB exactly as it was; otherwise a positive icon id turns the
        // FAB on and also sets the fragment's fabVisible flag, and zero or a negative id turns it
        // off.
        if (currentFragment != null) {
            // определим, нужно ли показывать fab на соответствующем фрагменте
            int fabResId = -1;
            if (currentFragment instanceof FabFragment) {
                fabResId = ((FabFragment) currentFragment).getFabIconResId();
                ((FabFragment) currentFragment).fabVisible = fabResId > 0;
            } else
            if (currentFragment instanceof ToolbarFragment) {
                fabResId = ((ToolbarFragment) currentFragment).getFabIconResId();
                ((ToolbarFragment) currentFragment).fabVisible = fabResId > 0;
            }

            if (fabResId > 0) {
                fab.setImageResource(fabResId);
                fab.a();
            } else {
                fab.b();
            }
        }
    }

    /**
     * Passes null as the subtitle, which setActionBarTitle turns into an empty string, so the old
     * subtitle is cleared.
     */
    public void setMainTitle(String title) {
        setActionBarTitle(title, null);
    }

    /**
     * launchCount is the value before the dialog; the chosen button pushes askToRateAfter forward
     * from it, stored as a String.
     */
    public void showRateDialog(final int launchCount) {
        android.support.v7.app.d.a_2 ab = new android.support.v7.app.d.a_2(this);
        ab.a(R.string.appRate_title);
        ab.b(R.string.appRate_summary);
        ab.b(R.string.rtr_btn_nothanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // отложить повторный вопрос: значение до появления диалога + 36
                SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                // Declining postpones by 36: for a launchCount of 20, askToRateAfter becomes 56.
                prefer.edit().putString("askToRateAfter",
                        String.valueOf(launchCount + 36)).apply();
            }
        });
        ab.a(R.string.rateApp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + AppConfig.packageName));
                    startActivity(i);
                } catch (Exception e) {
                    Log.e("gymup_controller", (e.getMessage() == null) ? "error" : e.getMessage());
                    Toast.makeText(MainActivity.this, R.string.rtr_toast_rateError, Toast.LENGTH_LONG).show();
                }
                // отложить повторный вопрос: значение до появления диалога + 144
                SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                // Rating postpones by 144 (a launchCount of 20 gives 164), and this is saved even
                // when opening the store failed.
                prefer.edit().putString("askToRateAfter",
                        String.valueOf(launchCount + 144)).apply();
            }
        });
        ab.c();
    }

    /**
     * Выбор отображаемого контента основной активити: viewPager, frameLayout.
     * @param destination назначение.
     */
    public void showContent(int destination) {
        // 1 shows tabs and pager, 2 does the same after setting tab mode 0 (scrollable tabs in the
        // design library), and 3 shows only the frame; any other value changes nothing.
        switch (destination) {
            case 1: // viewPager
                // Case 1 does not set the tab mode, so a mode set earlier by case 2 remains.
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);

                break;
            case 2: // viewPager с прокручиваемыми вкладками
                tabLayout.setTabMode(0);

                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);

                break;
            case 3: // frameLayout
                frameLayout.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * Установить выделенный пункт меню nav drawer-а.
     * @param itemId идентификатор пункта
     */
    public void setCheckedNavItem(int itemId) {
        // The id is stored even when it is -1, so a() then treats every item as a new screen; for
        // -1 the nav_none entry is checked in the view instead.
        checkedNavItemId = itemId;
        if (itemId != -1) {
            navigationView.setCheckedItem(itemId);
        } else {
            navigationView.setCheckedItem(R.id.nav_none);
        }
    }

    /**
     * Сменить режим навигации
     * @param newMode 1 - drawer, 2 - кнопка "назад", 3 - кнопка "закрыть".
     */
    public void setNavigationMode(int newMode) {
        // Mode 1 passes true to the toggle; modes 2 and 3 pass false and add a click listener that
        // calls onBackPressed, and mode 3 also sets the clear icon. Any other value changes
        // nothing.
        if (newMode == 1) {
            drawerToggle.a(true);
        } else if (newMode == 2 ||
                newMode == 3) {
            drawerToggle.a(false);//show back button
            android.support.v7.app.a_2 ab = f();
            if (ab != null) {
                // Runs only when f() returns non-null; the clear icon for mode 3 is set inside
                // this check as well.
                ab.a(true);
                if (newMode == 3) {
                    ab.b(R.drawable.ic_clear_white_24dp);
                }
            }
            drawerToggle.a(//show back button
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBackPressed();
                        }
                    });
        }
    }

    /**
     * Отображается диалог із запросом разрешений.
     */
    public void showPermissionDialog() {
        android.support.v7.app.d.a_2 ab = new android.support.v7.app.d.a_2(this);
        ab.a(R.string.notEnoughPermissions);
        ab.b(R.string.camera_permission_msg);
        ab.a(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Opens the system application details screen for this app's package, where
                // permissions can be changed; no exception handling surrounds this launch.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + AppConfig.packageName));
                startActivity(intent);
            }
        });
        ab.b(R.string.cancel, null);
        ab.c();
    }

    /** Применяет язык, выбранный в настройках. Если язык в настройках не выбран и не менялся -
     * то оставляет как есть. */
    public void applyLanguage() {
        // Only ru and en are taken as they are; any other saved value, including the empty
        // default, means the choice comes from the system locale.
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(this);
        String lang = prefer.getString("language", "");
        if (!(lang.equals("ru") || lang.equals("en"))) {
            // If the language setting has never been changed (-1), the method returns and the
            // locale stays as the system set it.
            if (AppConfig.languageChangeTime == -1) {
                return;
            }
            // берем язык, как в системе
            lang = Utils.getCurrentLocale(this).toString().substring(0, 2).toLowerCase();
            if (lang.equals("ru")) {
                lang = "ru";
            } else {
                lang = "en";
            }
        }
        // Sets the JVM default locale and updates the activity's resources, so strings loaded
        // after this point use the chosen language; onCreate calls it before setContentView for
        // that reason.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public void applyTheme() {
        // Light or dark comes from isLightTheme (default false); the palette name picks the
        // variant style.
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isLightTheme = prefer.getBoolean("isLightTheme", false);
        String palette = prefer.getString("palette", "");
        // A saved red, pink or bluegray palette is changed to the empty string before the switch,
        // so it falls to the default style of the selected brightness.
        if (palette.equals("red") || palette.equals("pink") || palette.equals("bluegray")) {
            palette = "";
        }

        if (isLightTheme) {
            switch (palette) {
                case "teal":
                    setTheme(R.style.AppThemeLight_NoActionBar_teal);
                    break;
                case "red":
                    setTheme(R.style.AppThemeLight_NoActionBar_red);
                    break;
                case "pink":
                    setTheme(R.style.AppThemeLight_NoActionBar_pink);
                    break;
                case "purple":
                    setTheme(R.style.AppThemeLight_NoActionBar_purple);
                    break;
                case "blue":
                    setTheme(R.style.AppThemeLight_NoActionBar_blue);
                    break;
                case "green":
                    setTheme(R.style.AppThemeLight_NoActionBar_greenlight);
                    break;
                case "orange":
                    setTheme(R.style.AppThemeLight_NoActionBar_orangedeep);
                    break;
                case "bluegray":
                    setTheme(R.style.AppThemeLight_NoActionBar_bluegray);
                    break;
                default:
                    setTheme(R.style.AppThemeLight_NoActionBar);
                    break;
            }
        } else {
            switch (palette) {
                case "teal":
                    // In the dark branch teal uses the same style as the default case.
                    setTheme(R.style.AppTheme_NoActionBar);
                    break;
                case "red":
                    setTheme(R.style.AppTheme_NoActionBar_red);
                    break;
                case "pink":
                    setTheme(R.style.AppTheme_NoActionBar_pink);
                    break;
                case "purple":
                    setTheme(R.style.AppTheme_NoActionBar_purple);
                    break;
                case "blue":
                    setTheme(R.style.AppTheme_NoActionBar_blue);
                    break;
                case "green":
                    setTheme(R.style.AppTheme_NoActionBar_greenlight);
                    break;
                case "orange":
                    setTheme(R.style.AppTheme_NoActionBar_orangedeep);
                    break;
                case "bluegray":
                    setTheme(R.style.AppTheme_NoActionBar_blue_gray);
                    break;
                default:
                    setTheme(R.style.AppTheme_NoActionBar);
                    break;
            }
        }

        // Resolved after setTheme so that the colours come from the newly set theme; accentColor
        // and primaryColor are copied from typedValue.data, which each resolve overwrites.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();

        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;

        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryColor = typedValue.data;

        int[] attrs = {android.R.attr.textColorPrimary, android.R.attr.textColorSecondary, R.attr.ic_alarm_on};
        // Reads primary and secondary text colours, with white as the fallback, and the alarm icon
        // resource, with -1 as the fallback; updateTimers and updateAlarmIcon use these values.
        TypedArray ta = obtainStyledAttributes(typedValue.data, attrs);
        textColorPrimary = ta.getColor(0, Color.WHITE);
        textColorSecondary = ta.getColor(1, Color.WHITE);
        alarmIconResId = ta.getResourceId(2, -1);
        // The TypedArray must be recycled after use so that the framework can reuse it.
        ta.recycle();
    }

    /**
     * Отображает snackbar о необходимости купить PRO с возможностью просмотра покупки.
     */
    public void showProSnackbar() {
        // The details action opens showProDialog from this activity.
        Snackbar.a(rootView, R.string.lm_availableInPRO, 0)
                .a(R.string.details, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showProDialog(MainActivity.this);
                    }
                }).c();
    }

    /** Отображает snackbar о том, что изменения зафиксированы. */
    public void showSavedSnackbar() {
        // The keyboard is hidden and the app bar expanded before the green snackbar is built, so
        // the message is not hidden under them.
        hideKeyboard();
        appBarLayout.setExpanded(true); // развернуть appbar
        Snackbar snackbar = Snackbar.a(rootView, R.string.msg_changingSaved,
                -1);
        View snackbarLayout = snackbar.b();
        snackbarLayout.setBackgroundColor(
                android.support.v4.c.a_2.c(this, R.color.green));
        TextView textView = (TextView) snackbarLayout
                .findViewById(R.id.snackbar_text);
        textView.setTextColor(android.support.v4.c.a_2.c(this, android.R.color.white));
        snackbar.c();
    }

    /** Скрыть клавиатуру. */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // hideSoftInputFromWindow needs a window token, which comes from the focused view;
            // with no focus nothing is done, and a NullPointerException is only logged.
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (NullPointerException e) {
            Log.e("gymup_controller", (e.getMessage() == null) ? "error" : e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to the VK SDK with vkAuthCallback when a VK share or auth fragment is
        // registered; otherwise only a TimerResultFragment receives them, and any other case is
        // dropped after the super call.
        if (currentFragment instanceof VkShareFragment
                || secondaryFragment instanceof VkAuthFragment) {
            com.vk.sdk.f.a(requestCode, resultCode, data, vkAuthCallback);
        } else if (currentFragment instanceof TimerResultFragment) {
            currentFragment.a(requestCode, resultCode, data);
        }
    }
    ///////// overriden methods /////////

    @Override
    public void onBackPressed() {
        // When the drawer check g(Gravity.START) is true, back calls f(Gravity.START) on the
        // drawer and stops there; otherwise the default back handling runs.
        if (drawerLayout.g(Gravity.START)) {
            drawerLayout.f(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /** Обрабатывает нажатия. */
    @Override
    public void onClick(View v) {
        // Handles clicks from the FAB and all timer and news views that onCreate registers; ids
        // not listed are ignored.
        switch (v.getId()) {
            case R.id.fab:
                onFabClicked();
                break;
            case R.id.nd_cv_newsSection: // нажатие на секцию с новостью
                // если актуально наличие новой версии
                if (versionItem != null) {
                    showNewVersionDialog();
                } else {
                    showNewsDialog();
                }
                break;
            case R.id.nd_ib_closeNews: // закрытие секции с новостью
                // если актуально наличие новой версии
                if (versionItem != null) {
                    dismissNewVersion();
                } else {
                    dismissNews();
                }
                break;
            case R.id.nd_ch_fromStartTraining: // нажатие на секцию с общей продолжительностью тренировки
                // A tap with no training timer shows a hint; otherwise TimerActivity opens with
                // the training start time as signal_time and the training id.
                if (mainApplication.trainingTimer == null) {
                    Toast.makeText(this, R.string.wos_toast_fromStartTrainingTimerHint,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, TimerActivity.class);
                    intent.putExtra("signal_time", mainApplication.trainingTimer.startTime);
                    intent.putExtra("training_id", mainApplication.trainingTimer.id);
                    startActivity(intent);
                }
                break;
            case R.id.nd_ll_fromAddingLastSetSection: // нажатие на секцию с продолжительностью отдыха последнего подхода
                if (mainApplication.lastSetTimer == null) {
                    Toast.makeText(this, R.string.aps_toa_timerHint,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, TimerActivity.class);
                    intent.putExtra("signal_time", mainApplication.lastSetTimer.addedTime);
                    // alarm_time is added only while the after-set countdown is the active one, so
                    // the timer screen does not get the other countdown's time.
                    if (activeTimerType == 1) { // если сигнал еще работает
                        intent.putExtra("alarm_time", TimerService.getAlarmTime());
                    }
                    // Reads trainingTimer.id while only lastSetTimer was checked above, so it
                    // requires a training timer whenever a last-set timer exists.
                    intent.putExtra("training_id", mainApplication.trainingTimer.id);
                    intent.putExtra("active_exercise_id", mainApplication.lastSetTimer.exerciseId);
                    startActivity(intent);
                }
                break;
            case R.id.nd_ll_fromFinLastExerciseSection: // нажатие на секцию с продолжительностью отдыха последнего упражнения
                if (mainApplication.lastExerciseTimer == null) {
                    Toast.makeText(this, R.string.wos_toast_fromFinLastWorkoutTimerHint,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, TimerActivity.class);
                    intent.putExtra("signal_time", mainApplication.lastExerciseTimer.finishTime);
                    if (activeTimerType == 2) { // если сигнал еще работает
                        intent.putExtra("alarm_time", TimerService.getAlarmTime());
                    }
                    intent.putExtra("training_id", mainApplication.trainingTimer.id);
                    // Same pattern for the last finished exercise, passing its finish time, its
                    // id, and alarm_time only when the after-exercise countdown is active.
                    intent.putExtra("finished_exercise_id", mainApplication.lastExerciseTimer.id);
                    startActivity(intent);
                }
                break;
            case R.id.nd_ib_startCountdownAfterSet: // старт обратного отсчета после подхода
                // Each start or stop button switches the TimerService alarm and then redraws at
                // once instead of waiting up to a second for the next tick; both start buttons and
                // both stop buttons make the same call.
                TimerService.turnAlarmOn();
                updateTimers();
                break;
            case R.id.nd_ib_stopCountdownAfterSet: // остановка обратного отсчета после подхода
                TimerService.turnAlarmOff();
                updateTimers();
                break;
            case R.id.nd_ib_startContdownAfterExercise: // старт обратного отсчета после упражнения
                TimerService.turnAlarmOn();
                updateTimers();
                break;
            case R.id.nd_ib_stopContdownAfterExercise: // остановка обратного отсчета после упражнения
                TimerService.turnAlarmOff();
                updateTimers();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language and theme are applied before super.onCreate and setContentView so that the
        // window and the inflated layout use them; setTheme has to come before the content view.
        mainApplication = (MainApplication) getApplication();
        resources = getResources();
        applyLanguage(); // применяем язык (из настроек)
        applyTheme(); // применяем тему (из настроек)

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Portrait is forced unless allowAutoOrientation is true; the default is false, so
        // portrait is forced when the setting is absent.
        if (!Utils.getBooleanPref(this, sp, "allowAutoOrientation",
                false)) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Utils.getBooleanPref(this, sp, "dontDisableScreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // dontBlockScreen defaults to true, so the dismiss-keyguard flag is added unless the user
        // turned it off, while keep-screen-on is added only on opt-in.
        if (Utils.getBooleanPref(this, sp, "dontBlockScreen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        // Makes the hardware volume keys on this screen control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        super.onCreate(savedInstanceState);

        // Snapshot of AppConfig's change times; onResume compares the live values with these to
        // detect settings changed while this instance existed.
        languageChangeTime = AppConfig.languageChangeTime;
        themeChangeTime = AppConfig.themeChangeTime;
        paletteChangeTime = AppConfig.paletteChangeTime;
        autoOrientationChangeTime = AppConfig.autoOrientationChangeTime;
        dontDisableScreenChangeTime = AppConfig.dontDisableScreenChangeTime;
        dontBlockScreenChangeTime = AppConfig.dontBlockScreenChangeTime;

        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Below API 21 the toolbar's AppBarLayout layout params get a(0) before the toolbar is
        // installed with a(toolbar).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppBarLayout.a_2 params =
                    (AppBarLayout.a_2) toolbar.getLayoutParams();
            params.a(0);
        }
        a(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new android.support.v7.app.b(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                // Starts the Intent chosen in a(MenuItem) at most once, then re-applies
                // checkedNavItemId so the highlighted entry again matches the screen this activity
                // shows.
                if (pendingNavIntent != null) {
                    startActivity(pendingNavIntent);
                    pendingNavIntent = null;
                }

                setCheckedNavItem(checkedNavItemId);
            }
        };
        drawerLayout.a(drawerToggle);
        drawerToggle.a();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header text is app name plus version, with DEBUG added for the debug build type; other
        // builds end in a trailing space.
        String appName = AppConfig.appName + " " + AppConfig.versionName + " "
                + (BuildConfig.BUILD_TYPE.equals("debug") ? "DEBUG" : "");
        ((TextView) navigationView.c(0).findViewById(R.id.nhm_tv_appName))
                .setText(appName);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.a(new aw.f() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void b(int position) {
                // On a page change the adapter's fragment for that position becomes current, which
                // recomputes the FAB, and the app bar is expanded again.
                MainActivity.this.setCurrentFragment(pagerAdapter.getFragment(position));
                appBarLayout.setExpanded(true);
            }

            @Override
            public void a(int state) {
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        appBarLayout.a(new AppBarLayout.b() {
            @Override
            public void a(AppBarLayout appBarLayout, int offset) {
                // Acts only when the offset really changed and a current fragment exists;
                // fragments with no positive FAB icon id are left alone.
                if (appBarOffset != offset) {
                    appBarOffset = offset;
                    if (currentFragment == null) {
                        return;
                    }
                    // узнаем, нужно ли показывать fab
                    int fabResId = -1;
                    if (currentFragment instanceof FabFragment) {
                        fabResId = ((FabFragment) currentFragment).getFabIconResId();
                    } else
                    if (currentFragment instanceof ToolbarFragment) {
                        fabResId = ((ToolbarFragment) currentFragment).getFabIconResId();
                    }
                    if (fabResId <= 0) {
                        return;
                    }

                    // Fully collapsed (absolute offset at least the total scroll range) calls b on
                    // the FAB, and fully expanded (offset 0) calls a; offsets in between change
                    // nothing. Example: with a range of 168, -168 triggers b, -80 does nothing,
                    // and 0 triggers a.
                    if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) { // если appBarLayout свернут
                        fab.b();
                    } else if (offset == 0) { // если appBarLayout развернут
                        fab.a();
                    }
                }
            }
        });

        rootView = findViewById(R.id.rootCoordinatorLayout);

        timersSection = findViewById(R.id.nd_cv_timersSection);
        rootLayout = findViewById(R.id.ll_root);

        addingLastSetChronometer = (Chronometer) findViewById(R.id.nd_ch_fromAddingLastSet);
        startTrainingChronometer = (Chronometer) findViewById(R.id.nd_ch_fromStartTraining);
        finLastExerciseChronometer = (Chronometer) findViewById(R.id.nd_ch_fromFinLastExercise);
        leftTimeAfterSetText = (TextView) findViewById(R.id.nd_tv_leftTimeAfterSet);
        leftTimeAfterExerciseText = (TextView) findViewById(R.id.nd_tv_leftTimeAfterExercise);
        startCountdownAfterSetButton = (ImageButton) findViewById(R.id.nd_ib_startCountdownAfterSet);
        startCountdownAfterExerciseButton = (ImageButton) findViewById(R.id.nd_ib_startContdownAfterExercise);
        stopCountdownAfterSetButton = (ImageButton) findViewById(R.id.nd_ib_stopCountdownAfterSet);
        stopCountdownAfterExerciseButton = (ImageButton) findViewById(R.id.nd_ib_stopContdownAfterExercise);

        newsSection = findViewById(R.id.nd_cv_newsSection);
        newsTitleText = (TextView) findViewById(R.id.nd_tv_newsTitle);
        newsDescriptionText = (TextView) findViewById(R.id.nd_tv_newsDescription);
        ImageButton closeNewsButton = (ImageButton) findViewById(R.id.nd_ib_closeNews);
        chooseButton = (Button) findViewById(R.id.nd_btn_choose);

        // All these views share this activity's onClick, which routes by view id.
        findViewById(R.id.nd_cv_newsSection).setOnClickListener(this);
        findViewById(R.id.nd_ll_fromFinLastExerciseSection).setOnClickListener(this);
        findViewById(R.id.nd_ll_fromAddingLastSetSection).setOnClickListener(this);
        startTrainingChronometer.setOnClickListener(this);
        startCountdownAfterSetButton.setOnClickListener(this);
        startCountdownAfterExerciseButton.setOnClickListener(this);
        stopCountdownAfterSetButton.setOnClickListener(this);
        stopCountdownAfterExerciseButton.setOnClickListener(this);
        closeNewsButton.setOnClickListener(this);

        // Start state: choose button, FAB and all countdown buttons hidden, until
        // setCurrentFragment and updateTimers show what applies.
        chooseButton.setVisibility(View.GONE);

        //hide start timers
        fab.setVisibility(View.GONE);
        startCountdownAfterSetButton.setVisibility(View.GONE);
        startCountdownAfterExerciseButton.setVisibility(View.GONE);

        //hide stop timers
        stopCountdownAfterSetButton.setVisibility(View.GONE);
        stopCountdownAfterExerciseButton.setVisibility(View.GONE);

        // Captured before any alert colour can be applied, so updateAlarmIcon(false) has the
        // layout's original background to restore.
        defaultBackground = rootLayout.getBackground();
        // First draw happens before handler exists; updateTimers does not use it, and the
        // repeating refresh begins in onResume.
        updateTimers();

        timerRunnable = new Runnable() {
            @Override
            public void run() {
                updateTimers();
                handler.postDelayed(this, 1000); // run it again in 1 second
            }
        };
        handler = new Handler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the one-second refresh while the activity is not in the foreground; onResume posts
        // it again.
        handler.removeCallbacks(timerRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posted with no delay, so the panel is refreshed at once on return and then every second
        // by timerRunnable reposting itself.
        handler.post(timerRunnable);

        // если язык после старта приложения был изменен -> перезапуск активити (и применение выбранного языка)
        boolean needRestart = false;
        // A newer AppConfig time means the setting changed after this instance took its snapshot.
        // Example: snapshot 1000 and current 2000 mark a restart. The fields are not updated here
        // because the restarted instance takes a fresh snapshot in onCreate.
        if (AppConfig.languageChangeTime > languageChangeTime) {
            applyLanguage();
            needRestart = true;
        }
        // если тема была изменена -> перезапуск активити (и применение выбранной темы)
        if (AppConfig.themeChangeTime > themeChangeTime) {
            applyTheme();
            needRestart = true;
        }
        // если палитра тем была изменена -> перезапуск активити (и применение выбранной темы)
        if (AppConfig.paletteChangeTime > paletteChangeTime) {
            applyTheme();
            needRestart = true;
        }
        if (needRestart) {
            // Restarts by finishing and starting the same Intent, so onCreate of the new instance
            // applies language and theme before inflating; the rest of this method still runs on
            // the finishing instance.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
        // если была изменена настройка ориентации после старта приложения -> применение выбранной настройки
        if (AppConfig.autoOrientationChangeTime > autoOrientationChangeTime) {
            // The orientation setting is re-read only when it changed after this instance started,
            // and portrait is forced only when it is now false.
            if (!Utils.getBooleanPref(this,
                    PreferenceManager.getDefaultSharedPreferences(this),
                    "allowAutoOrientation", false)) {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Keep-screen-on and dismiss-keyguard are re-read only after a change newer than the
        // snapshot, with the same defaults as in onCreate, and a flag is added only when its
        // setting is on.
        if (AppConfig.dontDisableScreenChangeTime > dontDisableScreenChangeTime) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            if (Utils.getBooleanPref(this, sp, "dontDisableScreen", false)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        if (AppConfig.dontBlockScreenChangeTime > dontBlockScreenChangeTime) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            if (Utils.getBooleanPref(this, sp, "dontBlockScreen", true)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }

        // обработаем уведомление о наличии новой версии приложения
        if (versionItem != null) {
            newsSection.setVisibility(View.VISIBLE);
            newsTitleText.setText(String.format(getString(R.string.lm_newVersionIsAvailable), versionItem.versionName));
            newsDescriptionText.setText(Utils.formatText(versionItem.description));
        } else if (newsItem != null) {
            newsSection.setVisibility(View.VISIBLE);
            newsDescriptionText.setText(Utils.formatText(newsItem.description));
            if (newsItem.title == null) {
                newsTitleText.setVisibility(View.GONE);
            } else {
                newsTitleText.setText(Utils.formatText(newsItem.title));
            }
        } else {
            // With neither item set the card is hidden, which is how a dismissed item disappears
            // on return.
            newsSection.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by both VK flows: either overload goes to a VkAuthFragment in secondaryFragment
     * first, and only when there is none to a VkShareFragment in currentFragment, with a flag
     * saying which overload ran.
     */
    private final com.vk.sdk.d<com.vk.sdk.b_2> vkAuthCallback = new com.vk.sdk.d<com.vk.sdk.b_2>() {
        @Override
        public void a(com.vk.sdk.b_2 result) {
            // The overload taking b_2 reports true to a share fragment; an auth fragment is told
            // only that the flow finished.
            if (secondaryFragment instanceof VkAuthFragment) {
                ((VkAuthFragment) secondaryFragment).onVkAuthFinished();
            } else if (currentFragment instanceof VkShareFragment) {
                ((VkShareFragment) currentFragment).onVkAuthResult(true);
            }
        }

        @Override
        public void a(c_2 error) {
            // The overload taking c_2 mirrors the one above but reports false to a share fragment;
            // an auth fragment gets the same onVkAuthFinished call in both cases.
            if (secondaryFragment instanceof VkAuthFragment) {
                ((VkAuthFragment) secondaryFragment).onVkAuthFinished();
            } else if (currentFragment instanceof VkShareFragment) {
                ((VkShareFragment) currentFragment).onVkAuthResult(false);
            }
        }
    };
}
