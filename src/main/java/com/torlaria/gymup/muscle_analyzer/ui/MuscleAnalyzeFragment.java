/*
 * Shows which muscles a set of exercises work: a muscle scheme image, plus text lists of main
 * muscles, other muscles and exercises that have no muscle data. The exercise ids and a back-view
 * flag arrive through the arguments that newInstance builds. onCreateView finds the views and then
 * calls fillFormInThread. That method shows a progress indicator, builds the scheme on a
 * background thread and posts the results back to the UI thread.
 */
package com.torlaria.gymup.muscle_analyzer.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.model.ThemeManager;
import com.torlaria.gymup.common.ui.base.fragment.MyFragment;
import com.torlaria.gymup.muscle_analyzer.model.MusclesHelper;

public class MuscleAnalyzeFragment extends MyFragment {
    private static final String ARGUMENT_ARRAY_THEXID = "thExIds";
    private static final String ARGUMENT_IS_SHOW_BACK_VIEW = "showBackView";
    private boolean isShowBackView;
    private View rootView, ma_pb_progress, ma_ll_mainContent;
    private ImageView img_muscleScheme;

    /**
     * The ids and the flag are stored in the arguments Bundle so they survive fragment recreation.
     */
    public static MuscleAnalyzeFragment newInstance(@NonNull long[] thExerciseIds, boolean isShowBackView) {
        Bundle args = new Bundle();
        args.putLongArray(ARGUMENT_ARRAY_THEXID, thExerciseIds);
        args.putBoolean(ARGUMENT_IS_SHOW_BACK_VIEW, isShowBackView);
        MuscleAnalyzeFragment fragment = new MuscleAnalyzeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_muscle_analyze, container, false);

        // Without arguments, no view is returned, so the fragment shows nothing.
        if (getArguments() == null) {
            return null;
        }
        // Defaults to true when the key is absent. The same flag hides the free-limit message, so
        // that message appears only when the back view is off.
        isShowBackView = getArguments().getBoolean(ARGUMENT_IS_SHOW_BACK_VIEW, true);

        long[] thExIds = getArguments().getLongArray(ARGUMENT_ARRAY_THEXID);
        img_muscleScheme = rootView.findViewById(R.id.iv_muscleScheme);
        ma_pb_progress = rootView.findViewById(R.id.pb_progress);
        ma_ll_mainContent = rootView.findViewById(R.id.ma_ll_mainContent);

        View tvFreeLimitMsg = rootView.findViewById(R.id.tv_freeLimitMsg);
        tvFreeLimitMsg.setVisibility(isShowBackView ? View.GONE : View.VISIBLE);

        fillFormInThread(thExIds);

        return rootView;
    }

    /**
     * The view fields used inside the thread must be assigned before this call, which onCreateView
     * does.
     */
    private void fillFormInThread(final long[] thExIds) {
        ma_pb_progress.setVisibility(View.VISIBLE);
        ma_ll_mainContent.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // All scheme work, including drawing the bitmap, runs off the main thread. Only
                // the finished strings and the bitmap are handed to the UI.
                MusclesHelper.MuscleScheme scheme = MusclesHelper.getMuscleScheme(thExIds);
                final String mainMuscleText = scheme.getMainMusclesText();
                final String otherMuscleText = scheme.getOtherMusclesText();
                final String unknownThExercises = scheme.getUnknownThExercises();
                final Bitmap bmp = scheme.getFilledBitmap(isShowBackView, ThemeManager.isLightTheme());

                // The fragment can be detached while the scheme is built. The check is repeated
                // inside the posted block because detaching can also happen between posting and
                // running.
                if (!isAdded()) return;
                act.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    ma_pb_progress.setVisibility(View.GONE);
                    ma_ll_mainContent.setVisibility(View.VISIBLE);

                    img_muscleScheme.setImageBitmap(bmp);
                    TextView tvMainMuscle = rootView.findViewById(R.id.ma_tv_mainMuscle);
                    // An empty text means nothing was found, and it is shown as the not-found
                    // message.
                    tvMainMuscle.setText(mainMuscleText.equals("") ? getString(R.string.error_notFound) : mainMuscleText);

                    TextView tvOtherMuscle = rootView.findViewById(R.id.tv_otherMuscle);
                    tvOtherMuscle.setText(otherMuscleText.equals("") ? getString(R.string.error_notFound) : otherMuscleText);

                    // An empty list hides the whole unknown-exercises section; otherwise only its
                    // text is filled in.
                    if (unknownThExercises.equals("")) {
                        rootView.findViewById(R.id.ll_unknownThExs).setVisibility(View.GONE);
                    } else {
                        TextView tvUnknownThExs = rootView.findViewById(R.id.tv_unknownThExs);
                        tvUnknownThExs.setText(unknownThExercises);
                    }
                });
            }
        }).start();
    }
}
