/*
 * Lazily created singleton that handles Google sign-in for two permissions: Drive file access and
 * Fit write access to workout exercise data. Each connect method calls its listener at once if the
 * last signed-in account already holds the permission. Otherwise it starts the sign-in screen from
 * the given activity, and the matching onDriveActivityResult or onFitActivityResult, fed the
 * activity result, later completes the stored listener. A Drive connection leaves a
 * DriveServiceHelper in a public field. The Fit methods insert or delete a workout session and
 * report the task's success.
 */
package com.torlaria.gymup.common.model.gdrive_gfit;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.gdrive_gfit.gdriverest.DriveServiceHelper;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;
import com.torlaria.gymup.training.model.Workout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.Drive;

import java.util.concurrent.TimeUnit;

public class GoogleApiManager {
    /**
     * Created by the first call to get() and reused afterwards.
     */
    private static GoogleApiManager sGoogleApiManager = null;

    private final GymupApp mApp = GymupApp.get();
    public DriveServiceHelper driveServiceHelper; // Drive rest service
    /**
     * Holds the listener from the latest connect call so the matching activity-result method can
     * report to it. Each new connect call replaces the previous listener.
     */
    private ApiListener mConnectDriveListener;
    private ApiListener mConnectFitListener;

    public interface ApiListener {
        /**
         * Receives true when the API became usable or the requested task succeeded, and false
         * otherwise.
         */
        void OnComplete(boolean apiIsConnected);
    }


    public static GoogleApiManager get() {
        if (sGoogleApiManager == null) {
            synchronized (GoogleApiManager.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from creating two instances.
                if (sGoogleApiManager == null) {
                    sGoogleApiManager = new GoogleApiManager();
                }
            }
        }
        return sGoogleApiManager;
    }

    /**
     * Get client for authorization
     *
     * @param useFit   setting DataType.TYPE_WORKOUT_EXERCISE
     * @param useDrive https://www.googleapis.com/auth/drive.file
     */
    private GoogleSignInClient getGoogleSignInClient(boolean useFit, boolean useDrive) {
        GoogleSignInOptions.Builder signInOpotionsBuilder = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN);
        signInOpotionsBuilder.requestEmail();
        // Each client also requests whatever the account already holds. For example,
        // getGoogleSignInClient(false, true) on an account that already has Fit access asks for
        // both the Fit extension and the Drive scope.
        if (useFit || hasFitPermission())
            signInOpotionsBuilder.addExtension(getFitExtension());
        if (useDrive || hasDrivePermission())
            signInOpotionsBuilder.requestScopes(getDriveScope());
        return GoogleSignIn.getClient(mApp, signInOpotionsBuilder.build());
    }

    public String getEmail() {
        GoogleSignInAccount googleSignInAccount =
                GoogleSignIn.getLastSignedInAccount(mApp);
        // Returns null when no account has signed in.
        return googleSignInAccount == null ? null : googleSignInAccount.getEmail();
    }

    public void driveConnect(My2Activity activity, @Nullable ApiListener apiListener) {
        mConnectDriveListener = apiListener;

        // With the permission already granted, the Drive service is built at once from the last
        // signed-in account and true is reported. Otherwise the listener is called only later,
        // once the sign-in result reaches onDriveActivityResult.
        if (hasDrivePermission()) {
            // connect
            GoogleSignInAccount googleSignInAcc =
                    GoogleSignIn.getLastSignedInAccount(mApp);
            Drive googleDriveService = DriveServiceHelper.getGoogleDriveService(mApp, googleSignInAcc, "GymUp");
            driveServiceHelper = new DriveServiceHelper(googleDriveService);
            if (mConnectDriveListener != null)
                mConnectDriveListener.OnComplete(true);

        } else {
            // need authorize
            GoogleSignInClient googleSignInClient = getGoogleSignInClient(false, true);
            Intent signInIntent = googleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, My2Activity.REQUEST_CODE_SIGN_IN_DRIVE);
        }
    }

    public void driveDisconnect(@Nullable ApiListener apiListener) {
        GoogleSignInClient googleSignInClient = getGoogleSignInClient(false, true);
        // Access is revoked through a client built with the Drive scope, plus Fit if the account
        // holds it, and the listener gets the task's success.
        Task<Void> voidTask = googleSignInClient.revokeAccess();
        voidTask.addOnCompleteListener(task -> {
            if (apiListener != null)
                apiListener.OnComplete(task.isSuccessful());
        });
    }

    public void onDriveActivityResult(int resultCode, @Nullable Intent data) {
        // A cancelled sign-in or missing data skips everything, so the stored listener is never
        // called in that case.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // task when account chosen
            Task<GoogleSignInAccount> getAccountTask =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            getAccountTask.addOnCompleteListener(
                    accTask -> {
                        // On failure, false is reported and any existing driveServiceHelper is
                        // left as it was.
                        if (!accTask.isSuccessful()) {
                            if (mConnectDriveListener != null)
                                mConnectDriveListener.OnComplete(false);
                            return;
                        }
                        GoogleSignInAccount googleSignInAcc = accTask.getResult();
                        Drive googleDriveService = DriveServiceHelper.getGoogleDriveService(mApp, googleSignInAcc, "GymUp");
                        driveServiceHelper = new DriveServiceHelper(googleDriveService);
                        if (mConnectDriveListener != null)
                            mConnectDriveListener.OnComplete(true);
                    });
        }
    }

    public boolean hasDrivePermission() {
        return GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(mApp),
                getDriveScope());
    }

    private Scope getDriveScope() {
        return new Scope("https://www.googleapis.com/auth/drive.file");
    }

    public void fitConnect(My2Activity activity, @Nullable ApiListener apiListener) {
        mConnectFitListener = apiListener;

        // Fit needs no service object here, so an already granted permission simply reports true.
        if (hasFitPermission()) {
            if (mConnectFitListener != null)
                mConnectFitListener.OnComplete(true);
        } else {
            GoogleSignInClient googleSignInClient = getGoogleSignInClient(true, false);
            Intent signInIntent = googleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, My2Activity.REQUEST_CODE_SIGN_IN_FIT);
        }
    }

    public void fitDisconnect(@Nullable ApiListener apiListener) {
        GoogleSignInClient googleSignInClient = getGoogleSignInClient(true, false);
        Task<Void> voidTask = googleSignInClient.revokeAccess();
        voidTask.addOnCompleteListener(task -> {
            if (apiListener != null)
                apiListener.OnComplete(task.isSuccessful());
        });
    }

    public boolean hasFitPermission() {
        return GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(mApp),
                getFitExtension());
    }

    public void onFitActivityResult(int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // task when account chosen
            Task<GoogleSignInAccount> getAccountTask =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            getAccountTask.addOnCompleteListener(
                    accTask -> {
                        // Reports only whether an account was obtained. The Fit extension itself
                        // is not checked here.
                        if (mConnectFitListener != null)
                            mConnectFitListener.OnComplete(accTask.isSuccessful());
                    });
        }
    }

    public void pushSessionToFit(Workout workout, @Nullable ApiListener apiListener) {
        // Falls back to the localized workout string when the workout has no landmark.
        String sessionName = (workout.landmark == null)
                ? mApp.getString(R.string.msg_workout) : workout.landmark;
        Session session = new Session.Builder()
                .setName(sessionName)
                .setIdentifier("workout" + workout.startDateTime)
                .setActivity("strength_training")
                .setStartTime(workout.startDateTime, TimeUnit.MILLISECONDS)
                .setEndTime(getSafeEndTime(workout), TimeUnit.MILLISECONDS)
                .build();
        SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
                .setSession(session)
                .build();
        // Uses the last signed-in account, so it relies on the Fit permission granted through
        // fitConnect.
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(mApp);
        Fitness.getSessionsClient(mApp, googleSignInAccount)
                .insertSession(insertRequest)
                .addOnCompleteListener(task -> {
                    if (apiListener != null)
                        apiListener.OnComplete(task.isSuccessful());
                });
    }

    public void removeSessionFromFit(Workout workout, @Nullable ApiListener apiListener) {
        // Uses the same end-time rule as pushSessionToFit, so the deletion interval matches the
        // inserted session.
        removeSessionFromFit(workout.startDateTime, getSafeEndTime(workout), apiListener);
    }

    public void removeSessionFromFit(long workoutStart, long workoutEnd, @Nullable ApiListener apiListener) {
        // Deletes workout exercise data and all sessions inside the whole interval, not just the
        // session with the matching identifier.
        DataDeleteRequest deleteRequest = new DataDeleteRequest.Builder()
                .setTimeInterval(workoutStart, workoutEnd, TimeUnit.MILLISECONDS)
                .addDataType(DataType.TYPE_WORKOUT_EXERCISE)
                .deleteAllSessions()
                .build();
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(mApp);
        Fitness.getHistoryClient(mApp, googleSignInAccount)
                .deleteData(deleteRequest)
                .addOnCompleteListener(task -> {
                    if (apiListener != null)
                        apiListener.OnComplete(task.isSuccessful());
                });
    }

    /** @return workout end with some check for sanity */
    private long getSafeEndTime(Workout workout) {
        // When the workout's duration is not acceptable, the end becomes start plus 3,600,000 ms;
        // for example, a start of 1,000 gives an end of 3,601,000.
        return workout.isResultDurationAcceptable()
                ? workout.finishDateTime
                : (workout.startDateTime + TimeUnit.HOURS.toMillis(1)); // just 1 hour
    }

    private GoogleSignInOptionsExtension getFitExtension() {
        // This one extension serves both for requesting the permission at sign-in and for checking
        // it in hasFitPermission.
        return FitnessOptions.builder()
                .addDataType(DataType.TYPE_WORKOUT_EXERCISE, FitnessOptions.ACCESS_WRITE)
                .build();
    }
}
