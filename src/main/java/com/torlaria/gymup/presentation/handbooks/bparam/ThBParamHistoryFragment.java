/*
 * Shows every recorded measurement of one theoretical body parameter in two forms: a line graph in
 * the order the manager returns them, and a list from newest to oldest. When there are none, a
 * hint panel is shown instead. A listener registered with BParamManager only marks the data stale;
 * the reload runs in onResume after a short delay, so changes made on other screens show up on
 * return. Tapping a row opens that measurement for editing, the menu adds a new one, and onDestroy
 * removes the listener.
 */
package com.torlaria.gymup.presentation.handbooks.bparam;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParam;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParam;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.notebooks.body.bparam.BParamActivity;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Fragment shows all changes of bodyParams for the theoretical bodyParam
 */
public class ThBParamHistoryFragment extends MyFragment {

    private static final String ARGUMENT_TH_BPARAM_ID = "th_bparam_id";

    private ListView mLvPastResults;
    private FrameLayout mFlGraph;//contains graphic
    private View mViHintSection;

    private ThBParam mThBParam;
    /**
     * Set by the manager listener and cleared at the start of updateAll, so one reload covers any
     * number of changes made while away.
     */
    private boolean mBParamsChanged = false;
    private BParamManager.BParamChangeListener mBParamChangeListener;

    public ThBParamHistoryFragment() { }

    public static ThBParamHistoryFragment newInstance(long thBParamId) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_TH_BPARAM_ID, thBParamId);

        ThBParamHistoryFragment f = new ThBParamHistoryFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Returns null without registering the listener when the arguments are missing or the
     * parameter cannot be loaded. The views and mThBParam are set only on the success path, and
     * updateAll depends on all of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bparam_history, container, false);

        if (getArguments() == null) {
            return null;
        }
        long thBParamId = getArguments().getLong(ARGUMENT_TH_BPARAM_ID, -1);

        try {
            mThBParam = new ThBParam(thBParamId);
        } catch (NoEntityException e) {
            Timber.e(e);
            mAct.handleNoEntityException();
            return null;
        }

        mLvPastResults = v.findViewById(R.id.lv_pastResults);
        mViHintSection = v.findViewById(R.id.ll_hintRoot);
        mFlGraph = v.findViewById(R.id.fl_graph);

        mLvPastResults.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter holds the sorted copy, so the position indexes the newest-first data,
            // not the manager's list.
            BParam bParam = (BParam) mLvPastResults.getAdapter().getItem(position);
            // go to edit act
            startActivity(BParamActivity.getStartIntent_edit(mAct, bParam._id));
        });

        updateAll();

        // Only a flag is set here, which keeps the reload off the manager's notification path and
        // defers it until the fragment resumes.
        mBParamChangeListener = () -> mBParamsChanged = true;
        BParamManager.get().addListener(mBParamChangeListener);

        setHasOptionsMenu(true);
        return v;
    }

    /**
     * The reload is posted 250 ms later to the current thread's queue; if nothing changed, no
     * reload happens.
     */
    @Override
    public void onResume() {
        super.onResume();
        // refresh after a short delay when bodyParams have changed
        if (mBParamsChanged) {
            new Handler().postDelayed(this::updateAll, 250);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_thbparam_history, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            startActivity(BParamActivity.getStartIntent_add(mAct, -1, mThBParam._id));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the listener added in onCreateView, so the manager no longer holds this fragment
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BParamManager.get().removeListener(mBParamChangeListener);
    }

    private void updateAll() {
        // Cleared first, so any change reported during the load marks the data stale again.
        mBParamsChanged = false;
        // load data
        List<BParam> bParams = BParamManager.get().getBParams(mThBParam);

        // All three sections are hidden first, and only those for the current case are shown, so
        // switching between empty and non-empty data leaves no stale section visible.
        mViHintSection.setVisibility(View.GONE);
        mLvPastResults.setVisibility(View.GONE);
        mFlGraph.setVisibility(View.GONE);

        if (bParams.size() > 0) {
            mLvPastResults.setVisibility(View.VISIBLE);
            mFlGraph.setVisibility(View.VISIBLE);

            fillList(bParams);

            // Each reload builds a fresh GraphView from the current data, so the previous one is
            // removed first.
            mFlGraph.removeAllViews();
            mFlGraph.addView(getGraphView(bParams));
        } else {
            mViHintSection.setVisibility(View.VISIBLE);
            mViHintSection.setOnClickListener(v -> mAct.showHintDialog(getString(R.string.bParam_screenDescription2_hint)));
        }
    }

    /**
     * Sorts a copy newest first by fixDateTime and leaves the caller's list in its original order
     * for the graph. Equal times compare as 0 and keep their relative order, because
     * Collections.sort is stable.
     */
    private void fillList(List<BParam> inData) {
        // make copy of inside data
        List<BParam> data = new ArrayList<>(inData);
        // sort data from last to first
        Collections.sort(data, (o1, o2) -> (o2.fixDateTime < o1.fixDateTime) ? -1 : ((o2.fixDateTime == o1.fixDateTime) ? 0 : 1));
        // prepare adapter
        PastResultsAdapter adapter = new PastResultsAdapter(mAct, data);
        mLvPastResults.setAdapter(adapter);
    }

    /**
     * Points keep the manager's order, with x taken from the Date's millisecond time and y from
     * the size. The tap toast and the x-axis labels cast x back to long to format it as a date.
     */
    private GraphView getGraphView(List<BParam> bParams) {
        GraphView graph = new GraphView(mAct);
        // prepare data for graphic
        DataPoint[] chartPoints = new DataPoint[bParams.size()];
        int i = 0;
        for (BParam bParam : bParams) {
            chartPoints[i] = new DataPoint(new Date(bParam.fixDateTime), bParam.size);
            i++;
        }
        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(chartPoints);
        series.setColor(Color.RED);
        series.setDrawDataPoints(true);
        // reaction for pressing a point
        series.setOnDataPointTapListener((series1, dataPoint) -> {
            String infoStr = String.format("%s: %s",
                    DateUtils.getMyDate3(mAct, (long) dataPoint.getX()),
                    MyLib.getWLN((float) dataPoint.getY()));
            Toast.makeText(mAct, infoStr, Toast.LENGTH_SHORT).show();
        });
        graph.addSeries(series);

        // styles for graph
        final NumberFormat nf = NumberFormat.getInstance();
        // Y labels show at most one decimal; for example, 72.46 becomes "72.5".
        nf.setMaximumFractionDigits(1);
        graph.getGridLabelRenderer().setLabelFormatter(
                new DefaultLabelFormatter() {//format for labels Y and X
                    @Override
                    public String formatLabel(double value, boolean isValueX) {
                        if (isValueX) {
                            return DateUtils.getMyDate1(mAct, (long) value);
                        } else {
                            return nf.format(value);
                        }
                    }
                });
        // Three date labels on the x axis, placed at exact positions rather than rounded ones.
        graph.getGridLabelRenderer().setNumHorizontalLabels(3);
        graph.getGridLabelRenderer().setHumanRounding(false);
        // The viewport is fixed to the data's own min and max on both axes. Equal bounds (a
        // single measurement) are widened by 1 on each side, so the range is never zero.
        double padX = series.getLowestValueX() == series.getHighestValueX() ? 1 : 0;
        // Example: a single measurement of 80 at time t gives an x range from t-1 to t+1 ms and a
        // y range from 79 to 81.
        double padY = series.getLowestValueY() == series.getHighestValueY() ? 1 : 0;
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(series.getLowestValueX() - padX);
        graph.getViewport().setMaxX(series.getHighestValueX() + padX);
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(series.getLowestValueY() - padY);
        graph.getViewport().setMaxY(series.getHighestValueY() + padY);
        // Lets the user zoom and scroll within the fixed viewport.
        graph.getViewport().setScalable(true);
        return graph;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Inner classes
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Adapter for displaying the results of your past measurements
     */
    private class PastResultsAdapter extends ArrayAdapter<BParam> {
        /**
         * The same list handed to the superclass, kept here to count rows for the numbering.
         */
        private final Context mContext;
        private final List<BParam> mBParams;//must be sorted from last to first

        PastResultsAdapter(Context context, List<BParam> bParams) {
            // Resource 0 is passed because getView inflates its own row layout.
            super(context, 0, bParams);
            mContext = context;
            mBParams = bParams;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View v;
            ViewHolder holder;
            if (convertView != null) {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                v = inflater.inflate(R.layout.item_bparam_past_result, parent, false);
                holder = new ViewHolder();
                holder.tv_date = v.findViewById(R.id.lbppr_tv_date);
                holder.tv_comment = v.findViewById(R.id.lbppr_tv_comment);
                holder.tv_size = v.findViewById(R.id.lbppr_tv_size);
                holder.tv_num = v.findViewById(R.id.lbppr_tv_num);
                v.setTag(holder);
            }

            BParam bParam = getItem(position);

            holder.tv_date.setText(DateUtils.getMyDate2(mAct, bParam.fixDateTime));
            // Reset to hidden first, because a recycled row may still show an earlier row's
            // comment; only a non-null comment is shown.
            holder.tv_comment.setVisibility(View.GONE);
            if (bParam.comment != null) {
                holder.tv_comment.setVisibility(View.VISIBLE);
                holder.tv_comment.setText(bParam.comment);
            }
            holder.tv_size.setText(MyLib.getWLN(bParam.size));
            // Numbers count down, so the newest row carries the highest number: with 5
            // measurements, position 0 shows "5." and position 4 shows "1.".
            holder.tv_num.setText(String.format("%s.", String.valueOf(mBParams.size() - position)));

            return v;
        }
    }

    /**
     * Caches one row's text views; PastResultsAdapter stores it in the row's tag.
     */
    static class ViewHolder {
        TextView tv_date;
        TextView tv_comment;
        TextView tv_size;
        TextView tv_num;
    }
}
