/*
 * Shows a muscle analysis for the exercise ids passed in its arguments. It inflates the layout and
 * shows a progress indicator. A background thread then builds the muscle scheme: main and other
 * muscle texts, unmatched exercises and a filled bitmap. The results are posted to the UI thread,
 * which hides the progress and fills the views. isShowBackView is read in onCreateView before the
 * thread starts, and the thread reads it from there.
 */
package com.torlaria.gymup.presentation.muscle;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.muscle.MusclesHelper;
import com.torlaria.gymup.presentation.ThemeManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;

public class MuscleAnalyzeFragment extends MyFragment {
    private final static String ARGUMENT_ARRAY_THEXID = "array_thexid";
    private final static String ARGUMENT_IS_SHOW_BACK_VIEW = "isShowBackView";

    /**
     * The root view is kept so the UI-thread callback can look up text views after onCreateView
     * returns.
     */
    private View view;
    private boolean isShowBackView;
    private View ma_pb_progress;
    private View ma_ll_mainContent;
    private ImageView img_muscleScheme;

    public static MuscleAnalyzeFragment newInstance(long[] arrayThExIds, boolean isShowBackView) {
        Bundle arguments = new Bundle();
        arguments.putLongArray(ARGUMENT_ARRAY_THEXID, arrayThExIds);
        arguments.putBoolean(ARGUMENT_IS_SHOW_BACK_VIEW, isShowBackView);
        MuscleAnalyzeFragment fragment = new MuscleAnalyzeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_muscle_analyze, container, false);

        // Without arguments no view is returned and no work starts.
        if(getArguments() == null) {
            return null;
        }
        isShowBackView = getArguments().getBoolean(ARGUMENT_IS_SHOW_BACK_VIEW,true);
        long[] thExIds = getArguments().getLongArray(ARGUMENT_ARRAY_THEXID);

        img_muscleScheme = view.findViewById(R.id.iv_muscleScheme);
        ma_pb_progress = view.findViewById(R.id.pb_progress);
        ma_ll_mainContent = view.findViewById(R.id.ma_ll_mainContent);
        // The free-limit message appears only when the back view is off, and is hidden otherwise.
        view.findViewById(R.id.tv_freeLimitMsg).setVisibility(isShowBackView ? View.GONE : View.VISIBLE);

        fillFormInThread(thExIds);
        return view;
    }

    /**
     * Progress shows and content hides before the thread starts, so the user never sees empty
     * fields.
     */
    private void fillFormInThread(final long[] thExIds) {
        ma_pb_progress.setVisibility(View.VISIBLE);
        ma_ll_mainContent.setVisibility(View.GONE);

        new Thread(new Runnable() {
            public void run () {
                // All scheme work, including rendering the bitmap, runs off the UI thread.
                MusclesHelper.MuscleScheme scheme = MusclesHelper.getMuscleScheme(thExIds);

                String mainText = scheme.getMainMusclesText();
                String otherText = scheme.getOtherMusclesText();
                String unknownText = scheme.getUnknownThExercises();
                Bitmap bitmap = scheme.getFilledBitmap(isShowBackView, ThemeManager.isLightTheme());

                // The early return skips posting when the fragment was detached while the scheme
                // was being built.
                if (!isAdded()) { // fragment is no longer attached to its activity
                    return;
                }

                mAct.runOnUiThread(() -> {
                    // Checked again because the fragment can detach between posting the task and
                    // running it on the UI thread.
                    if (!isAdded()) return;
                    ma_pb_progress.setVisibility(View.GONE);
                    ma_ll_mainContent.setVisibility(View.VISIBLE);

                    img_muscleScheme.setImageBitmap(bitmap);
                    ((TextView) view.findViewById(R.id.ma_tv_mainMuscle)).setText(mainText.equals("")?
                            getString(R.string.error_notFound): mainText);
                    ((TextView) view.findViewById(R.id.tv_otherMuscle)).setText(otherText.equals("")?
                            getString(R.string.error_notFound): otherText);

                    // An empty unknown-exercises text hides the whole block rather than showing an
                    // empty label.
                    if (unknownText.equals("")) {
                        view.findViewById(R.id.ll_unknownThExs).setVisibility(View.GONE);
                    } else {
                        ((TextView) view.findViewById(R.id.tv_unknownThExs)).setText(unknownText);
                    }
                });
            }
        }).start();
    }
}
