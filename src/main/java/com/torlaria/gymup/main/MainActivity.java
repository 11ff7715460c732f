/*
 * Shows one of four section fragments in a single frame and switches between them with the bottom
 * navigation bar. Each section fragment is created the first time it is shown and added with its
 * key as tag. After that it is only swapped through showFragment, which tracks the visible one in
 * currentFragment. After recreation, onCreate finds the fragments again by those tags and shows
 * the section whose menu item is selected. onCreate also runs checkVersion, which picks at most
 * one startup dialog, and onBackPressed goes back to notebooks before asking for a second press
 * within two seconds to exit.
 */
package com.torlaria.gymup.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lib.common.view.util.ThemeUtils;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.community.CommunityFragment;
import com.torlaria.gymup.main.handbooks.HandbooksFragment;
import com.torlaria.gymup.main.more.MainSettingsFragment;
import com.torlaria.gymup.main.notebooks.NotebooksFragment;
import com.torlaria.gymup.view.BaseActivity;

/**
 * Главное активити со списком разделов приложения
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "gymup-" + MainActivity.class.getSimpleName();

    /**
     * Ключи фрагментов, соответствующих разделам приложения
     */
    final static String NOTEBOOKS_FRAGMENT_KEY = "1";
    final static String HANDBOOKS_FRAGMENT_KEY = "2";
    final static String COMMUNITY_FRAGMENT_KEY = "3";
    final static String MORE_FRAGMENT_KEY = "4";

    // заглушка на тот случай, если пользователь не хочет делать бэкапы
    public static boolean backupLaterClicked = false;

    /**
     * Every transaction in this activity goes through this manager, and the tags stored in it are
     * how onCreate recovers the section fragments after recreation.
     */
    private final FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Holds the section fragment last passed to showFragment. It is null until the first one is
     * shown, and showFragment skips its transaction while it is null.
     */
    private Fragment currentFragment;
    /**
     * Each section field stays null until its fragment is first shown or found by tag on restore,
     * so a section fragment is created at most once per activity instance.
     */
    private NotebooksFragment notebooksFragment;
    private HandbooksFragment handbooksFragment;
    private CommunityFragment communityFragment;
    private MainSettingsFragment moreFragment;

    /**
     * Kept so that onPause can cancel a "press again" toast that is still showing.
     */
    private Toast exitToast;
    /**
     * True when the launching intent carries is_data_restored. In that case checkVersion shows the
     * data-moved dialog instead of any other startup dialog.
     */
    private boolean isDataRestored;
    /**
     * Starts at 0, so the first back press on notebooks is always far more than 2000 ms after it
     * and only shows the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isDataRestored = getIntent().getBooleanExtra("is_data_restored", false);

        bottomNavigationView.setVisibility(View.VISIBLE);
        setDisplayMode(3);
        if (savedInstanceState != null) {
            // получаем сохраненные фрагменты
            notebooksFragment = (NotebooksFragment) fragmentManager.findFragmentByTag(NOTEBOOKS_FRAGMENT_KEY);
            handbooksFragment = (HandbooksFragment) fragmentManager.findFragmentByTag(HANDBOOKS_FRAGMENT_KEY);
            communityFragment = (CommunityFragment) fragmentManager.findFragmentByTag(COMMUNITY_FRAGMENT_KEY);
            moreFragment = (MainSettingsFragment) fragmentManager.findFragmentByTag(MORE_FRAGMENT_KEY);

            // отображение текущего фрагмента откладываем до следующего прохода очереди сообщений
            new Handler().post(() -> {
                // If the selected id matches none of the four cases, nothing is shown and
                // currentFragment stays null.
                switch (bottomNavigationView.getSelectedItemId()) {
                    case R.id.menu_notebooks:
                        showNotebooksFragment();
                        break;
                    case R.id.menu_handbooks:
                        showHandbooksFragment();
                        break;
                    case R.id.menu_community:
                        showCommunityFragment();
                        break;
                    case R.id.menu_more:
                        showMoreFragment();
                        break;
                }
            });
        } else {
            // по умолчанию отображаем тренировки
            showNotebooksFragment();
        }
        setupDrawer();

        drawerToggle.a(false);
        // Runs on every onCreate, recreation included. The what's-new branch fires once because it
        // stores the new code first, while the backup warning can repeat until backupLaterClicked
        // is set or the counter drops.
        checkVersion();

        // The listener is attached only after the initial fragment is chosen, so the startup show
        // calls above do not pass through it.
        setupNavigation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // если выходим - нужно отменить тост (если он включен)
        if (exitToast != null) {
            // Cancelling the toast and dropping the reference keeps it from staying on screen
            // after the activity pauses.
            exitToast.cancel();
            exitToast = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.e(Gravity.START)) { // если открыто боковое меню
            super.onBackPressed();
        } else {
            // Back from any other section switches the bar to notebooks. setSelectedItemId goes
            // through the listener in setupNavigation, which shows the fragment.
            if (bottomNavigationView.getSelectedItemId() != R.id.menu_notebooks) {
                // при нажатии Back возвращаемся в notebooks
                bottomNavigationView.setSelectedItemId(R.id.menu_notebooks);
            } else {
                // ...либо выходим
                long timeFromLastClick = System.currentTimeMillis() - lastBackPressTime;
                // Example: a second press 1500 ms after the first finishes the activity, while at
                // 2500 ms the toast shows again and the timer restarts from that press.
                if (timeFromLastClick < 2000) {
                    finish();
                } else {
                    lastBackPressTime = System.currentTimeMillis();
                    exitToast = Toast.makeText(MainActivity.this, R.string.pressAgainForExit, Toast.LENGTH_SHORT);
                    exitToast.show();
                }
            }
        }
    }

    private void setupNavigation() {
        // Tapping the tab of the section already visible calls that fragment's onReselected
        // instead of showing it again; any other tab goes to that section's show method.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            appBarLayout.setExpanded(true); // разворачиваем аппбар
            switch (item.getItemId()) {
                case R.id.menu_notebooks:
                    if (currentFragment != null && currentFragment == notebooksFragment) {
                        notebooksFragment.onReselected();
                    } else {
                        showNotebooksFragment();
                    }
                    break;
                case R.id.menu_handbooks:
                    if (currentFragment != null && currentFragment == handbooksFragment) {
                        handbooksFragment.onReselected();
                    } else {
                        showHandbooksFragment();
                    }
                    break;
                case R.id.menu_community:
                    if (currentFragment != null && currentFragment == communityFragment) {
                        communityFragment.onReselected();
                    } else {
                        showCommunityFragment();
                    }
                    break;
                case R.id.menu_more:
                    if (currentFragment != null && currentFragment == moreFragment) {
                        moreFragment.onReselected();
                    } else {
                        showMoreFragment();
                    }
                    break;
                default:
                    // Returning false for an unknown id leaves the bar's selection unchanged.
                    return false;
            }

            return true;
        });
    }

    /**
     * Создается, если его не было. Отображается
     */
    private void showNotebooksFragment() {
        // Skipped when the fragment already exists, including one recovered by tag in onCreate, so
        // a recovered fragment is not added a second time.
        if (notebooksFragment == null) {
            notebooksFragment = new NotebooksFragment();
            FragmentTransaction fTrans = fragmentManager.beginTransaction();
            // The tag passed here is the same key onCreate uses in findFragmentByTag, so the two
            // must stay equal for restore to find the fragment.
            fTrans.a(R.id.frameLayout, notebooksFragment, NOTEBOOKS_FRAGMENT_KEY);
            fTrans.a();
        }
        showFragment(notebooksFragment);
        // The toolbar title follows the section; each show method sets its own.
        setTitle(getString(R.string.main_notebooks_title));
    }

    /**
     * Создается, если его не было. Отображается
     */
    private void showHandbooksFragment() {
        if (handbooksFragment == null) {
            handbooksFragment = new HandbooksFragment();
            FragmentTransaction fTrans = fragmentManager.beginTransaction();
            fTrans.a(R.id.frameLayout, handbooksFragment, HANDBOOKS_FRAGMENT_KEY);
            fTrans.a();
        }
        showFragment(handbooksFragment);
        setTitle(getString(R.string.main_handbooks_title));
    }

    /**
     * Создается, если его не было. Отображается
     */
    private void showCommunityFragment() {
        if (communityFragment == null) {
            communityFragment = new CommunityFragment();
            FragmentTransaction fTrans = fragmentManager.beginTransaction();
            fTrans.a(R.id.frameLayout, communityFragment, COMMUNITY_FRAGMENT_KEY);
            fTrans.a();
        }
        showFragment(communityFragment);
        setTitle(getString(R.string.main_community_title));
    }

    /**
     * Создается, если его не было. Отображается
     */
    private void showMoreFragment() {
        if (moreFragment == null) {
            moreFragment = new MainSettingsFragment();
            FragmentTransaction fTrans = fragmentManager.beginTransaction();
            fTrans.a(R.id.frameLayout, moreFragment, MORE_FRAGMENT_KEY);
            fTrans.a();
        }
        showFragment(moreFragment);
        setTitle(getString(R.string.main_more_title));
    }

    /**
     * Shown by checkVersion only when a stored version code lower than 105 was found, right after
     * the new code is written.
     */
    private void showWhatsNewDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.b(String.format(getString(R.string.app_whatsNew_title), "10.35"));
        builder.b(R.string.main_newFeatures_msg);
        builder.c(R.string.action_ok, null);
        builder.c();
    }

    /**
     * Used by checkVersion when the intent marks restored data. For that launch it replaces both
     * the what's-new and the backup checks, and the stored version code is not updated.
     */
    private void showDataMovedDialog() {
        new AlertDialog.Builder(this)
                .a(false)
                .c(R.string.diaries_dataMoved_title)
                .b(R.string.diaries_dataMoved_msg)
                .c(R.string.action_ok, null)
                .c();
    }

    /**
     * The "later" action sets the static backupLaterClicked for the rest of the process. The
     * "don't remind" action writes -10 to skippedBackupsAmount, so getSkippedBackupsAmount() > 5
     * stays false until that count climbs past 5 again.
     */
    private void showBackupWarningDialog() {
        new AlertDialog.Builder(this)
                .a(false)
                .c(R.string.backup_warning_title)
                .setIcon(ThemeUtils.getDrawableFromAttr(getTheme(), R.attr.ic_warning))
                .b(R.string.backup_warning_msg)
                .c(R.string.backup_later_action, (dialogInterface, i) -> backupLaterClicked = true)
                .a(R.string.backup_dontRemind_action, (dialogInterface, which) -> {
                    // сбрасываем счетчик в отрицательное значение, чтобы предупреждение не появлялось
                    SharedPreferences.Editor prefEditor = app.prefs.edit();
                    // Stored as a string, the same way currVersionCode is written; both are read
                    // back through app.getIntPref.
                    prefEditor.putString("skippedBackupsAmount", "-10");
                    prefEditor.apply();
                })
                .c();
    }

    /**
     * When nothing is current yet, no transaction runs and the fragment just added is left as it
     * is. Later calls pass the previous and the new fragment to one transaction before
     * currentFragment moves on.
     */
    private void showFragment(Fragment newFragment) {
        if (currentFragment != null) {
            FragmentTransaction fTrans = fragmentManager.beginTransaction();
            fTrans.c(currentFragment);
            fTrans.e(newFragment);
            fTrans.a();
        }
        currentFragment = newFragment;
        setContentFragment(newFragment);
    }

    /**
     * Показывает диалог о переносе данных, о новинках версии или предупреждение о бэкапе,
     * вносит в преференции версию
     */
    private void checkVersion() {
        // Only one branch runs per launch: restored data, no stored code, an older code, or the
        // backup check.
        if (isDataRestored) {
            showDataMovedDialog();
        } else {
            int currVersionCode = app.getIntPref("currVersionCode", -1);
            // -1 means no code is stored yet, so 105 is written without showing any dialog.
            if (currVersionCode == -1) {
                SharedPreferences.Editor prefEditor = app.prefs.edit();
                prefEditor.putString("currVersionCode", String.valueOf(105));
                prefEditor.apply();
            } else if (currVersionCode < 105) {
                SharedPreferences.Editor prefEditor = app.prefs.edit();
                prefEditor.putString("currVersionCode", String.valueOf(105));
                prefEditor.apply();
                showWhatsNewDialog();
            } else {
                // бэкап пропущен больше 5 раз
                if (!backupLaterClicked && getSkippedBackupsAmount() > 5) {
                    showBackupWarningDialog();
                }
            }
        }
    }

    private int getSkippedBackupsAmount() {
        // Defaults to 0 when the pref is missing, so the warning needs a stored count above 5.
        return app.getIntPref("skippedBackupsAmount", 0);
    }
}
