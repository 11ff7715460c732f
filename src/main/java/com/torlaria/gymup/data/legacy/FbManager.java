/*
 * Holds the analytics event names used across the app as string constants, and sends events to
 * Firebase Analytics while also writing them to the Timber log. initialize must be called once
 * with a Context before events reach Firebase; earlier calls to logEvent or logEventSegment are
 * only written to Timber. logEvent is the no-segment form of logEventSegment, which attaches the
 * optional segment value as a single string parameter.
 */
package com.torlaria.gymup.data.legacy;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import javax.annotation.Nullable;

import timber.log.Timber;

/**
 * Logs analytics events to Firebase and Timber, optionally with a segment parameter.
 */
public class FbManager {
    // locale tags
    public final static String LOCALE_01 = "locale_devicePrimaryLang";
    /**
     * Every constant here is a compile-time constant, so its value is copied into calling code at
     * compile time: changing a value needs the callers recompiled, and the value string, not the
     * constant's name, is what Firebase receives.
     */
    public final static String LOCALE_02 = "locale_appLang";

    // purchase tags
    public final static String PURCHASE_19 = "purchase_supportDeveloper_clicked";

    // wear tags
    public final static String WEAR_01 = "wear_msgGot";
    /**
     * The msgGot_ values share a prefix so received-message events can be filtered together, apart
     * from the sendMsg_ values for outgoing messages.
     */
    public final static String WEAR_02 = "wear_msgGot_addSet";
    public final static String WEAR_03 = "wear_msgGot_workoutRequest";
    public final static String WEAR_04 = "wear_setAdded";
    public final static String WEAR_05 = "wear_workoutResponded";
    public final static String WEAR_06 = "wear_inputFromWatch_clicked";
    public final static String WEAR_07 = "wear_inputFromWatch_sent";
    /**
     * WEAR_08 to WEAR_12 log the outcome of a single send: called first, then one of noDevices,
     * noApp, failed or success.
     */
    public final static String WEAR_08 = "wear_sendMsg_called";
    public final static String WEAR_09 = "wear_sendMsg_noDevices";
    public final static String WEAR_10 = "wear_sendMsg_noApp";
    public final static String WEAR_11 = "wear_sendMsg_failed";
    public final static String WEAR_12 = "wear_sendMsg_success";
    public final static String WEAR_13 = "wear_msgGot_finishExercise";

    // teach tags
    public final static String TEACH_01 = "teach_showTooltip_clicked";
    /**
     * The migration values sit under the teach heading but carry their own migration_ prefix;
     * grouping in reports follows the value text, not the heading.
     */
    public final static String MIGRATION_01 = "migration_importDialogShowed";
    public final static String MIGRATION_02 = "migration_autoMigrationActOpened";
    public final static String MIGRATION_03 = "migration_autoExportActOpened";
    public final static String MIGRATION_04 = "migration_autoImportActOpened";

    // suggest tags
    public final static String SUGGEST_01 = "suggest_sectionShown";
    public final static String SUGGEST_02 = "suggest_actionButton_clicked";
    public final static String SUGGEST_03 = "suggest_cancelButton_clicked";

    // rate tags
    public final static String RATE_01 = "rate_dialogShown";
    /**
     * RATE_10 to RATE_14 differ only in their numeric suffix, so each is a separate event name
     * rather than one event with a parameter.
     */
    public final static String RATE_02 = "rate_later_clicked";
    public final static String RATE_03 = "rate_rateNow_clicked";
    public final static String RATE_04 = "rate_dialog_cancelled";
    public final static String RATE_05 = "rate_inAppReview_requestSuccess";
    public final static String RATE_06 = "rate_inAppReview_requestNotSuccess";
    public final static String RATE_07 = "rate_inAppReview_flowSuccess";
    public final static String RATE_08 = "rate_inAppReview_flowNotSuccess";
    public final static String RATE_09 = "rate_inAppReview_dialogShown";
    public final static String RATE_10 = "rate_inAppReview_rated_3s";
    public final static String RATE_11 = "rate_inAppReview_rated_5s";
    public final static String RATE_12 = "rate_inAppReview_rated_10s";
    public final static String RATE_13 = "rate_inAppReview_rated_30s";
    public final static String RATE_14 = "rate_inAppReview_rated_60s";

    // ads tags
    public final static String AD_07 = "ad_inter_onAdLoaded";
    public final static String AD_09 = "ad_inter_onAdOpened";
    public final static String AD_10 = "ad_inter_onAdClicked";
    public final static String AD_12 = "ad_inter_onAdClosed";
    public final static String AD_13 = "ad_inter_noAdForShowing";
    /**
     * Declaration order has no effect; only the values matter to logging.
     */
    public final static String AD_08 = "ad_inter_onAdFailedToLoad";
    /**
     * AD_14 and AD_15 use the appodeal_ prefix instead of ad_inter_, so they do not group with the
     * interstitial events above.
     */
    public final static String AD_14 = "appodeal_inter";
    public final static String AD_15 = "appodeal_banner";

    // workout tags
    public final static String WORKOUT_01 = "workout_finished";
    /**
     * This value starts with alarm_, not workout_, so it reports outside the workout_ names
     * despite the constant's group.
     */
    public final static String WORKOUT_03 = "alarm_overdue";
    public final static String WORKOUT_04 = "workoutContent_share";
    public final static String WORKOUT_05 = "workout_added";
    public final static String WORKOUT_06 = "workoutResults_publish";
    public final static String WORKOUT_07 = "equipment_added";
    /**
     * WORKOUT_08 to WORKOUT_14 add a numeric suffix to workout_finished, giving seven event names
     * distinct from WORKOUT_01.
     */
    public final static String WORKOUT_08 = "workout_finished_3";
    public final static String WORKOUT_09 = "workout_finished_5";
    public final static String WORKOUT_10 = "workout_finished_10";
    public final static String WORKOUT_11 = "workout_finished_50";
    public final static String WORKOUT_12 = "workout_finished_100";
    public final static String WORKOUT_13 = "workout_finished_500";
    public final static String WORKOUT_14 = "workout_finished_1000";

    // train reminder tags
    public final static String WORKOUT_REMINDER_01 = "reminder_scheduled";
    public final static String WORKOUT_REMINDER_02 = "reminder_wokeUp";
    public final static String WORKOUT_REMINDER_03 = "reminder_pushed";
    public final static String WORKOUT_REMINDER_04 = "reminder_workoutDayPref_changed";
    public final static String WORKOUT_REMINDER_05 = "reminder_beforeWorkoutPref_changed";

    // workout exercise tags
    public final static String WEXERCISE_01 = "exercise_finished";
    public final static String WEXERCISE_02 = "exercise_plannedAllSetts";
    public final static String WEXERCISE_03 = "exerciseRecord_publish";

    // program tags
    public final static String PROGRAM_01 = "program_imported";
    public final static String PROGRAM_02 = "program_importPaidError";
    public final static String PROGRAM_03 = "programContent_export";

    // promo tags
    public final static String PRO_01 = "startBuyAct_navDrawer";
    /**
     * All promo values start with startBuyAct_; only the suffix tells the entry points apart in
     * reports.
     */
    public final static String PRO_02 = "startBuyAct_thExImage";
    public final static String PRO_03 = "startBuyAct_more";
    public final static String PRO_04 = "startBuyAct_chooseThExAnalog";
    public final static String PRO_05 = "startBuyAct_choosePrefPalette";
    public final static String PRO_07 = "startBuyAct_showBodyGraph";
    public final static String PRO_08 = "startBuyAct_planWorkout";
    public final static String PRO_09 = "startBuyAct_exportWorkout";
    public final static String PRO_10 = "startBuyAct_chooseThProgram";
    public final static String PRO_11 = "startBuyAct_chooseThExercise";
    public final static String PRO_12 = "startBuyAct_addThProgram";
    public final static String PRO_13 = "startBuyAct_showThProgramExercises";
    public final static String PRO_14 = "startBuyAct_addThProgramPost";
    public final static String PRO_15 = "startBuyAct_customAlarm";
    public final static String PRO_16 = "startBuyAct_customPreAlarm";
    public final static String PRO_17 = "startBuyAct_chooseHistoryPeriod";
    public final static String PRO_18 = "startBuyAct_clearHistoryPeriod";
    public final static String PRO_19 = "startBuyAct_chooseProgressPeriod";
    public final static String PRO_20 = "startBuyAct_clearProgressPeriod";
    public final static String PRO_21 = "startBuyAct_openRecord";
    public final static String PRO_22 = "startBuyAct_thProgramRestrictMsg";

    // service tags
    public final static String SERVICE_01 = "service_foreground_failed";
    public final static String SERVICE_02 = "service_noNotificationForService";
    public final static String SERVICE_03 = "service_noNotificationForService2";

    // alarm tags
    public final static String ALARM_01 = "alarm_wakeUp_foundMoment";

    // immediate messages tags
    public final static String IMMEDIATE_MSG_01 = "immediateMsg_updateDetails_clicked";
    public final static String IMMEDIATE_MSG_02 = "immediateMsg_updateSkip_clicked";
    public final static String IMMEDIATE_MSG_03 = "immediateMsg_updateNow_clicked";
    public final static String IMMEDIATE_MSG_04 = "immediateMsg_msgDetails_clicked";
    public final static String IMMEDIATE_MSG_05 = "immediateMsg_msgAction1_clicked";
    public final static String IMMEDIATE_MSG_06 = "immediateMsg_msgAction2_clicked";

    // backup tags
    public final static String BACKUP_1 = "backup_localCreated";
    /**
     * These names are only Java identifiers; their unpadded numbering does not reach Firebase.
     */
    public final static String BACKUP_2 = "backup_localRestored";
    public final static String BACKUP_3 = "backup_cloudCreated";
    public final static String BACKUP_4 = "backup_cloudRestored";

    // body tags
    public final static String BPARAM_01 = "bParam_added";
    public final static String BPHOTO_01 = "bPhoto_added";

    // late alarm tags
    public final static String LATE_ALARM_01 = "lateAlarm_lateAlarm_detected";
    public final static String LATE_ALARM_02 = "lateAlarm_altWakeup_autoEnabled";
    public final static String LATE_ALARM_03 = "lateAlarm_snackbar_shown";
    public final static String LATE_ALARM_04 = "lateAlarm_snackbar_detailsClicked";
    public final static String LATE_ALARM_05 = "lateAlarm_detailsDlg_shown";
    public final static String LATE_ALARM_06 = "lateAlarm_detailsDlg_allowClicked";
    public final static String LATE_ALARM_07 = "lateAlarm_runInBgDlg_shown";
    public final static String LATE_ALARM_08 = "lateAlarm_runInBgDlg_settingsClicked";
    public final static String LATE_ALARM_09 = "lateAlarm_runInBgDlg_helpClicked";
    public final static String LATE_ALARM_10 = "lateAlarm_runInBgPref_clicked";
    public final static String LATE_ALARM_11 = "lateAlarm_altWakeupDlg_shown";
    public final static String LATE_ALARM_12 = "lateAlarm_altWakeupDlg_tryClicked";
    /**
     * Firebase limits event names in length and allows only letters, digits and underscores,
     * starting with a letter; the long values here stay within that by using short camelCase
     * segments.
     */
    public final static String LATE_ALARM_13 = "lateAlarm_altWakeupDlg_continueClicked";
    public final static String LATE_ALARM_14 = "lateAlarm_altWakeupPref_clicked";

    // data tags
    public final static String DATA_01 = "data_exportToIOs_byCode";

    // purchase tags
    public final static String PURCHASE_01 = "purchase_billingClient_initSuccess";
    /**
     * The PURCHASE_ numbering continues from PURCHASE_19 near the top; two constants with the same
     * value would log as one event, so new values must stay unique across the whole class.
     */
    public final static String PURCHASE_02 = "purchase_billingClient_initError";
    public final static String PURCHASE_03 = "purchase_autoAcknowledged";
    public final static String PURCHASE_04 = "purchase_premiumDetected";
    public final static String PURCHASE_05 = "purchase_purchaseActivityOpened";
    public final static String PURCHASE_06 = "purchase_problemDialogShowed";
    public final static String PURCHASE_07 = "purchase_successDialogShowed";
    public final static String PURCHASE_08 = "purchase_pendingDialogShowed";
    public final static String PURCHASE_09 = "purchase_purchaseState_purchased";
    public final static String PURCHASE_10 = "purchase_purchaseState_pending";
    public final static String PURCHASE_11 = "purchase_purchaseState_unspecified";
    public final static String PURCHASE_12 = "purchase_variant6month_clicked";
    public final static String PURCHASE_13 = "purchase_variant1year_clicked";
    public final static String PURCHASE_14 = "purchase_variantOneTime_clicked";
    public final static String PURCHASE_15 = "purchase_variantProVersion_clicked";
    public final static String PURCHASE_16 = "purchase_variantAny_clicked";
    public final static String PURCHASE_17 = "purchase_variant1month_clicked";
    public final static String PURCHASE_18 = "purchase_variantOneTimeExtra_clicked";

    // general tags
    public final static String GENERAL_01 = "pirateVersion_detected";

    // more tags
    public final static String MORE_01 = "more_general_clicked";
    public final static String MORE_02 = "more_workout_clicked";
    public final static String MORE_03 = "more_timer_clicked";
    public final static String MORE_04 = "more_export_clicked";
    public final static String MORE_05 = "more_backup_clicked";
    public final static String MORE_06 = "more_correct_clicked";
    public final static String MORE_07 = "more_about_clicked";
    public final static String MORE_08 = "more_pro_clicked";
    public final static String MORE_09 = "more_rate_clicked";
    public final static String MORE_10 = "more_share_clicked";
    public final static String MORE_11 = "more_help_clicked";
    public final static String MORE_13 = "more_privacy_clicked";
    public final static String MORE_14 = "more_community_clicked";
    public final static String MORE_15 = "more_calcs_clicked";
    public final static String MORE_16 = "more_timers_clicked";

    /**
     * Null until initialize runs; logEventSegment checks it on each call, so logging before
     * initialization skips Firebase instead of calling through a null reference.
     */
    private static FirebaseAnalytics sFirebaseAnalytics;

    public static void initialize(Context pContext) {
        // Calling again replaces the stored reference with the instance returned for the new
        // context.
        sFirebaseAnalytics = FirebaseAnalytics.getInstance(pContext);
    }

    /**
     * Simplified log of an event in Firebase and Timber
     */
    public static void logEvent(String event) {
        // Passes a null segment, so Firebase receives the event with no parameters.
        logEventSegment(event, null);
    }

    /**
     * Logs an event in Firebase and Timber with custom segment parameter
     *
     * @param event   name
     * @param segment parameter value
     */
    public static void logEventSegment(String event, @Nullable String segment) {
        // Stays null when there is no segment, so the Firebase call then carries no parameter
        // bundle.
        Bundle bundle = null;
        if (segment != null) {
            bundle = new Bundle();
            bundle.putString("segment", segment);
            // Example: RATE_01 with segment "a" writes "rate_dialogShown segment=a" to Timber and
            // sends rate_dialogShown with segment=a to Firebase.
            Timber.i(event + " segment=" + segment);
        } else {
            Timber.i(event);
        }

        // Timber output happens before this check, so events are logged locally even when Firebase
        // was never initialized.
        if (sFirebaseAnalytics != null) {
            sFirebaseAnalytics.logEvent(event, bundle);
        }
    }
}
