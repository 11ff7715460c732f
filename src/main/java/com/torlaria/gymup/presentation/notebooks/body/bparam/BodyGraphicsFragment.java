/*
 * Draws one GraphView line chart per body parameter that has records, either for the whole history
 * or for the given period, in a ListView. The parameter list and each chart's records come from
 * BParamManager, and an empty parameter list shows the hint section instead. Without full access,
 * only the first rows up to the configured limit get a data series; the other rows show a
 * restriction message. Tapping an allowed chart opens the history of that parameter, and tapping a
 * locked one opens the limitation details.
 */
package com.torlaria.gymup.presentation.notebooks.body.bparam;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParam;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParam;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamManager;
import com.torlaria.gymup.presentation.base.fragment.MyFragment;
import com.torlaria.gymup.presentation.handbooks.bparam.ThBParamHistoryActivity;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

/**
 * Графики параметров тела
 */
public class BodyGraphicsFragment extends MyFragment {

    private static final String ARGUMENT_FIX_START_TIME = "fix_start_time";
    private static final String ARGUMENT_FIX_END_TIME = "fix_end_time";

    private ListView mLvBParamsGraphics;
    private View vi_hintSection;

    /**
     * -1 means no bound. When both times are 0 or less, the all-dates queries are used.
     */
    private long mFixStartTime = -1, mFixEndTime = -1;

    public static BodyGraphicsFragment newInstance(long fixStartTime, long fixEndTime) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_FIX_START_TIME, fixStartTime);
        args.putLong(ARGUMENT_FIX_END_TIME, fixEndTime);
        BodyGraphicsFragment fragment = new BodyGraphicsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_body_graphics, container, false);

        if (getArguments() == null) return null;

        // The period is read from the arguments, so it is restored when the fragment is recreated.
        mFixStartTime = getArguments().getLong(ARGUMENT_FIX_START_TIME, -1);
        mFixEndTime = getArguments().getLong(ARGUMENT_FIX_END_TIME, -1);

        mLvBParamsGraphics = view.findViewById(R.id.lv_items);

        vi_hintSection = view.findViewById(R.id.ll_hintRoot);
        vi_hintSection.setOnClickListener(view1 -> mAct.showHintDialog(
                getString(R.string.bParam_graphsHint_msg)));

        fillList();

        return view;
    }

    private void fillList() {
        List<ThBParam> thBParams;
        // Only when both times are 0 or less is the whole history used; if only one of them is
        // positive, the period query gets both values as they are.
        if (mFixStartTime <= 0 && mFixEndTime <= 0) { // получаем все существующие параметры за все даты
            thBParams = BParamManager.get().getUsedThBParams();
        } else {
            thBParams = BParamManager.get().getUsedThBParamsInPeriod(mFixStartTime, mFixEndTime);
        }

        // With no parameters, the list is hidden and the hint section is shown instead.
        if (thBParams.size() == 0) {
            mLvBParamsGraphics.setVisibility(View.GONE);
            vi_hintSection.setVisibility(View.VISIBLE);
        } else {
            mLvBParamsGraphics.setVisibility(View.VISIBLE);
            vi_hintSection.setVisibility(View.GONE);

            GraphesAdapter adapter = new GraphesAdapter(mAct, thBParams);
            mLvBParamsGraphics.setAdapter(adapter);
        }
    }

    // определяет, доступен ли пользователю график на данной позиции
    private boolean isAllowedForGraph(int position) {
        // Positions start at 0, so a limit of 3 allows rows 0, 1 and 2, and later rows are locked
        // unless the user has full access.
        return mApp.isFullAccess() || position < ConfigManager.INSTANCE.getMaxBodyGraphs();
    }

    /**
     * Holds the views of a row so that a recycled row can skip the lookups; it is stored as the
     * row view's tag.
     */
    static class ViewHolder {
        TextView tv_restrictMsg;
        FrameLayout fl_graph;
    }

    private class GraphesAdapter extends ArrayAdapter<ThBParam> {
        private final Context mContext;

        GraphesAdapter(Context context, List<ThBParam> items) {
            super(context, 0, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_body_graph, parent, false);
                holder = new ViewHolder();

                holder.tv_restrictMsg = convertView.findViewById(R.id.lbg_tv_restrictMsg);
                holder.fl_graph = convertView.findViewById(R.id.lbg_fl_graph);
                convertView.setTag(holder);
            }

            ThBParam thbparam = getItem(position);

            // A new GraphView is built on every call, including for recycled rows; the old one is
            // removed from the frame before the new one is added.
            GraphView graph = new GraphView(mContext); // graph generating
            graph.setOnClickListener(v -> {
                if (isAllowedForGraph(position)) {
                    startActivity(ThBParamHistoryActivity.getIntent(mAct, thbparam._id));
                } else {
                    mAct.onLimitationDetails("startBuyAct_showBodyGraph");
                }
            });

            graph.setTitle(thbparam.name);
            List<BParam> bParams;
            // Uses the same all-dates or period rule as fillList.
            if (mFixStartTime <= 0 && mFixEndTime <= 0) {
                bParams = BParamManager.get().getBParams(thbparam);
            } else {
                bParams = BParamManager.get().getBParams(thbparam, mFixStartTime, mFixEndTime);
            }
            // One point per record: x is the record time in milliseconds, converted through Date,
            // and y is its size, in the order the manager returns them.
            DataPoint[] points = new DataPoint[bParams.size()];
            int i = 0;
            for (BParam bParam : bParams) {
                points[i] = new DataPoint(new Date(bParam.fixDateTime), bParam.size);
                i++;
            }
            LineGraphSeries<DataPoint> series = new LineGraphSeries<>(points);
            // The series is built even for locked rows, so the axis bounds below still come from
            // the real data.
            series.setColor(Color.RED);
            // если график доступен, заполняем его точками
            if (isAllowedForGraph(position)) {
                // A single record would draw no line, so its point is drawn as a marker.
                if (bParams.size() == 1) series.setDrawDataPoints(true);
                graph.addSeries(series);
                holder.tv_restrictMsg.setVisibility(View.GONE);
            } else {
                holder.tv_restrictMsg.setVisibility(View.VISIBLE);
            }
            // X values are timestamps shown as dates; Y values show at most one decimal place.
            final NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(1);
            graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    if (isValueX) {
                        return DateUtils.getMyDate1(mAct, (long) value);
                    } else {
                        return nf.format(value);
                    }
                }
            });
            graph.getGridLabelRenderer().setNumHorizontalLabels(3);

            graph.getGridLabelRenderer().setHumanRounding(false);
            // Both axes are pinned to the exact span of the data. Equal bounds (a single
            // measurement) are widened by 1 on each side, so the range is never zero.
            double padX = series.getLowestValueX() == series.getHighestValueX() ? 1 : 0;
            double padY = series.getLowestValueY() == series.getHighestValueY() ? 1 : 0;
            // For example, a single record of 80 gives a Y range of 79 to 81, and its X range runs
            // from 1 ms before to 1 ms after its time.
            graph.getViewport().setXAxisBoundsManual(true);
            graph.getViewport().setMinX(series.getLowestValueX() - padX);
            graph.getViewport().setMaxX(series.getHighestValueX() + padX);
            graph.getViewport().setYAxisBoundsManual(true);
            graph.getViewport().setMinY(series.getLowestValueY() - padY);
            graph.getViewport().setMaxY(series.getHighestValueY() + padY);

            // Clears the graph that a recycled row still holds, so each row shows only one chart.
            holder.fl_graph.removeAllViews();
            holder.fl_graph.addView(graph);

            return convertView;
        }

    }

}
