/*
 * Base activity that keeps the app informed of which activity is in front and applies window
 * settings taken from preferences. onResume registers this activity with the app as the foreground
 * one and onPause clears it. The window attributes are applied on the first resume and again
 * whenever the app's activityAttrChangedTime is newer than the last application. A successful
 * finish can be deferred to the next onResume through a flag that is kept across recreation. The
 * remaining methods are shared helpers for toasts, purchase dialogs and delete confirmation.
 */
package com.torlaria.gymup.presentation.base.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.AlarmHelper;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.StorageHelper;
import com.torlaria.gymup.presentation.SplashActivity;
import com.torlaria.gymup.feature.purchase.presentation.PurchaseActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Parent class for all Activities
 */
public abstract class My1Activity extends AppCompatActivity {
    /**
     * Subclasses set this to true to stop onResume from forcing portrait orientation, whatever the
     * allowAutoOrientation preference says.
     */
    protected boolean mNotTouchScreenOrientation = false;

    public GymupApp mApp = GymupApp.get();
    private long mActivityAttrAppliedTime = 0;              // время последнего применения активити-атрибутов к этой активити (если 0 => не применяли)
    private boolean mFinishOnResume = false;                // закрыть активити в onResume с успехом

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the pending-finish flag so a finish scheduled before recreation still
            // happens; the key must match the one written in onSaveInstanceState.
            mFinishOnResume = savedInstanceState.getBoolean("finishOnResume", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs before setPresentationForegroundAct, so an activity finishing here is never
        // registered as the foreground one.
        if (mFinishOnResume) {
            // The result is set before finish so the calling activity receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
            return;                 // ничего здесь больше не делаем
        }
        mApp.setPresentationForegroundAct(this);

        // Attributes are re-applied when they were never applied or the app changed them
        // afterwards; e.g. applied at 1000 and changed at 2000 means the next resume applies them
        // again and stamps the current time.
        if (mActivityAttrAppliedTime == 0 ||
                mActivityAttrAppliedTime < mApp.activityAttrChangedTime) {
            mActivityAttrAppliedTime = System.currentTimeMillis();
            // Flags are only added here, so a preference turned off does not remove a flag already
            // set on this window.
            if (PrefManager.get().getBoolean("dontDisableScreen", false)) {
                // запретить выключение экрана
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            if (PrefManager.get().getBoolean("dontBlockScreen", true)) {
                // снимает экран блокировки при показе этой активити
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
            if (!mNotTouchScreenOrientation
                    && !PrefManager.get().getBoolean("allowAutoOrientation", false)) {
                // фиксировать вертикальную ориентация
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Makes the hardware volume keys adjust the same audio stream type that AlarmHelper
            // uses.
            setVolumeControlStream(AlarmHelper.get().streamType);
        }
    }

    /**
     * Empty hook; My3Activity overrides it to refresh its timers section.
     */
    public void onTick() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the app holds no foreground activity while
        // this one is paused.
        mApp.setPresentationForegroundAct(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is written before super so it is saved with the rest of the instance state.
        outState.putBoolean("finishOnResume", mFinishOnResume);
        super.onSaveInstanceState(outState);
    }

    public interface SdOkListener {
        void OnSuccess();
    }

    /**
     * Проверяет, подключена ли карта памяти. Если нет, показывает сообщение.
     */
    public void checkSdMounted(SdOkListener listener) {
        // The listener runs only when the card is mounted; otherwise the user sees a toast and
        // nothing else happens.
        if (!StorageHelper.isSdMounted()) {
            Toast.makeText(this, R.string.main_noCardError_error, Toast.LENGTH_LONG).show();
            return;
        }
        listener.OnSuccess();
    }

    public void onLimitationDetails(String horizontalSource) {
        // Opens the purchase screen and logs an analytics event whose name is the given source
        // string.
        startActivity(new Intent(this, PurchaseActivity.class));
        FbManager.logEvent(horizontalSource);
    }

    /**
     * Получить строку со статусом версии приложения.
     */
    public String getVersionStatus() {
        // Returns an empty string when the app has no full access.
        return mApp.isFullAccess() ? "PRO" : "";
    }


    /**
     * Закрывает активити в onResume с успехом.
     */
    public void scheduleSuccessFinishingOnResume() {
        // Takes effect the next time onResume runs, for example when the user comes back from an
        // activity this one launched.
        mFinishOnResume = true;
    }

    /** Проверяет наличие подходящей активити для intent. Если Android не может запустить Action, показывает
     * сообщение.
     */
    public boolean checkIntent(Intent intent) {
        // A null result means no installed app can handle the intent; callers should start it only
        // when this returns true.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(My1Activity.this, R.string.error_noSuitableApp, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void onPurchasePending() {
        // Skips the dialog while the activity is finishing, because it would have no live window
        // to show in.
        if (isFinishing()) {
            return; // активити закрывается, диалог не показываем
        }
        showPendingTransactionDialog();
    }

    public void onPurchaseAcknowledged() {
        if (isFinishing()) {
            return; // активити закрывается, диалог не показываем
        }
        showSuccessDialog();
    }

    protected void showPendingTransactionDialog() {
        FbManager.logEvent("purchase_pendingDialogShowed");
        new MaterialAlertDialogBuilder(this)
                .setCancelable(false)
                .setTitle(R.string.purchase_pending_title)
                .setMessage(R.string.purchase_pendingDialog_msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void showSuccessDialog() {
        FbManager.logEvent("purchase_successDialogShowed");
        new MaterialAlertDialogBuilder(this)
                .setCancelable(false)
                .setTitle(R.string.purchase_success_title)
                .setMessage(R.string.purchase_success2_msg)
                .setPositiveButton(R.string.purchase_restartApp_action, (dialog, which) -> {
                    restartApp();
                })
                .setNegativeButton(R.string.action_ok, null)
                .show();
    }

    private void restartApp() {
        // Closes this activity and the ones below it in the task with the same affinity, then
        // launches the splash screen so the app starts over.
        finishAffinity();
        startActivity(new Intent(this, SplashActivity.class));
    }

    public void handleNoEntityException() {
        // Shows the missing-item toast and then leaves the screen.
        Toast.makeText(this, R.string.main_itemNotExist_error, Toast.LENGTH_SHORT).show();
        finish();
    }


    public interface DialogListener {
        void onSubmit();
    }

    /**
     * The listener runs only on the delete button; cancel just closes the dialog.
     */
    public void showDeleteDialog(DialogListener listener) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.msg_deleteConfirmation)
                .setPositiveButton(R.string.action_delete, (dialog, which) -> {
                    listener.onSubmit();
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }
}
