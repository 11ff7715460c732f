/*
 * Runs the main screen: a bottom navigation bar switches among four tab fragments, and an options
 * menu holds debug actions. The tab fragments are created on first use, added under the tags "0",
 * "1", "2" and "4", and from then on are only hidden and shown. mActiveFragment tracks the visible
 * one, and after recreation the fragments are found again by tag. onCreate runs checkLaunchState
 * once. onResume runs the backend notice checks only after more than 10 seconds have passed since
 * onCreate. Those checks read the shared BackendInfoManager fields and set them to null once
 * handled, and PrefManager keys record which versions and messages were already dealt with.
 */
package com.torlaria.gymup.presentation

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.f
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.data.legacy.BackendInfoManager
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.data.legacy.FbManager
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.data.legacy.PushManager
import com.torlaria.gymup.data.legacy.RateManager
import com.torlaria.gymup.data.legacy.TooltipManager
import com.torlaria.gymup.data.legacy.monetization.AdManagerAppodeal
import com.torlaria.gymup.data.legacy.monetization.BillingManager
import com.torlaria.gymup.data.legacy.notebooks.training.Workout
import com.torlaria.gymup.presentation.backup.AutoMigrationActivity
import com.torlaria.gymup.presentation.base.activity.My3Activity
import com.torlaria.gymup.presentation.handbooks.HandbooksFragment
import com.torlaria.gymup.presentation.home.HomeFragment
import com.torlaria.gymup.presentation.log.LogActivity
import com.torlaria.gymup.feature.purchase.presentation.PurchaseActivity
import com.torlaria.gymup.presentation.more.MoreFragment
import com.torlaria.gymup.presentation.notebooks.NotebooksFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import timber.log.Timber

class MainActivity : My3Activity() {

    /**
     * Fragment manager used for every tab transaction and for the tag lookups in onCreate.
     */
    private val mFm: FragmentManager = supportFragmentManager
    /**
     * Each tab reference stays null until that tab is first shown or is recovered by its tag in
     * onCreate. The tag used in each showFragment* add must match the tag used in
     * findFragmentByTag.
     */
    private var mFragmentHome: HomeFragment? = null
    private var mFragmentNotebooks: NotebooksFragment? = null
    private var mFragmentHandbooks: HandbooksFragment? = null
    private var mFragmentMore: MoreFragment? = null
    /**
     * Holds 0 until the first exit prompt, so the first back press on the home tab always shows
     * the toast, because the current time minus 0 is far more than 2000.
     */
    private var mLastClickedBackTime: Long = 0
    /**
     * Kept so that onPause can cancel a quit prompt that is still on screen.
     */
    private var mToastOnQuit: Toast? = null
    /**
     * Stays null until the first showNewFragment call, which therefore commits no hide/show
     * transaction and relies on the add alone to make the fragment visible.
     */
    private var mActiveFragment: Fragment? = null
    /**
     * Starts at -1 and is set at the end of onCreate; onResume measures the elapsed time from it.
     */
    private var mStartTime: Long = -1
    /**
     * Read once per onCreate, so later config changes only take effect when the activity is
     * created again.
     */
    private var mBannerAllowed: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBnvNavigation.visibility = View.VISIBLE
        setVisibilityMode(VISIBILITY_MODE_FRAMELAYOUT)
        // On recreation the FragmentManager restores the fragments itself, so the references are
        // fetched by tag. Building new ones here would add a second fragment of the same kind to
        // frameLayout.
        if (savedInstanceState != null) {
            mFragmentHome = mFm.findFragmentByTag("0") as HomeFragment?
            mFragmentNotebooks = mFm.findFragmentByTag("1") as NotebooksFragment?
            mFragmentHandbooks = mFm.findFragmentByTag("2") as HandbooksFragment?
            mFragmentMore = mFm.findFragmentByTag("4") as MoreFragment?
            mBnvNavigation.post {
                when (mBnvNavigation.selectedItemId) {
                    R.id.menu_handbooks -> showFragmentHandbooks()
                    R.id.menu_home -> showFragmentHome()
                    R.id.menu_more -> showFragmentMore()
                    R.id.menu_notebooks -> showFragmentNotebooks()
                }
            }
        } else {
            // On a fresh start the home tab is created, added and shown.
            showFragmentHome()
        }
        // allowToolbarHiding is only called on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            allowToolbarHiding()
        }
        checkLaunchState()
        setListeners()
        // This is set after onCreate's other work, so the onResume that follows creation falls
        // inside the 10-second window and skips the backend checks. For example, a resume 12000 ms
        // later passes 12000 > 10000 and runs them.
        mStartTime = System.currentTimeMillis()
        mBannerAllowed = AdManagerAppodeal.isBannerAllowed(ConfigManager.getMainBanner())
        setCheckedMenuItemById(R.id.nav_home)
    }

    override fun onResume() {
        super.onResume()
        if (System.currentTimeMillis() - mStartTime > 10000) {
            // checkImmediateMsg returns true only when it displayed something. At most one notice
            // appears per resume, and a pending version notice stays in BackendInfoManager for a
            // later resume.
            if (!checkImmediateMsg()) checkVersion()
        }
        // The banner is requested on every resume while allowed and is placed into flBanner.
        if (mBannerAllowed) {
            AdManagerAppodeal.showBanner(this, flBanner)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The debug item is hidden unless GymupApp.sIsDebugMode is set. This runs each time the
        // menu is prepared, so a change takes effect the next time it opens.
        menu.findItem(R.id.menu_debug).isVisible = GymupApp.sIsDebugMode
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every handled id falls through to return true; unknown ids go to super.
        when (item.itemId) {
            R.id.menu_startMigrationFlow -> showImportDataDialog()
            // Runs in lifecycleScope, so the coroutine is cancelled if the activity is destroyed
            // before the consume call returns. The toast reports the count that comes back.
            R.id.menu_consumeAll -> lifecycleScope.launch {
                val amount = BillingManager.consumeAllForDebug()
                this@MainActivity.toastLong("Consumed amount: $amount")
            }

            R.id.menu_switchDebugPro -> mApp.isDebugPro = !mApp.isDebugPro
            R.id.menu_setLoyaltyDurationsTo0 -> ConfigManager.setLoyaltyDurationsTo0()
            R.id.menu_setProbabilitiesTo1 -> ConfigManager.setProbabilitiesTo1()
            R.id.menu_resetTooltips -> TooltipManager.resetAllTooltips()
            // Setting -1 resets the stored time of the last overdue-alarm notification.
            R.id.menu_resetLateAlarm -> mApp.lastAlarmOverdueNotificationTime = -1
            R.id.menu_toggleUpperPrice -> {
                ConfigManager.upperPrice = !ConfigManager.upperPrice
                toast("upperPrice=" + ConfigManager.upperPrice)
            }

            R.id.menu_pushWorkoutNotification -> {
                // A Workout with fixed test values is enough to trigger the reminder notification.
                val dummyWorkout = Workout()
                dummyWorkout.name = "Name"
                dummyWorkout.landmark = "Program Test"
                dummyWorkout.startDateTime = System.currentTimeMillis()
                PushManager.get().pushWorkoutReminderNotification(dummyWorkout)
            }

            R.id.menu_openPurchaseActivity -> startActivity(Intent(this, PurchaseActivity::class.java))
            R.id.menu_startRatingFlow -> RateManager.startRatingFlowIfNecessary(this, "test", true)
            R.id.menu_initWithTestAds -> {
                // Testing mode is set before initIfNecessary, and once initialised it is not
                // switched. A second init attempt only shows the error toast.
                if (AdManagerAppodeal.isInit()) {
                    toast("Error! Already init")
                } else {
                    AdManagerAppodeal.setTestingMode(true)
                    AdManagerAppodeal.initIfNecessary(this)
                }
            }

            R.id.menu_initWithProdAds -> {
                if (AdManagerAppodeal.isInit()) {
                    toast("Error! Already init")
                } else {
                    AdManagerAppodeal.setTestingMode(false)
                    AdManagerAppodeal.initIfNecessary(this)
                }
            }

            R.id.menu_showInter -> AdManagerAppodeal.showInterstitial(this)
            R.id.menu_mediationDebug -> AdManagerAppodeal.startMediationDebug(this)
            // Runs the pm clear shell command on the app's own package. Any exception from exec is
            // only printed.
            R.id.menu_clearAppData -> try {
                val runtime = Runtime.getRuntime()
                runtime.exec("pm clear com.torlaria.gymup")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            R.id.menu_resetAppIntro -> {
                // Only the stored preference is removed; nothing here reacts to it, which is why
                // the toast asks for a restart.
                PrefManager.get().remove("isIntroShown")
                toast("Done! Restart the app")
            }

            R.id.menu_showLog -> startActivity(LogActivity.getStartIntent(this))
            R.id.menu_showConfig -> {
                // The config dump is logged between marker lines, and LogActivity is then opened
                // so the entry can be read.
                Timber.i(
                    """         
                    ################
                    ${ConfigManager.getPrimitiveInfo()}
                    ################
                    """.trimIndent()
                )
                startActivity(LogActivity.getStartIntent(this))
            }

            R.id.menu_testIt -> testSomething()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Check if pro version installed. If so shows warning and offer to open it.
     */
    private fun checkWrongLaunch() {
        // Returns before any snackbar when no pro version is detected. The action opens the other
        // package's launch intent and then finishes this activity.
        if (!mApp.isProVersionInstalled()) return

        val snackbar = Snackbar.make(clRoot, R.string.main_proVersionFound_msg, Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.action_open) {
            val appIntent: Intent? = packageManager.getLaunchIntentForPackage("com.torlaria.gymup_pro")
            startActivity(appIntent)
            finish()
        }
        snackbar.show()
    }

    /**
     * Checks latest version information received from the backend.
     * Shows snackbar offering update details if a newer version is available.
     */
    private fun checkVersion() {
        // Returns early when no version notice is pending. Every later path sets the field back to
        // null, so each notice from the backend is evaluated once.
        if (BackendInfoManager.jsonObjVersion == null) return

        // The default of -1 means the user has never chosen to skip a version.
        val skipVersion = PrefManager.get().getInt("skipVersion", -1)
        val latestVersionCode = BackendInfoManager.jsonObjVersion?.optInt("code") ?: return

        // The user already pressed Skip for this exact code in showUpdateDialog.
        if (latestVersionCode == skipVersion) {  // this version should be skipped
            BackendInfoManager.jsonObjVersion = null
            return
        }

        val latestVersionName = MyLib.optString(BackendInfoManager.jsonObjVersion, "name")
        val linkToApk = MyLib.optString(BackendInfoManager.jsonObjVersion, "link")
        // The name and the link are required; the description is optional and only fills the
        // dialog message.
        if (latestVersionName == null || linkToApk == null) {
            BackendInfoManager.jsonObjVersion = null
            return
        }

        val description = MyLib.optString(BackendInfoManager.jsonObjVersion, "description")

        val currentVersionCode: Int
        try {
            // The installed code comes from the package manager. If the lookup fails, the notice
            // is dropped rather than shown with an unknown current version.
            currentVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e)
            BackendInfoManager.jsonObjVersion = null
            return
        }

        // The range needs a current code of at least 1 and strictly below the latest. With current
        // 140 and latest 146 the notice is shown; with 146 and 146 it is not.
        if (currentVersionCode in 1..<latestVersionCode) {  // is update available?
            // latestVersionName is formatted into the resource string. The description is
            // converted from HTML by MyLib.fromHtml.
            val title = getString(R.string.my2_newVersionIsAvailable_summary).format(latestVersionName)
            val descriptionSpanned = if (description == null) null else MyLib.fromHtml(description)
            val snackbar = Snackbar.make(clRoot, title, Snackbar.LENGTH_LONG)
            snackbar.setAction(R.string.action_details) {
                FbManager.logEvent("immediateMsg_updateDetails_clicked")
                showUpdateDialog(latestVersionCode, title, descriptionSpanned, linkToApk)
            }.show()
            snackbar.show()
        }
        // The field is cleared whether or not an update was offered.
        BackendInfoManager.jsonObjVersion = null
    }

    private fun showUpdateDialog(
        latestVersionCode: Int,
        title: String,
        description: Spanned?,
        linkToApk: String
    ) {
        // Update opens the link only if checkIntent accepts the browser intent. Skip saves
        // latestVersionCode under skipVersion, which checkVersion matches to drop that version
        // later. Close only dismisses.
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(title)
        if (description != null) builder.setMessage(description)
        builder.setPositiveButton(R.string.action_update) { _, _ ->
            FbManager.logEvent("immediateMsg_updateNow_clicked")
            val intent = IntentUtils.getBrowserIntent(linkToApk)
            if (checkIntent(intent)) startActivity(intent)
        }
        builder.setNegativeButton(R.string.action_skip) { _, _ ->
            FbManager.logEvent("immediateMsg_updateSkip_clicked")
            PrefManager.get().save("skipVersion", latestVersionCode)
        }
        builder.setNeutralButton(R.string.action_close, null)
        builder.show()
    }

    /**
     * Checks message from backend to show (if has one).
     * Message importance: 1 - show in snackbar and show alert details after press "Details" button,
     *                     2 or less - cancelable alert,
     *                     higher - non-cancelable alert.
     */
    private fun checkImmediateMsg(): Boolean {
        // Returns false whenever nothing was displayed, which lets onResume fall back to
        // checkVersion.
        if (BackendInfoManager.jsonObjMsg == null) return false

        // lastMsgId is the id of the message shown last. An incoming message with the same id is
        // discarded without being shown.
        val lastMsgId = PrefManager.get().getInt("lastMsgId", -1)
        val msgId: Int = BackendInfoManager.jsonObjMsg?.optInt("id") ?: return false
        if (msgId == lastMsgId) {  // this message already shown
            BackendInfoManager.jsonObjMsg = null
            return false
        }

        val title = MyLib.optString(BackendInfoManager.jsonObjMsg, "title")
        val msg = MyLib.optString(BackendInfoManager.jsonObjMsg, "msg")

        // At least one of title or msg must be present for anything to be displayed.
        if (title == null && msg == null) {
            BackendInfoManager.jsonObjMsg = null
            return false
        }

        val button1Text = MyLib.optString(BackendInfoManager.jsonObjMsg, "button1Text")
        val button1Link = MyLib.optString(BackendInfoManager.jsonObjMsg, "button1Link")
        val button2Text = MyLib.optString(BackendInfoManager.jsonObjMsg, "button2Text")
        val button2Link = MyLib.optString(BackendInfoManager.jsonObjMsg, "button2Link")
        val importance = BackendInfoManager.jsonObjMsg?.optInt("importance") ?: 1  // default is 1

        when (importance) {
            1 -> {
                // The snackbar uses the title, falling back to msg. Details opens the full dialog,
                // which is always cancelable on this path.
                val snackbar = Snackbar.make(clRoot, title ?: msg ?: "no text", Snackbar.LENGTH_LONG)
                snackbar.setAction(R.string.action_details) {
                    FbManager.logEvent("immediateMsg_msgDetails_clicked")
                    showImmediateMsgDialog(title, msg, button1Text, button1Link, button2Text, button2Link, true)
                }.show()
                snackbar.show()
            }
            else -> {
                // For example, importance 2 gives a cancelable dialog and importance 3 gives one
                // that can only be closed through its buttons.
                val isCancelable = importance <= 2
                showImmediateMsgDialog(
                    title,
                    msg,
                    button1Text,
                    button1Link,
                    button2Text,
                    button2Link,
                    isCancelable
                )
            }
        }
        // The id is saved as soon as the message is displayed, so it will not reappear even if the
        // user dismissed it unread.
        PrefManager.get().save("lastMsgId", msgId)
        BackendInfoManager.jsonObjMsg = null
        return true
    }

    private fun showImmediateMsgDialog(
        title: String?, msg: String?, button1Text: String?, button1Link: String?,
        button2Text: String?, button2Link: String?, isCancelable: Boolean
    ) {
        // Each custom button is added only when both its text and its link are present. A click
        // whose intent fails checkIntent logs the event and does nothing else. Close is always
        // added, so a non-cancelable dialog can still be dismissed.
        val builder = MaterialAlertDialogBuilder(this)
        if (title != null) builder.setTitle(title)
        if (msg != null) builder.setMessage(msg)
        builder.setCancelable(isCancelable)
        if (button1Text != null && button1Link != null) {
            builder.setPositiveButton(button1Text) { _, _ ->
                FbManager.logEvent("immediateMsg_msgAction1_clicked")
                val intent = IntentUtils.getBrowserIntent(button1Link)
                if (checkIntent(intent)) startActivity(intent)
            }
        }
        if (button2Text != null && button2Link != null) {
            builder.setNegativeButton(button2Text) { _, _ ->
                FbManager.logEvent("immediateMsg_msgAction2_clicked")
                val intent = IntentUtils.getBrowserIntent(button2Link)
                if (checkIntent(intent)) startActivity(intent)
            }
        }
        builder.setNeutralButton(R.string.action_close, null)
        builder.show()
    }

    override fun onPause() {
        super.onPause()
        // Cancels a quit prompt that is still on screen so it does not linger over other screens,
        // and drops the reference.
        if (mToastOnQuit != null) {
            mToastOnQuit!!.cancel()
            mToastOnQuit = null
        }
    }

    /**
     * Back returns to the home tab first; on the home tab a second press within 2 seconds exits.
     */
    override fun onBackPressed() {
        // When the drawer is open, super handles the press.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            super.onBackPressed()
        } else if (mBnvNavigation.selectedItemId != R.id.menu_home) {
            // Changing the selection fires the navigation listener as if the home tab had been
            // tapped, so the home fragment is shown.
            mBnvNavigation.selectedItemId = R.id.menu_home
        } else {
            // For example, a press at 5000 ms followed by one at 6500 ms gives 1500 < 2000 and
            // finishes. A second press at 7500 ms instead shows a new prompt and restarts the
            // window.
            if (System.currentTimeMillis() - mLastClickedBackTime < 2000) {
                finish()
            } else {
                mLastClickedBackTime = System.currentTimeMillis()
                mToastOnQuit = Toast.makeText(this, R.string.main_pressAgainForExit_msg, Toast.LENGTH_SHORT)
                mToastOnQuit!!.show()
            }
        }
    }

    private fun setListeners() {
        // The app bar is expanded on every selection. Tapping the tab that is already active
        // scrolls its content to the top instead of showing it again. Returning true keeps the
        // item selected; false, for unknown ids, leaves the selection unchanged.
        mBnvNavigation.setOnNavigationItemSelectedListener { item: MenuItem ->
            appBarLayout.setExpanded(true)
            when (item.itemId) {
                R.id.menu_home -> {
                    if (mActiveFragment != null && mActiveFragment === mFragmentHome) {
                        if (mFragmentHome == null) {
                            return@setOnNavigationItemSelectedListener true
                        }
                        mFragmentHome!!.scrollContentToTop()
                    } else {
                        showFragmentHome()
                    }
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.menu_notebooks -> {
                    if (mActiveFragment != null && mActiveFragment === mFragmentNotebooks) {
                        if (mFragmentNotebooks == null) {
                            return@setOnNavigationItemSelectedListener true
                        }
                        mFragmentNotebooks!!.scrollContentToTop()
                    } else {
                        showFragmentNotebooks()
                    }
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.menu_handbooks -> {
                    if (mActiveFragment != null && mActiveFragment === mFragmentHandbooks) {
                        if (mFragmentHandbooks == null) {
                            return@setOnNavigationItemSelectedListener true
                        }
                        mFragmentHandbooks!!.scrollContentToTop()
                    } else {
                        showFragmentHandbooks()
                    }
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.menu_more -> {
                    if (mActiveFragment != null && mActiveFragment === mFragmentMore) {
                        if (mFragmentMore == null) {
                            return@setOnNavigationItemSelectedListener true
                        }
                        mFragmentMore!!.scrollContentToTop()
                    } else {
                        showFragmentMore()
                    }
                    return@setOnNavigationItemSelectedListener true
                }

                else -> {}
            }
            return@setOnNavigationItemSelectedListener false
        }
    }

    private fun showFragmentHome() {
        // Created and added under tag "0" only on first use; later calls reuse the same instance.
        // The add and the following hide/show are separate commits, queued in that order.
        if (mFragmentHome == null) {
            mFragmentHome = HomeFragment()
            mFm.beginTransaction().add(R.id.frameLayout, mFragmentHome!!, "0").commit()
        }
        if (mFragmentHome != null) {
            showNewFragment(mFragmentHome!!)
        }
        // Every tab sets its own activity title when shown.
        title = getString(R.string.main_home_title)
    }

    private fun showFragmentNotebooks() {
        // Same pattern as the home tab, with tag "1".
        if (mFragmentNotebooks == null) {
            mFragmentNotebooks = NotebooksFragment()
            mFm.beginTransaction().add(R.id.frameLayout, mFragmentNotebooks!!, "1").commit()
        }
        if (mFragmentNotebooks != null) {
            showNewFragment(mFragmentNotebooks!!)
        }
        title = getString(R.string.main_notebooks_title)
    }

    private fun showFragmentHandbooks() {
        // Same pattern as the home tab, with tag "2".
        if (mFragmentHandbooks == null) {
            mFragmentHandbooks = HandbooksFragment()
            mFm.beginTransaction().add(R.id.frameLayout, mFragmentHandbooks!!, "2").commit()
        }
        if (mFragmentHandbooks != null) {
            showNewFragment(mFragmentHandbooks!!)
        }
        title = getString(R.string.main_handbooks_title)
    }

    private fun showFragmentMore() {
        // Same pattern as the home tab, with tag "4".
        if (mFragmentMore == null) {
            mFragmentMore = MoreFragment()
            mFm.beginTransaction().add(R.id.frameLayout, mFragmentMore!!, "4").commit()
        }
        if (mFragmentMore != null) {
            showNewFragment(mFragmentMore!!)
        }
        title = getString(R.string.main_more_title)
    }

    /**
     * Hides the active fragment, shows <code>newFragment</code> and makes it the active one.
     */
    private fun showNewFragment(newFragment: Fragment) {
        // With no active fragment, nothing is hidden, and the newly added fragment is visible by
        // default.
        if (mActiveFragment != null) {
            mFm.beginTransaction().hide(mActiveFragment!!).show(newFragment).commit()
        }
        // The active reference is updated before manageActivityByFragment receives the new
        // fragment.
        mActiveFragment = newFragment
        manageActivityByFragment(newFragment)
    }

    /**
     * Checks the stored version code of the last launch:
     * - first launch: stores the current version code;
     * - after an update: stores it and shows release notes;
     * - otherwise warns about skipped backups or checks for an installed pro version.
     */
    private fun checkLaunchState() {
        // The default of -1 means no code was ever stored. For example, a stored 140 is below 146,
        // so 146 is saved and the release notes are shown. A stored 146 moves on to the backup
        // check. Only one startup notice is shown per onCreate.
        val currVersionCode = PrefManager.get().getInt("currVersionCode", -1)
        if (currVersionCode == -1) {  // if first launch
            PrefManager.get().save("currVersionCode", 146)
        } else if (currVersionCode < 146) {
            PrefManager.get().save("currVersionCode", 146)
            showNewFeaturesDialog()
        } else if (!sIsShutUpAboutSkippedBackups && getSkippedBackupsAmount() > 5) {
            showTooManyBackupsSkippedWarningDialog()
        } else {
            checkWrongLaunch() // offers to open the pro version if it is installed
        }
    }

    /**
     * Neither button persists a dismissal of the warning itself. "Later" only sets the companion
     * flag. "Don't remind" stores -10, which is 16 below 6, the first count that triggers the
     * warning.
     */
    private fun showTooManyBackupsSkippedWarningDialog() {
        MaterialAlertDialogBuilder(this)
            .setCancelable(false)
            .setTitle(R.string.backup_warning_title)
            .setIcon(MyLib.getResIdFromAttr(theme, R.attr.ic_warning))
            .setMessage(R.string.backup_warning_msg)
            .setPositiveButton(R.string.backup_later_action) { _: DialogInterface?, _: Int -> sIsShutUpAboutSkippedBackups = true }
            .setNegativeButton(R.string.backup_dontRemind_action) { _: DialogInterface?, _: Int ->
                PrefManager.get().save("skippedBackupsAmount", -10)
            }
            .show()
    }

    /**
     * Shows dialog offering to start the data migration activity
     */
    private fun showImportDataDialog() {
        // The event is logged before the non-cancelable dialog is shown. Confirming opens
        // AutoMigrationActivity, and cancel just dismisses the dialog.
        FbManager.logEvent("migration_importDialogShowed")
        MaterialAlertDialogBuilder(this)
            .setCancelable(false)
            .setTitle(R.string.migration_moveDataSuggestion_title)
            .setMessage(R.string.migration_moveDataSuggestion2_msg)
            .setPositiveButton(R.string.migration_moveDataFromFreeToPro_action) {
                    _: DialogInterface?, _: Int ->
                startActivity(Intent(this@MainActivity, AutoMigrationActivity::class.java))
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun getSkippedBackupsAmount(): Int {
        // Returns 0 when no count has ever been stored.
        return PrefManager.get().getInt("skippedBackupsAmount", 0)
    }

    private fun showNewFeaturesDialog() {
        // Shown only from checkLaunchState, when the stored version code is below 146.
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.main_releaseNotes_title)
            .setMessage(getAppReleaseNotes())
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    private fun testSomething() {
        toast("Test!")
    }

    override fun onStart() {
        super.onStart()
        f.Call(this)
    }

    /**
     * Kept in the companion, so the flag lasts for the life of the process and is false again
     * after a restart.
     */
    companion object {
        /**
         * Shows that value of this parameter can be true only if user already
         * clicks "Backup later".
         */
        var sIsShutUpAboutSkippedBackups = false
    }
}
