/*
 * Main journal screen. With no "mode" extra it shows three swipeable tabs (programs, workouts,
 * measurements) kept in step with the drawer. With mode 1 or 3 it shows a single picker fragment
 * for choosing a program or a workout. It loads an optional training and training exercise from
 * intent ids, passes them to the workouts tab, and may stop the timer service. It then checks
 * storage permissions, shows first-launch or update notices, starts background startup work and
 * may warn about skipped backups.
 */
package com.torlaria.gymup.controller;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.AppConfig;
import com.torlaria.gymup.common.Prefs;
import com.torlaria.gymup.controller.body.MeasurementsFragment;
import com.torlaria.gymup.controller.train.ProgramsFragment;
import com.torlaria.gymup.controller.train.TimerService;
import com.torlaria.gymup.controller.train.TrainingsFragment;
import com.torlaria.gymup.model.train.Training;
import com.torlaria.gymup.model.train.TrainingExercise;

/**
 * Активность для отображения вкладок "дневники".
 */
public class DiariesActivity extends BaseActivity
{
    private final static String TAG = "gymup-" + DiariesActivity.class.getSimpleName();
    /**
     * Launch mode from the intent. -1 selects the tabbed journal view, while 1 and 3 select
     * single-fragment pickers. The value also decides how drawer items and the back button behave.
     */
    private int mode;
    /**
     * Tab index used when no "default_tab" extra is given; 1 is the workouts tab in the title
     * order built in onCreate.
     */
    private final int initialTab = 1; // вкладка по умолчанию
    /**
     * Loaded from the "training_id" extra and handed to the workouts tab by the adapter. It stays
     * null when the id is absent or loading fails.
     */
    private Training training;
    private TrainingExercise trainingExercise;

    /**
     * Static, so once the "later" button sets it, the warning is skipped for every later creation
     * of this activity in the same process.
     */
    public static boolean backupWarningShown = false;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. 0 means no press is
     * pending.
     */
    private long lastBackPressTime = 0;

//=========================================== Activity Lifecycle ==========================


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String toolbar_subtitle = null;

        long trainingId = getIntent().getLongExtra("training_id", -1);
        long trainingExerciseId = getIntent().getLongExtra("training_exercise_id", -1);
        mode = getIntent().getIntExtra("mode", -1);
        int defaultTab = getIntent().getIntExtra("default_tab", initialTab);

        training = null;
        // A loaded training with status 1 stops the timer service. Any exception while loading is
        // logged, also stops the service, and leaves training null, so the tab receives -1.
        if (trainingId != -1) {
            try {
                training = new Training(this, app.database, trainingId);
                if (training.getStatus() == 1) {
                    stopService(new Intent(this, TimerService.class));
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
                stopService(new Intent(this, TimerService.class));
            }
        }

        trainingExercise = null;
        // The exercise id gets the same handling as the training above: status 1 stops the timer
        // service, and a failed load stops it and leaves the field null.
        if (trainingExerciseId != -1) {
            try {
                trainingExercise = new TrainingExercise(this, app.database, trainingExerciseId);
                if (trainingExercise.getStatus() == 1) {
                    stopService(new Intent(this, TimerService.class));
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() == null ? "error" : e.getMessage());
                stopService(new Intent(this, TimerService.class));
            }
        }

        if (mode == -1) { //режим обычного просмотра журнала
            setLayoutType(1);
            // Tab order (programs, workouts, measurements) must match the positions in
            // DiariesPagerAdapter.getItem and in selectNavItem.
            pagerAdapter = new DiariesPagerAdapter(e(),
                    new String[] {
                            getString(R.string.programs),
                            getString(R.string.workouts),
                            getString(R.string.measurements)
                    });
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(defaultTab);
            // Checks the drawer item for the starting tab directly; later page changes update it
            // through the listener below.
            selectNavItem(defaultTab);

            viewPager.a(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void a(int position) {
                }

                // Forwards the page index it receives to selectNavItem, which keeps the drawer
                // checkmark on the visible tab.
                @Override
                public void b(int position) {
                    selectNavItem(position);
                }
            });
            // Deferred with post, so the current page's fragment is fetched on a later main-thread
            // pass, after onCreate returns.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    setCurrentFragment(pagerAdapter.getFragment(viewPager.getCurrentItem()));
                }
            });

        } else {
            Fragment fragment=null;
            setLayoutType(3);
            if (savedInstanceState != null) { //Activity is re-initializing to previously fragment
                fragment = e().a(fragmentContainer.getId());
            }
            // When nothing was restored, only modes 1 and 3 create a fragment. For example, mode 3
            // builds a workouts list with arguments -1, -1, 1 and sets the subtitle for choosing a
            // workout. Any other mode leaves fragment null.
            if (fragment == null) {
                switch (mode) {
                    case 1:
                        toolbar_subtitle = getString(R.string.hbs_ab_chooseProgramTitle);
                        fragment = ProgramsFragment.newInstance(1);
                        break;
                    case 3:
                        toolbar_subtitle = getString(R.string.chooseTraining);
                        fragment = TrainingsFragment.newInstance(-1, -1, 1);
                        break;
                }
                // Added only when a fragment was made, so an unknown mode adds nothing to the
                // container.
                if (fragment != null) {
                    FragmentTransaction transaction = e().a();
                    transaction.b(fragmentContainer.getId(), fragment);
                    transaction.b();
                }
            }
            setCurrentFragment(fragment);
        }

        // Before Android 6.0, storage permissions are granted at install, so config init and the
        // launch notices run at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AppConfig.init();
            checkFirstLaunchOrUpdate();
        } else {
            int permResult1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int permResult2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean isAllPermissionsGranted = permResult1 == PackageManager.PERMISSION_GRANTED &&
                    permResult2 == PackageManager.PERMISSION_GRANTED;
            // Init needs only the write permission. For example, write granted and read denied
            // runs init here and still requests both permissions below.
            if (permResult2 == PackageManager.PERMISSION_GRANTED) {
                AppConfig.init();
                checkFirstLaunchOrUpdate();
            }
            if (!isAllPermissionsGranted) {
                // Request code 1 is the one onRequestPermissionsResult checks. The array order
                // puts the write result at index 1.
                ActivityCompat.requestPermissions(this,
                        new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        1);
            }
        }

        // Runs the startup task and then the check off the main thread, on a thread that is
        // neither kept nor joined.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseActivity.runStartupTask(app);
                BaseActivity.runStartupCheck(app);
            }
        }).start();

        // warning about tracked skipped backups
        if (!backupWarningShown) {
            // For example, a stored count of 6 shows the dialog, while 5 or any negative value
            // does not.
            int skippedBackupsAmount = getSkippedBackupsAmount();
            if (skippedBackupsAmount > 5) {
                showBackupWarning();
            }
        }

        // Navigation mode 1 is used for the tab view and 3 for pickers. The subtitle stays null in
        // the tab view.
        setNavigationMode(mode == -1 ? 1: 3);
        setTitles(getString(R.string.journals), toolbar_subtitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the activity cancels any pending first press, so the next back press shows
        // the hint again instead of exiting.
        lastBackPressTime = 0; // сбрасываем отсчёт повторного нажатия back
    }

//=========================================== Navigation ==============================

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Drawer items switch tabs only in the tab view; in picker modes, and for other items, the
        // base class handles them. For example, the measurements item moves the pager to page 2.
        if (mode == -1) {
            switch (item.getItemId()) {

                case R.id.nav_diares_programs:
                    viewPager.setCurrentItem(0);
                    drawerLayout.f(Gravity.START);
                    return true;

                case R.id.nav_diares_trainings:
                    viewPager.setCurrentItem(1);
                    drawerLayout.f(Gravity.START);
                    return true;

                case R.id.nav_diares_fixdays:
                    viewPager.setCurrentItem(2);
                    drawerLayout.f(Gravity.START);
                    return true;

                default:
                    break;
            }
        }

        return super.onNavigationItemSelected(item);
    }

    /**
     * В режиме просмотра журнала при закрытом меню навигации выход требует повторного нажатия back.
     */
    @Override
    public void onBackPressed() {
        // Applies only in the tab view and when the drawer check with Gravity.START is false;
        // otherwise the base behaviour runs.
        if (mode == -1 && !drawerLayout.g(Gravity.START)) {
            // For example, a press 1500 ms after the previous one exits, while a press 2500 ms
            // after it stores a new timestamp and shows the hint. Exiting first clears the app's
            // current training, which resets and stops the timer service.
            if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                app.clearCurrentTraining();
                finish();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                Snackbar.make(rootView, R.string.pressAgainForExit, Snackbar.LENGTH_SHORT).c();
            }
        } else {
            super.onBackPressed();
        }
    }

//=========================================== Other ==============================

    /**
     * Возвращает количество последовательно пропущенных бэкапов.
     */
    private int getSkippedBackupsAmount() {
        return Prefs.getIntPref(this, app.preferences, "skippedBackupsAmount", 0);
    }

    /**
     * Показывает диалог о том, что нужно бы сделать резервное копирование и о том, как это сделать.
     */
    private void showBackupWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.a(false);
        builder.a(R.string.backup_warning_title);
        builder.b(R.string.backup_warning_msg);
        // The "later" button only sets the static flag, so the warning can return in a new process
        // if the stored count is still above 5.
        builder.a(R.string.backup_later_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                backupWarningShown = true;
            }
        });
        builder.b(R.string.backup_dontRemind_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Stores "-10" under the same key getSkippedBackupsAmount reads. Read as a number,
                // it is well below the threshold of 5 checked in onCreate.
                SharedPreferences.Editor editor = app.preferences.edit();
                editor.putString("skippedBackupsAmount", "-10");
                editor.apply();
            }
        });
        builder.c();
    }

    /**
     * Maps a tab index to its drawer item in the same order as the adapter. Indexes outside 0 to 2
     * change nothing.
     */
    private void selectNavItem(int index) {
        switch (index) {
            case 0:
                checkNavItem(R.id.nav_diares_programs);
                break;
            case 1:
                checkNavItem(R.id.nav_diares_trainings);
                break;
            case 2:
                checkNavItem(R.id.nav_diares_fixdays);
                break;
        }
    }

    /**
     * Показывает диалог "о новой версии".
     */
    private void showWhatsNewDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title is a format string filled with the installed version name from AppConfig.
        builder.a(String.format(getString(R.string.app_whatsNew_title), AppConfig.versionName));
        builder.b(R.string.lm_newFeatures);
        builder.a(false);
        builder.c(R.string.close, null);
        builder.c();
    }

    /**
     * Координирует показ всяких оповещений по первому запуску приложения или после установки обновления.
     */
    private void checkFirstLaunchOrUpdate() {
        // On a first launch it clears the flag, stores the version code and shows a toast.
        // Otherwise, for example, a stored code of 41 with an installed code of 42 saves 42 and
        // shows the new-version dialog, while equal codes show nothing. Clearing the flag stops a
        // later call in the same process, such as after the permission result, from repeating the
        // toast.
        if (AppConfig.isFirstLaunch) {
            AppConfig.isFirstLaunch = false;
            saveCurrentVersionCode();
            Toast.makeText(this, R.string.firstLaunchMsg, Toast.LENGTH_LONG).show();
        } else {
            int savedCurrVersionCode = Prefs.getIntPref(this, app.preferences, "currVersionCode", 0);
            if (savedCurrVersionCode < AppConfig.versionCode) {
                saveCurrentVersionCode();
                showWhatsNewDialog();
            }
        }
    }

    /**
     * Получает результат запроса разрешений на доступ к хранилищу.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int grantResults[])
    {
        // Only the request made in onCreate is handled, and only when both results are present. An
        // empty result array, which Android sends for an interrupted request, is skipped.
        if (requestCode == 1 && grantResults.length == 2) {

            // Index 1 is the write result, matching the request order. As in onCreate, write alone
            // is enough to run init.
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                AppConfig.init();
                checkFirstLaunchOrUpdate();
            }
            if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                showPermissionsDeniedDialog();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Предлагает открыть настройки приложения, чтобы выдать разрешения.
     */
    private void showPermissionsDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.a( R.string.notEnoughPermissions );
        builder.b( R.string.lm_notEnoughPermissions );
        builder.a( R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system app-details page for this package, where the user can grant the
                // permissions by hand.
                Intent i = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + AppConfig.packageName));
                startActivity(i);
            }
        });
        builder.b( R.string.cancel, null );
        builder.c();
    }

    /**
     * Выполняет запись кода текущей версии в настройки приложения.
     */
    private void saveCurrentVersionCode() {
        SharedPreferences.Editor editor = app.preferences.edit();
        editor.putString("currVersionCode",String.valueOf(AppConfig.versionCode));
        editor.apply();
    }

//======================================== Helper classes =====================================

        /**
         * Адаптер для отображения вкладок дневников.
         */
        public class DiariesPagerAdapter extends BasePagerAdapter
        {
            public DiariesPagerAdapter(FragmentManager fm, String[] titles)
            {
                super(fm, titles);
            }

            @Override
            public Fragment getItem(int position) {
                BaseFragment fragment = null;

                // Position 1 gets the loaded training and exercise ids, or -1 for each one that is
                // missing; for example, with only training 7 loaded it gets 7, -1, -1. Positions
                // outside 0 to 2 yield null.
                switch (position) {
                    case 0: // program
                        fragment = ProgramsFragment.newInstance(-1);
                        break;

                    case 1: // Тренировки
                        fragment = TrainingsFragment.newInstance(
                                training == null ? -1 : training.id,
                                trainingExercise == null ? -1 : trainingExercise.id,
                                -1
                        );
                        break;

                    case 2: // Замеры
                        fragment = new MeasurementsFragment();
                        break;
                }
                return fragment;
            }
        }
}
