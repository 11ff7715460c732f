/*
 * Base activity that builds the shared screen frame for its subclasses: toolbar, navigation
 * drawer, a tab bar with view pager or a plain frame layout, a FAB, a bottom action button, and
 * stock dialogs and snackbars. onCreate applies the theme and records the app language before
 * inflating activity_main, and onResume recreates the activity when either has changed since then.
 * Drawer choices are only stored in fields by onNavigationItemSelected and are started later, in
 * the toggle's onDrawerClosed. Fragments report themselves through manageActivityByFragment, which
 * sets the FAB and the fragment that FAB clicks are sent to. The auto-action snackbar counts down
 * with a handler that reposts itself every second until it runs the action or cancelAutoForward
 * stops it.
 */
package com.torlaria.gymup.presentation.base.activity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.TaskStackBuilder;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.IntentUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.LocaleManager;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.gdrive_gfit.GoogleApiManager;
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity;
import com.torlaria.gymup.presentation.ThemeManager;
import com.torlaria.gymup.appcore.ui.dialog.Enter1ValueBottomFragment;
import com.torlaria.gymup.feature.training.presentation.wexercise.results.CustomPagerAdapter;
import com.torlaria.gymup.presentation.base.fragment.MyFragmentInterface;
import com.torlaria.gymup.presentation.handbooks.HandbookActivity;
import com.torlaria.gymup.feature.purchase.presentation.PurchaseActivity;
import com.torlaria.gymup.presentation.more.PreferencesActivity;
import com.torlaria.gymup.presentation.notebooks.NotebookActivity;
import com.torlaria.gymup.presentation.notebooks.training.ActiveWorkoutManager;
import com.torlaria.gymup.presentation.tools.calcs.CalcsActivity;
import com.torlaria.gymup.presentation.tools.timers.TimersActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.TimeUnit;

/**
 * Base android-activity with ActionBar, NavigationDrawer, FAB.
 */
public abstract class My2Activity extends My1Activity implements
    NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Arguments for setVisibilityMode: the two tab modes show tabLayout and viewPager with fixed
     * or scrollable tabs, the frame mode shows only frameLayout, and any other value leaves all
     * three hidden.
     */
    public static final int VISIBILITY_MODE_VIEWPAGER_WITH_TABS = 1;
    public static final int VISIBILITY_MODE_VIEWPAGER_WITH_TABS_SCROLLABLE = 2;
    public static final int VISIBILITY_MODE_FRAMELAYOUT = 3;
    /**
     * Arguments for setHomeButtonMode: the drawer burger or a back arrow that calls onBackPressed.
     */
    public static final int HOME_BUTTON_MODE_NAVIGATION = 1;
    public static final int HOME_BUTTON_MODE_BACK = 2;

    /**
     * onActivityResult sends results with these request codes to GoogleApiManager's Drive or Fit
     * handler.
     */
    public final int REQUEST_CODE_SIGN_IN_DRIVE = 121;
    public final int REQUEST_CODE_SIGN_IN_FIT = 122;

    /**
     * Drawer toggle whose overridden callbacks also switch the translucent status bar and start
     * the navigation stored while the drawer was open.
     */
    public ActionBarDrawerToggle toggle;
    public DrawerLayout drawerLayout;
    /**
     * Read in onPageSelected with no null check, so it must be set before the view pager can
     * change pages.
     */
    public CustomPagerAdapter mCustomPagerAdapter;
    /**
     * Set back to null on every manageActivityByFragment call.
     */
    public Fragment currentDialogFragment;
    /**
     * Colors read from the current theme in updateTheme. Each one falls back to white when the
     * theme doesn't resolve its attribute.
     */
    public int color_textColorPrimary;
    public int color_textColorSecondary;
    public int color_textColorPrimaryInverse;
    public int color_primaryColor;
    public int color_windowBackground;
    /**
     * Hidden in onCreate and made visible by showBottomActionsButton.
     */
    protected ViewGroup vgBottomActionsSection; // layout of bottom actions button
    protected MaterialButton btnChoose;

    protected FrameLayout flBanner;
    public MaterialToolbar toolbar;
    public BottomNavigationView mBnvNavigation;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public FrameLayout frameLayout;
    public FloatingActionButton fab;
    public AppBarLayout appBarLayout;
    public View clRoot;
    /**
     * Fragment last passed to manageActivityByFragment. FAB clicks go to it, and changing pages
     * ends its action mode.
     */
    private Fragment currentFragment;
    private NavigationView navigationView;
    /**
     * Nav item marked as this screen. -1 means none, in which case the nav_none item is checked.
     * Picking this same item again in the drawer does nothing.
     */
    private int checkedMenuItemId = -1;
    /**
     * Pending drawer navigation, filled in onNavigationItemSelected and used in onDrawerClosed in
     * this order: stack builder, single intent, home intent.
     */
    private Intent mIntentNavDrawer;
    private Intent mHomeIntentNavDrawer;
    private TaskStackBuilder mStackBuilderNavDrawer;
    /**
     * Theme applied by updateTheme. onResume compares it with ThemeManager to detect a theme
     * change. Stays -1 until the first call.
     */
    private int mActivityThemeId = -1;
    /**
     * App language when the activity was created. onResume recreates the activity once it differs.
     */
    private String mCurrActivityLang = null;
    /**
     * Whether FLAG_TRANSLUCENT_STATUS is set now, so onDrawerSlide changes window flags only on a
     * real transition and not on every slide event.
     */
    private boolean isTranslucentStatusBar = false;
    /**
     * True only when the launching intent carries EXTRA_IS_SELECTION_MODE set to true.
     */
    protected boolean mIsSelectionMode;
    public static final String EXTRA_IS_SELECTION_MODE = "isSelectionMode";
    /**
     * Snackbar of the running countdown, or null. cancelAutoForward clears it along with the
     * handler's pending ticks.
     */
    private Snackbar mAutoForwardSnackbar;
    /**
     * Built when the field is initialised, so it posts to the looper of the thread that constructs
     * the activity.
     */
    private final Handler mAutoForwardHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first so that every later step of this method can use mApp.
        mApp = (GymupApp) getApplication();
        mIsSelectionMode = (getIntent() != null) && getIntent().getBooleanExtra(EXTRA_IS_SELECTION_MODE, false);

        // Language and theme are taken before super.onCreate and setContentView, because setTheme
        // only affects views inflated after it.
        mCurrActivityLang = LocaleManager.getInstance().getAppLang();
        updateTheme();

        super.onCreate(savedInstanceState);
        // The same layout for every subclass. Each view looked up below comes from it, and
        // subclasses fill frameLayout or viewPager.
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        flBanner = findViewById(R.id.fl_banner);
        // Makes the toolbar the support action bar, so that getSupportActionBar in setTitles and
        // setHomeButtonMode returns it.
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.main_openNavigationDrawer_msg,
                R.string.main_closeNavigationDrawer_msg) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The translucent status bar handling is skipped below API 21.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                    return;

                // Any positive offset, meaning the drawer is partly open, turns translucency on
                // once. An offset of 0, meaning fully closed, turns it off once.
                if (slideOffset > 0) {
                    if (isTranslucentStatusBar) return;
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    );
                    isTranslucentStatusBar = true;
                } else {
                    if (!isTranslucentStatusBar) return;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    isTranslucentStatusBar = false;
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Launches wait until the drawer has finished closing. Each pending target is
                // nulled after use so that a later close, for example by Back, does not launch it
                // again.
                if ((mStackBuilderNavDrawer!=null) && (mStackBuilderNavDrawer.getIntentCount() > 0)) {
                    mStackBuilderNavDrawer.startActivities();
                    mStackBuilderNavDrawer = null;
                } else if (mIntentNavDrawer != null) {
                    startActivity(mIntentNavDrawer);
                    mIntentNavDrawer = null;
                } else if (mHomeIntentNavDrawer != null) {
                    startActivity(mHomeIntentNavDrawer);
                    mHomeIntentNavDrawer = null;
                    // finishAffinity finishes this activity and those below it in the task with
                    // the same affinity, so the freshly started MainActivity is left as the root
                    // screen.
                    finishAffinity();
                }
                // re-check nav drawer item (clicking on item needs for that)
                setCheckedMenuItemById(checkedMenuItemId);
            }
        };
        // Registering the toggle as a listener is what makes the overridden callbacks above run.
        // syncState matches the burger icon to the drawer's current state.
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // App info (in nav drawer header)
        String appInfo = String.format("%s %s %s", getString(R.string.app_name),
                getVersionStatus(), "10.73").replace("  ", " ");
        // Header text is app name, version status and a fixed version string. If getVersionStatus
        // returns nothing, the format leaves two adjacent spaces, and replace turns them into one.
        View navHeaderView = navigationView.getHeaderView(0);
        ((TextView) navHeaderView.findViewById(R.id.tv_appName)).setText(appInfo);
        // The upgrade label shows only when the app lacks full access.
        navHeaderView.findViewById(R.id.tv_upgradeToPro).setVisibility(
                mApp.isFullAccess() ? GONE : VISIBLE);
        // Like the drawer items, the purchase intent is only stored here and started in
        // onDrawerClosed. With full access a tap does nothing.
        navHeaderView.findViewById(R.id.ll_appInfoSection).setOnClickListener(v -> {
            if (!mApp.isFullAccess()) {
                mIntentNavDrawer = new Intent(this, PurchaseActivity.class);
                mIntentNavDrawer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                drawerLayout.closeDrawers();
                FbManager.logEvent("startBuyAct_navDrawer");
            }
        });

        fab = findViewById(R.id.fab);
        // Clicks are passed to onFabClicked, which forwards them to the current fragment.
        fab.setOnClickListener(v -> onFabClicked());

        mBnvNavigation = findViewById(R.id.bnv_navigation);
        // Bottom navigation starts hidden. Nothing in this class shows it.
        mBnvNavigation.setVisibility(GONE);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Before the new page is reported, the previous fragment's action mode ends and
                // the app bar expands again, since allowToolbarHiding may have scrolled it away.
                if (currentFragment != null && currentFragment instanceof MyFragmentInterface) {
                    ((MyFragmentInterface) currentFragment).finishActionMode();
                }
                appBarLayout.setExpanded(true);
                Fragment fragment = mCustomPagerAdapter.getFragmentByPosition(i);
                manageActivityByFragment(fragment);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Tabs take their count and titles from the view pager's adapter.
        tabLayout.setupWithViewPager(viewPager);

        frameLayout = findViewById(R.id.frameLayout);
        appBarLayout = findViewById(R.id.appbarlayout);
        clRoot = findViewById(R.id.cl_root);
        vgBottomActionsSection = findViewById(R.id.llBottomActionsSection);
        btnChoose = findViewById(R.id.btn_mainAction);
        // The bottom actions and the FAB start hidden. showBottomActionsButton and
        // manageActivityByFragment make them visible.
        vgBottomActionsSection.setVisibility(GONE);

        fab.hide();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Recreates when the language changed while this activity was in the background. The
        // return keeps the alarm check from being scheduled on an instance that is being replaced.
        if (!mCurrActivityLang.equals(LocaleManager.getInstance().getAppLang())) {
            recreate();
            return;
        }
        // The same check for a theme change.
        if (mActivityThemeId != ThemeManager.getThemeId()) {
            recreate();
            return;
        }

        // The late alarm check runs 500 ms after each resume. After it has handled a delay, it
        // resets diffAlarmTime, so later checks stop at the threshold.
        new Handler().postDelayed(this::checkLateAlarm, 500);
    }

    /**
     * diffAlarmTime is in milliseconds, so only delays of at least 10 s are handled. For example,
     * 9999 returns at once and 25700 goes on.
     */
    private void checkLateAlarm() {
        // Special section for alarm handling
        if (mApp.diffAlarmTime < 10000) return;

        // Each detected delay is logged, with the device manufacturer as the segment, before the
        // throttle applies.
        FbManager.logEventSegment("lateAlarm_lateAlarm_detected", Build.MANUFACTURER);
        FbManager.logEvent("alarm_overdue");
        // Shown at most once per hour. lastAlarmOverdueNotificationTime is updated only when the
        // user is actually notified.
        if (System.currentTimeMillis() - mApp.lastAlarmOverdueNotificationTime < TimeUnit.HOURS.toMillis(1)) {
            // do not show again if shown less than 1 hour
            return;
        }
        mApp.lastAlarmOverdueNotificationTime = System.currentTimeMillis();
        // Truncated to whole seconds: 25700 ms gives 25.
        int diffAlarmSeconds = (int) (mApp.diffAlarmTime / 1000);
        // If alternative wakeup is already on, only a snackbar offers details. Otherwise it is
        // turned on automatically: saved to prefs, applied to ActiveWorkoutManager and announced
        // in a toast.
        if (PrefManager.get().getBoolean("isAlternativeWakeup", false)) {
            FbManager.logEvent("lateAlarm_snackbar_shown");
            showLateAlarmSnackbar(diffAlarmSeconds);
        } else {
            FbManager.logEvent("lateAlarm_altWakeup_autoEnabled");
            PrefManager.get().save("isAlternativeWakeup", true);
            ActiveWorkoutManager.INSTANCE.setAlternativeWakeupUsing(true);
            Toast.makeText(this,
                    getString(R.string.my2_enabledAlternativeWakeup_msg,diffAlarmSeconds),
                    Toast.LENGTH_LONG).show();
        }

        // Reset so that the same delay is not reported again on the next resume.
        mApp.diffAlarmTime = 0;
    }


    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to super, which has already been called.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN_DRIVE:
                GoogleApiManager.get().onDriveActivityResult(resultCode, data); break;
            case REQUEST_CODE_SIGN_IN_FIT:
                GoogleApiManager.get().onFitActivityResult(resultCode, data); break;
        }
    }


    /**
     * Each call replaces the button's listener. Nothing here hides the section again.
     */
    public void showBottomActionsButton(View.OnClickListener listener) {
        vgBottomActionsSection.setVisibility(VISIBLE);
        btnChoose.setOnClickListener(listener);
    }


    /**
     * Updates theme & retrieves stored colors of this theme.
     */
    public void updateTheme() {
        // set theme
        mActivityThemeId = ThemeManager.getThemeId();
        // The theme must be set before obtainStyledAttributes so the colors below resolve against
        // it.
        setTheme(mActivityThemeId);

        // get colors of this theme
        TypedValue colorAttr = new TypedValue();
        TypedArray a = obtainStyledAttributes(colorAttr.data,
                new int[]{
                        android.R.attr.textColorPrimary,
                        android.R.attr.textColorSecondary,
                        android.R.attr.textColorPrimaryInverse,
                        R.attr.colorPrimary,
                        android.R.attr.windowBackground,
                });
        // Indices 0 to 4 follow the order of the attribute array above. Reorder both together.
        color_textColorPrimary = a.getColor(0, Color.WHITE);
        color_textColorSecondary = a.getColor(1, Color.WHITE);
        color_textColorPrimaryInverse = a.getColor(2, Color.WHITE);
        color_primaryColor = a.getColor(3, Color.WHITE);
        color_windowBackground = a.getColor(4, Color.WHITE);
        // Frees the TypedArray, so no read from it may follow.
        a.recycle();
    }


    /**
     * The details action hands the limitation string on to onLimitationDetails.
     */
    public void showAvailableInProSnackbar(final String limitation) {
        Snackbar.make(clRoot, R.string.msg_availableInPRO,
                Snackbar.LENGTH_SHORT)
                .setAction(R.string.action_details, v -> onLimitationDetails(limitation))
                .show();
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog.
     */
    public void showHintDialog(String msg) {
        new MaterialAlertDialogBuilder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.action_ok, null)
                .show();
    }

    /**
     * The details action starts the late alarm chain: the details dialog, then the
     * run-in-background dialog.
     */
    private void showLateAlarmSnackbar(int diffAlarmSeconds) {
        Snackbar.make(clRoot, getString(R.string.my2_lateAlarm_msg, diffAlarmSeconds),
                Snackbar.LENGTH_LONG)
                .setAction(R.string.action_details, v -> {
                    FbManager.logEvent("lateAlarm_snackbar_detailsClicked");
                    showLateAlarmDetailsDialog();
                })
                .show();
    }


    /**
     * Show snackbar with text and one action
     *
     * @param msg      shown text
     * @param action   shown action text
     * @param listener listener of action
     */
    public void showCommonSnackbar(String msg, String action, final SnackbarListener listener) {
        // The listener is called only when the action is clicked, on the UI thread.
        Snackbar.make(clRoot, msg, Snackbar.LENGTH_SHORT)
                .setAction(action, v -> listener.onActionClicked())
                .show();
    }


    /**
     * Allow leads to showRunInBackgroundDialog. Cancel just dismisses. Each step is logged.
     */
    public void showLateAlarmDetailsDialog() {
        FbManager.logEvent("lateAlarm_detailsDlg_shown");
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.my2_lateAlarm_title)
                .setMessage(R.string.my2_lateAlarm2_msg)
                .setIcon(MyLib.getResIdFromAttr(getTheme(), R.attr.ic_warning))
                .setPositiveButton(R.string.action_allow, (dialog, which) -> {
                    FbManager.logEvent("lateAlarm_detailsDlg_allowClicked");
                    showRunInBackgroundDialog();
                })
                .setNeutralButton(R.string.action_cancel, null)
                .show();
    }


    /**
     * Settings opens the system app details screen for this package. Help opens a browser link
     * picked for the device manufacturer, and only if checkIntent accepts the intent.
     */
    public void showRunInBackgroundDialog() {
        FbManager.logEvent("lateAlarm_runInBgDlg_shown");
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.my2_runInBackground_title)
                .setMessage(R.string.my2_runInBackground_msg)
                .setPositiveButton(R.string.my2_runInBackgroundSettings_action,
                        (dialog1, which) -> {
                            FbManager.logEvent("lateAlarm_runInBgDlg_settingsClicked");
                            startActivity(IntentUtils.getAppDetailsIntent(mApp.getPackageName()));
                        })
                .setNeutralButton(R.string.my2_runInBackgroundHelp_action,
                        (dialog1, which) -> {
                            FbManager.logEvent("lateAlarm_runInBgDlg_helpClicked");
                            Intent intent = IntentUtils.getBrowserIntent(MyLib.getDontKillMyAppLink(Build.MANUFACTURER));
                            if (checkIntent(intent)) {
                                startActivity(intent);
                            }
                        })
                .show();
    }

    /**
     * Each overload resolves its text and ends in the String version.
     */
    public void showErrorResultDialog() {
        showErrorResultDialog(getString(R.string.error_operationIsNotDone));
    }

    public void showErrorResultDialog(int msgId) {
        showErrorResultDialog(getString(msgId));
    }

    public void showErrorResultDialog(String msg) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.error_error2)
                .setMessage(msg)
                .setIcon(MyLib.getResIdFromAttr(getTheme(), R.attr.ic_warning))
                .setPositiveButton(R.string.action_ok, null)
                .show();
    }

    /**
     * Reconnect first disconnects Drive, then connects again in the disconnect callback, whatever
     * isSuccess reports.
     */
    public void showErrorGoogleDriveDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.error_error2)
                .setMessage(R.string.main_googleDriveError_msg)
                .setIcon(MyLib.getResIdFromAttr(getTheme(), R.attr.ic_warning))
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.action_reconnect, (dialog, which) ->
                        GoogleApiManager.get().driveDisconnect(
                                isSuccess -> GoogleApiManager.get().driveConnect(this, null)))
                .show();
    }

    /**
     * Each overload resolves its text and ends in the String version.
     */
    public void showSuccessResultDialog() {
        showSuccessResultDialog(getString(R.string.msg_operationIsDone));
    }

    public void showSuccessResultDialog(int msgId) {
        showSuccessResultDialog(getString(msgId));
    }


    public void showSuccessResultDialog(String msg) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_done)
                .setMessage(msg)
                .setPositiveButton(R.string.action_ok, null)
                .show();
    }


    /**
     * Reselecting the item checked for this screen returns false and schedules nothing. Otherwise
     * every call starts a fresh stack builder and clears the single intent.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Handle navigation view item clicks here.
        // activities are started after the drawer is closed
        if (checkedMenuItemId == menuItem.getItemId()) return false;

        mStackBuilderNavDrawer = TaskStackBuilder.create(this);
        mIntentNavDrawer = null;
        int menuItemId = menuItem.getItemId();
        // Notebook items queue MainActivity and then the notebook, each with its parent stack, so
        // Back from the notebook lands on MainActivity. Handbook, tools and more items use one
        // CLEAR_TOP intent, which reuses an instance already in the task. An id not listed here
        // leaves only the empty builder, so nothing starts.
        if (menuItemId == R.id.nav_home) {
            mHomeIntentNavDrawer = new Intent(this, MainActivity.class);
        } else if (menuItemId == R.id.nav_notebooks_workouts) {
            mStackBuilderNavDrawer.addNextIntentWithParentStack(new Intent(mApp, MainActivity.class));
            Intent intent = NotebookActivity.getStartIntent(this, NotebookActivity.NOTEBOOK_ID_WORKOUTS);
            mStackBuilderNavDrawer.addNextIntentWithParentStack(intent);
        } else if (menuItemId == R.id.nav_notebooks_programs) {
            mStackBuilderNavDrawer.addNextIntentWithParentStack(new Intent(mApp, MainActivity.class));
            Intent intent = NotebookActivity.getStartIntent(this, NotebookActivity.NOTEBOOK_ID_PROGRAMS);
            mStackBuilderNavDrawer.addNextIntentWithParentStack(intent);
        } else if (menuItemId == R.id.nav_notebooks_bParams) {
            mStackBuilderNavDrawer.addNextIntentWithParentStack(new Intent(mApp, MainActivity.class));
            Intent intent = NotebookActivity.getStartIntent(this, NotebookActivity.NOTEBOOK_ID_BPARAMS);
            mStackBuilderNavDrawer.addNextIntentWithParentStack(intent);
        } else if (menuItemId == R.id.nav_notebooks_bPhotos) {
            mStackBuilderNavDrawer.addNextIntentWithParentStack(new Intent(mApp, MainActivity.class));
            Intent intent = NotebookActivity.getStartIntent(this, NotebookActivity.NOTEBOOK_ID_BPHOTOS);
            mStackBuilderNavDrawer.addNextIntentWithParentStack(intent);
        } else if (menuItemId == R.id.nav_notebooks_notes) {
            mStackBuilderNavDrawer.addNextIntentWithParentStack(new Intent(mApp, MainActivity.class));
            Intent intent = NotebookActivity.getStartIntent(this, NotebookActivity.NOTEBOOK_ID_NOTES);
            mStackBuilderNavDrawer.addNextIntentWithParentStack(intent);
        } else if (menuItemId == R.id.nav_reference_exercises) {
            mIntentNavDrawer = HandbookActivity.getStartIntent(this, HandbookActivity.HANDBOOK_ID_EXERCISES);
            mIntentNavDrawer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (menuItemId == R.id.nav_reference_programs) {
            mIntentNavDrawer = HandbookActivity.getStartIntent(this, HandbookActivity.HANDBOOK_ID_PROGRAMS);
            mIntentNavDrawer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (menuItemId == R.id.nav_reference_calculators) {
            mIntentNavDrawer = CalcsActivity.getIntent(this);
            mIntentNavDrawer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (menuItemId == R.id.nav_reference_timers) {
            mIntentNavDrawer = TimersActivity.getIntent(this);
            mIntentNavDrawer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (menuItemId == R.id.nav_more) {
            mIntentNavDrawer = new Intent(this, PreferencesActivity.class);
            mIntentNavDrawer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Only the drawer closes here. The stored intent starts in onDrawerClosed.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }


    //--------------------------------------------------------------------------------------------------------------------
    // SERVICE METHODS
    //--------------------------------------------------------------------------------------------------------------------

    /**
     * Sets visibility of child views of current view (frameLayout, viewPager, tabLayout) (for usage in fragment)
     */
    public void setVisibilityMode(int mode) {
        // All three are hidden first, so each mode shows exactly its own views.
        frameLayout.setVisibility(GONE);
        tabLayout.setVisibility(GONE);
        viewPager.setVisibility(GONE);

        switch (mode) {
            case VISIBILITY_MODE_VIEWPAGER_WITH_TABS_SCROLLABLE:
                // Scrollable tabs suit many or long titles. Fixed tabs share the width equally.
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabLayout.setVisibility(VISIBLE);
                viewPager.setVisibility(VISIBLE);
                break;
            case VISIBILITY_MODE_VIEWPAGER_WITH_TABS:
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setVisibility(VISIBLE);
                viewPager.setVisibility(VISIBLE);
                break;
            case VISIBILITY_MODE_FRAMELAYOUT:
                frameLayout.setVisibility(VISIBLE);
                break;
        }
    }


    /**
     * Gets fabs visibility state and sets it to fab on activity.
     */
    public void manageActivityByFragment(Fragment fragment) {
        // The fragment is stored even if it doesn't implement MyFragmentInterface. In that case
        // the FAB keeps its previous state.
        currentFragment = fragment;
        currentDialogFragment = null;

        if (fragment instanceof MyFragmentInterface) {
            int fabImageResource = ((MyFragmentInterface) fragment).getFabImageResource();
            // A positive drawable id means the fragment wants a FAB with that icon. 0 or less
            // hides it.
            if (fabImageResource > 0) {
                fab.setImageResource(fabImageResource);
                fab.hide();
                fab.show();
            } else {
                fab.hide();
            }
        }
    }


    /**
     * Delegates action to current visible fragment
     */
    private void onFabClicked() {
        // Only a fragment still attached to an activity gets the click. Otherwise the user sees an
        // error toast.
        if (currentFragment != null && currentFragment.getActivity() != null) {
            ((MyFragmentInterface) currentFragment).onFabClicked();
        } else {
            Toast.makeText(this, R.string.my2_noValidFragment_error, Toast.LENGTH_SHORT).show();
        }
    }


    //--------------------------------------------------------------------------------------------------------------------
    // ACTIONBAR & NAVIGATION DRAWER METHODS
    //--------------------------------------------------------------------------------------------------------------------

    /**
     * Sets checked item of navigation ui-view by its resId .
     */
    public void setCheckedMenuItemById(int resId) {
        // The id is stored so that onDrawerClosed can check it again after a click has moved the
        // highlight. -1 maps to nav_none.
        checkedMenuItemId = resId;
        if (checkedMenuItemId != -1) {
            navigationView.setCheckedItem(checkedMenuItemId);
        } else {
            navigationView.setCheckedItem(R.id.nav_none);
        }
    }

    /**
     * Sets activity title. Subtitle is kept. If there is no action bar, just returns
     */
    public void setTitles(String title) {
        setTitles(title, null);
    }

    /**
     * Sets activity title and subtitle. If there is no action bar, just returns
     */
    public void setTitles(String title, String subtitle) {
        // Without an action bar both titles are ignored.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setTitle(title);
        // Only a non-null subtitle replaces the current one.
        if (subtitle != null)
            actionBar.setSubtitle(subtitle);
    }


    /**
     * Shows burger (HOME_BUTTON_MODE_NAVIGATION) or "Back" button (HOME_BUTTON_MODE_BACK) on ActionBar.
     */
    public void setHomeButtonMode(int mode) {
        // Other values do nothing. Switching back to burger mode doesn't undo
        // setDisplayHomeAsUpEnabled.
        if (mode == HOME_BUTTON_MODE_NAVIGATION) {
            toggle.setDrawerIndicatorEnabled(true); // show burger
        } else if (mode == HOME_BUTTON_MODE_BACK) {
            toggle.setDrawerIndicatorEnabled(false); // show back arrow
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // With the drawer indicator off, the toggle sends toolbar navigation clicks here. They
            // go through onBackPressed, so an open drawer is closed first.
            toggle.setToolbarNavigationClickListener(view -> onBackPressed());
        }
    }


    /**
     * Does nothing when no view has focus or the input service is unavailable.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (inputManager != null && focusView != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Resets locale, theme & workout(service) and reloads activity
     */
    public void doActionsAfterRestoring() {
        // Resets locale, theme and active workout state first, then restarts MainActivity with
        // CLEAR_TOP and finishes this activity, so the new screens read the restored data.
        LocaleManager.getInstance().checkAll();
        ThemeManager.resetAppTheme();
        ActiveWorkoutManager.INSTANCE.resetEverything();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Устанавливает, что toolbar может быть скрыт (при просмотре списка можно скрыть и чтобы вернуть -
     * свайпнуть вверх)
     */
    public void allowToolbarHiding() {
        // The cast needs the toolbar to sit directly in an AppBarLayout, as activity_main
        // provides. SCROLL hides it along with the content, and ENTER_ALWAYS brings it back on any
        // upward scroll.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
    }

    // ============ Dialog =============

    public void showCommentDialog(
            String comment,
            final CommentListener listener
    ) {
        // A multiline one-value sheet with no other value and the comment hint.
        show1ValueBottomDialog(comment, null,
                getString(R.string.comment_setComment_hint), true, listener);
    }

    public void show1ValueBottomDialog(final String savedValue,
                                       final String otherValue,
                                       final String hint,
                                       final boolean multiline,
                                       final CommentListener listener) {
        // A new sheet for each call. The listener below closes over these arguments, so the sheet
        // can be reopened with them.
        Enter1ValueBottomFragment fragment = Enter1ValueBottomFragment.Companion.newInstance(savedValue, otherValue);
        fragment.setHint(hint);
        fragment.setMultiline(multiline);
        fragment.setListener(new Enter1ValueBottomFragment.BottomSheetListener() {
            @Override
            public void onAddClicked(String value) {
                listener.onAddClicked(value);
            }

            @Override
            public void onCancel(String newValue) {
                // TextUtils.equals treats two nulls as equal, so closing without an edit exits
                // silently. Any change asks for confirmation.
                if (TextUtils.equals(savedValue, newValue)) {
                    return; // we can exit silently if value is same
                }
                showCancel1ValueBottomDialog(savedValue, newValue, hint, multiline, listener);
            }
        });

        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    private void showCancel1ValueBottomDialog(final String savedValue,
                                              final String otherValue,
                                              final String hint,
                                              final boolean multiline,
                                              final CommentListener listener) {
        // Not cancelable, so the user must choose. Yes has no listener: it dismisses and drops the
        // edit. No reopens the sheet with the edited text as otherValue and the original
        // savedValue kept, so a later cancel compares against the original again.
        new MaterialAlertDialogBuilder(this)
                .setCancelable(false)
                .setTitle(R.string.main_cancelChanging_title)
                .setPositiveButton(R.string.action_yes, null)
                .setNegativeButton(R.string.action_no, (dialogInterface, i) -> {
                    show1ValueBottomDialog(savedValue, otherValue, hint, multiline, listener);
                })
                .show();
    }


    /**
     * A running countdown is first cancelled, showing its cancelled text. Example: secondsLeft 5
     * shows 5, ticks every second down through 4, 3, 2, 1, and runs the action at about the fifth
     * tick.
     */
    public void showAutoActionSnackbar(String mainMsg, int secondsLeft, Runnable runnable) {
        cancelAutoForward();

        final long actionTime = System.currentTimeMillis() + secondsLeft * 1000;
        mAutoForwardSnackbar = Snackbar.make(clRoot, getResultSnackbarMsg(mainMsg, actionTime),
                        BaseTransientBottomBar.LENGTH_INDEFINITE)
                .setAction(R.string.action_cancel, v -> cancelAutoForward());
        mAutoForwardSnackbar.show();

        // Each tick refreshes the text and either runs the action or reposts itself.
        mAutoForwardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the snackbar is no longer shown, for example swiped away, the ticks stop
                // and the action never runs.
                if (mAutoForwardSnackbar != null && mAutoForwardSnackbar.isShown()) {
                    mAutoForwardSnackbar.setText(getResultSnackbarMsg(mainMsg, actionTime));
                    if (System.currentTimeMillis() >= actionTime) {
                        // Cancelled without the cancelled text so that the snackbar simply closes
                        // before the action runs.
                        cancelAutoForward(false);
                        runnable.run();
                    } else {
                        mAutoForwardHandler.postDelayed(this, 1000);
                    }
                }
            }
        }, 1000);
    }

    /**
     * For predefined mainMsg & actionTime return msg, that will be shown in Snackbar
     */
    private String getResultSnackbarMsg(String mainMsg, long actionTime) {
        // Remaining seconds are rounded: 4400 ms shows 4 and 4600 ms shows 5.
        return getString(R.string.main_autoForwardSnackbar_msg,
                mainMsg, Math.round((actionTime - System.currentTimeMillis()) / 1000f));
    }

    public void cancelAutoForward() {
        cancelAutoForward(true);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending post on this handler, so the handler
     * must not carry other work.
     */
    private void cancelAutoForward(boolean showCancelledText) {
        // remove all pending autoForward actions
        mAutoForwardHandler.removeCallbacksAndMessages(null); // remove all messages

        // Dismissed and set to null only while the snackbar is shown. After a swipe away, the
        // field keeps the old snackbar.
        if (mAutoForwardSnackbar != null && mAutoForwardSnackbar.isShown()) {
            if (showCancelledText) {
                mAutoForwardSnackbar.setText(R.string.msg_cancelled);
            }
            mAutoForwardSnackbar.dismiss();
            mAutoForwardSnackbar = null;
        }
    }

    /**
     * Appends a blank line after every release note entry, the last one included. An empty array
     * returns "".
     */
    public String getAppReleaseNotes() {
        String notes = "";
        for (String string : getResources().getStringArray(R.array.releaseNotes)) {
            notes += string + "\n\n";
        }
        return notes;
    }


    // ============ INTERFACE =============

    public interface SnackbarListener {
        // called when user clicks on action of snackbar
        void onActionClicked();
    }

    /**
     * Called when user clicks on action "+" in bottom sheet dialog of comment.
     */
    public interface CommentListener {
        /**
         * Receives the value entered in the bottom sheet, passed through from the sheet's own
         * onAddClicked in show1ValueBottomDialog.
         */
        void onAddClicked(String comment);
    }
}
