/*
 * Holds one exercise record, meaning a localized name, value and unit, plus the workout exercise
 * that set it, and can publish it for sharing. publishAsync sends the record to GeneralApi on a
 * background thread and reports back on the Handler's thread. getDate takes the date from the
 * owning workout's start time.
 */
package com.torlaria.gymup.data.legacy.notebooks.training;

import android.os.Handler;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.app_user.model.GeneralApi;
import com.torlaria.gymup.presentation.ActionListener;

import java.io.IOException;

public class Record {
    public String name = null;
    public float value = 0;
    public WExercise wExercise = null;
    public ThExercise thExercise = null;
    public String unit = null;
    public String linkForSharing = null;

    private final GymupApp mApp = GymupApp.get();

    /**
     * Call this on a thread with a Looper, because new Handler() binds to the caller's looper.
     * onSuccess runs only when the reply starts with "http", and that link is then kept in
     * linkForSharing. An IOException or any other reply leads to onError.
     */
    public void publishAsync(ActionListener listener){
        FbManager.logEvent("exerciseRecord_publish");
        Handler handler = new Handler();
        Thread thread = new Thread(() -> {
            String linkForSharing = null;
            try {
                linkForSharing = GeneralApi.shareExerciseRecordSync(name,
                        getDate(),
                        thExercise.getBestName(),
                        MyLib.getWLN(value),
                        unit);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (linkForSharing != null && linkForSharing.startsWith("http")) {
                this.linkForSharing = linkForSharing;
                    handler.post(listener::onSuccess);
            }
            else {
                handler.post(() -> listener.onError("response error"));
            }
        });
        thread.start();
    }

    /**
     * Возвращает дату рекорда - дату выполнения упражнения, которое сохранило рекорд.
     */
    public String getDate() {
        return DateUtils.getMyDate3(mApp, wExercise.getOwner().startDateTime);
    }
}
