/*
 * Connects the app's Google account to Drive and Fit, hands out a Drive helper, and writes or
 * deletes workout sessions in Fit. Each connect call first checks whether the last signed-in
 * account already has the needed permission. If it does, it reports success at once; otherwise it
 * launches a sign-in intent from the given activity and keeps the listener in a field, so the
 * matching on...ActivityResult method can report later. All sign-in options are built in one
 * place, so a new request also carries permissions already granted for the other service. Fit
 * writes and deletes act on the last signed-in account and report through the same one-method
 * listener.
 */
package com.torlaria.gymup.data.legacy.gdrive_gfit;

import android.app.Activity;
import android.content.Intent;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.gdrive_gfit.gdriverest.DriveServiceHelper;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.presentation.base.activity.My2Activity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.concurrent.TimeUnit;

/**
 * Класс позволяет быстро подключать/отключать Drive/Fit.
 * Нужно передать слушатель для обработки завершённого коннекта
 */
public class GoogleApiManager {
    // The shared instance
    private static GoogleApiManager sGoogleApiManager;

    private final GymupApp mApp = GymupApp.get();
    /**
     * Holds the most recent listener passed to driveConnect or fitConnect. A later connect call
     * replaces an earlier one, and onDriveActivityResult or onFitActivityResult reports to
     * whichever is stored.
     */
    private ApiListener mConnectDriveListener;
    private ApiListener mConnectFitListener;
    /**
     * Set only after Drive access is confirmed, by driveConnect or a successful
     * onDriveActivityResult. It stays null until then, and each later connect replaces it with a
     * fresh helper.
     */
    public DriveServiceHelper driveServiceHelper;

    /**
     * Получить единственный экземпляр данного класса (Singleton)
     */
    public static GoogleApiManager get() {
        // Created lazily on the first call. The second null check inside the class lock stops two
        // threads that both saw null from creating two instances.
        if (sGoogleApiManager == null) {
            synchronized (GoogleApiManager.class) {
                if (sGoogleApiManager == null) {
                    sGoogleApiManager = new GoogleApiManager();
                }
            }
        }
        return sGoogleApiManager;
    }

    /**
     * @param withFit   нужно ли авторизоваться в Google Fit
     * @param withDrive нужно ли авторизоваться в Google Drive
     */
    private GoogleSignInClient getGoogleSignInClient(boolean withFit, boolean withDrive) {
        GoogleSignInOptions.Builder gsoBuilder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder.requestEmail();
        // Besides the requested service, the options include any service whose permission the last
        // signed-in account already has. For example, asking for Drive while Fit is granted
        // requests both the Drive scope and the Fit extension.
        if (withFit || hasFitPermission()) {
            GoogleSignInOptionsExtension fitnessOptions = getFitExtension();
            gsoBuilder.addExtension(fitnessOptions);
        }
        if (withDrive || hasDrivePermission()) {
            gsoBuilder.requestScopes(getDriveScope());
        }
        GoogleSignInOptions signInOptions = gsoBuilder.build();
        return GoogleSignIn.getClient(mApp, signInOptions);
    }

    public String getEmail() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mApp);
        return (account == null ? null : account.getEmail());
    }

    // Drive
    public void driveConnect(My2Activity activity, ApiListener connectDriveListener) {
        mConnectDriveListener = connectDriveListener;
        // With Drive already granted, the helper is built from the stored account and the listener
        // is called synchronously before this method returns.
        if (hasDrivePermission()) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mApp);
            Drive googleDriveService =
                    DriveServiceHelper.getGoogleDriveService(mApp, account, "GymUp");
            driveServiceHelper = new DriveServiceHelper(googleDriveService);
            if (mConnectDriveListener != null) {
                mConnectDriveListener.OnComplete(true);
            }
        } else {
            GoogleSignInClient client = getGoogleSignInClient(false, true);
            // The result arrives in the activity's onActivityResult. Drive uses 121 and Fit uses
            // 122, so the two sign-in results can be told apart there, and onDriveActivityResult
            // then finishes the connect.
            activity.startActivityForResult(client.getSignInIntent(), 121);
        }
    }

    public void driveDisconnect(ApiListener listener) {
        // Revocation goes through a client built with the Drive scope plus any Fit permission
        // already held. The listener gets whether the revoke task succeeded.
        getGoogleSignInClient(false, true).revokeAccess().addOnCompleteListener(task -> {
            if (listener != null) {
                listener.OnComplete(task.isSuccessful());
            }
        });
    }

    public void onDriveActivityResult(int resultCode, Intent data) {
        // A cancelled sign-in or a null Intent makes this return without calling the stored
        // listener, so a caller of driveConnect gets no callback in that case.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            getAccountTask.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    GoogleSignInAccount account = task.getResult();
                    Drive googleDriveService = DriveServiceHelper.getGoogleDriveService(mApp, account, "GymUp");
                    driveServiceHelper = new DriveServiceHelper(googleDriveService);
                    if (mConnectDriveListener != null) {
                        mConnectDriveListener.OnComplete(true);
                    }
                } else {
                    if (mConnectDriveListener != null) {
                        mConnectDriveListener.OnComplete(false);
                    }
                }
            });
        }
    }

    public boolean hasDrivePermission() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mApp);
        return GoogleSignIn.hasPermissions(account, getDriveScope());
    }

    private Scope getDriveScope() {
        return new Scope(DriveScopes.DRIVE_FILE);
    }

    // Fit
    public void fitConnect(My2Activity activity, ApiListener connectFitListener) {
        mConnectFitListener = connectFitListener;
        if (hasFitPermission()) {
            if (mConnectFitListener != null) {
                mConnectFitListener.OnComplete(true);
            }
        } else {
            GoogleSignInClient client = getGoogleSignInClient(true, false);
            activity.startActivityForResult(client.getSignInIntent(), 122);
        }
    }

    public void fitDisconnect(ApiListener listener) {
        getGoogleSignInClient(true, false).revokeAccess().addOnCompleteListener(task -> {
            if (listener != null) {
                listener.OnComplete(task.isSuccessful());
            }
        });
    }

    public boolean hasFitPermission() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mApp);
        return GoogleSignIn.hasPermissions(account, getFitExtension());
    }

    public void onFitActivityResult(int resultCode, Intent data) {
        // Unlike the Drive path, nothing is built here; the stored listener just learns whether
        // the account could be read from the Intent. A non-OK result or null data produces no
        // callback.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            getAccountTask.addOnCompleteListener(task -> {
                if (mConnectFitListener != null) {
                    mConnectFitListener.OnComplete(task.isSuccessful());
                }
            });
        }
    }

    /**
     * Создать новый объект запроса к Fit
     */
    private GoogleSignInOptionsExtension getFitExtension() {
        // Asks only for write access to workout exercise data. The same extension both requests
        // access and tests it in hasFitPermission, so changing it changes what counts as
        // connected.
        return FitnessOptions.builder()
                .addDataType(DataType.TYPE_WORKOUT_EXERCISE, FitnessOptions.ACCESS_WRITE)
                .build();
    }

    public void pushSessionToFit(Workout workout, ApiListener listener) {
        // A workout without a landmark falls back to a localized default name. The identifier
        // comes from the start time, e.g. start 5000 ms gives "workout5000", so two workouts
        // starting at the same millisecond share one identifier.
        String workoutName = (workout.landmark == null ? mApp.getString(R.string.msg_workout) : workout.landmark);
        Session session = new Session.Builder()
                .setName(workoutName)
                .setIdentifier("workout" + workout.startDateTime)
                .setActivity(FitnessActivities.STRENGTH_TRAINING)
                .setStartTime(workout.startDateTime, TimeUnit.MILLISECONDS)
                .setEndTime(getSafeEndTime(workout), TimeUnit.MILLISECONDS)
                .build();
        SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
                .setSession(session)
                .build();

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mApp);
        Fitness.getSessionsClient(mApp, account)
                .insertSession(insertRequest)
                .addOnCompleteListener(task -> {
                    if (listener != null) {
                        listener.OnComplete(task.isSuccessful());
                    }
                });
    }

    public void removeSessionFromFit(Workout workout, ApiListener listener) {
        // Uses the same start time and getSafeEndTime end as pushSessionToFit, so the delete
        // window covers the interval the session was written with.
        removeSessionFromFit(workout.startDateTime, getSafeEndTime(workout), listener);
    }

    public void removeSessionFromFit(long startDateTime, long endDateTime, ApiListener listener) {
        // deleteAllSessions removes every session in the interval, together with workout exercise
        // data, not only the one pushed from here. Overlapping sessions in that window go too.
        DataDeleteRequest request = new DataDeleteRequest.Builder()
                .setTimeInterval(startDateTime, endDateTime, TimeUnit.MILLISECONDS)
                .addDataType(DataType.TYPE_WORKOUT_EXERCISE)
                .deleteAllSessions()
                .build();

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mApp);
        Fitness.getHistoryClient(mApp, account).deleteData(request)
                .addOnCompleteListener(task -> {
                    if (listener != null) {
                        listener.OnComplete(task.isSuccessful());
                    }
                });
    }

    private long getSafeEndTime(Workout workout) {
        // Falls back to one hour after the start when the recorded duration is not acceptable. For
        // example, start 1,000,000 ms gives end 1,000,000 + 3,600,000 = 4,600,000 ms.
        return (workout.isResultDurationAcceptable() ? workout.finishDateTime :
                workout.startDateTime + TimeUnit.HOURS.toMillis(1)); // час
    }

    /**
     * A single callback shared by connect, disconnect, push and remove. It receives only a success
     * flag and no error details.
     */
    public interface ApiListener {
        void OnComplete(boolean isSuccessful);
    }
}
