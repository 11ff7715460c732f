/*
 * Draws one line chart per body parameter, loading that parameter's measurements from
 * BParamManager on every getView call, optionally limited to a time window. Each row's frame
 * receives a freshly built GraphView with the measurements as a red line, date labels on X and
 * values on Y. Rows past the allowed count without unlocked access show a restriction message
 * instead of the line. Clicks report the parameter together with that restricted flag.
 */
package com.torlaria.gymup.bparam.ui;

import a.FeatureAccess;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bparam.model.BParam;
import com.torlaria.gymup.bparam.model.BParamManager;
import com.torlaria.gymup.bparam.model.ThBParam;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.data.legacy.ConfigManager;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class GraphesAdapter extends ArrayAdapter<ThBParam> {

    /**
     * Слушатель нажатий на графики
     */
    interface ActionListener {
        void onGraphClicked(ThBParam thBParam, boolean isRestricted);
    }

    private final Context context;
    private ActionListener actionListener; // слушатель нажатий на графики
    private final long fixStartTime; // 0 - без ограничения
    private final long fixEndTime; // 0 - без ограничения

    GraphesAdapter(Context context, List<ThBParam> thBParams, long fixStartTime, long fixEndTime) {
        super(context, 0, thBParams);
        this.context = context;
        this.fixStartTime = fixStartTime;
        this.fixEndTime = fixEndTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created once per inflated row and kept in the view's tag, so reused rows
        // skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_body_graph, parent, false);
            holder = new ViewHolder();
            holder.tv_restrictMsg = convertView.findViewById(R.id.lbg_tv_restrictMsg);
            holder.fl_graph = convertView.findViewById(R.id.lbg_fl_graph);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ThBParam thBParam = getItem(position);
        // A missing item returns the row as it is, possibly still showing a recycled row's old
        // graph.
        if (thBParam == null) {
            return convertView;
        }

        // A new GraphView is built on every call; the old one is removed from the frame below
        // before this one is added.
        GraphView graphView = new GraphView(context);
        graphView.setOnClickListener(view -> {
            if (actionListener != null) {
                // The listener gets the inverse of the access check, so true means this row is
                // locked.
                actionListener.onGraphClicked(thBParam, !isAllowedForGraph(position));
            }
        });
        graphView.setTitle(thBParam.name);

        List<BParam> bParams;
        // Either bound above 0 switches to the range query; both at 0 loads every measurement of
        // the parameter.
        if (fixStartTime > 0 || fixEndTime > 0) {
            bParams = BParamManager.INSTANCE.getBParams(thBParam, fixStartTime, fixEndTime); // берем только измерения из промежутка
        } else {
            bParams = BParamManager.INSTANCE.getBParams(thBParam); // берем все измерения
        }

        DataPoint[] datapoints = new DataPoint[bParams.size()];
        int i = 0;
        for (BParam bparam : bParams) {
            // X is the measurement time in milliseconds, which the X labels below turn back into
            // dates; points keep the order the manager returned them in.
            datapoints[i] = new DataPoint(new Date(bparam.fixDateTime), bparam.size);
            i++;
        }
        LineGraphSeries<DataPoint> gridSeries = new LineGraphSeries<>(datapoints);
        gridSeries.setColor(Color.RED);
        // Restricted rows still get the chart frame, title and axes, but no line is added.
        if (isAllowedForGraph(position)) {
            if (datapoints.length == 1) { // иначе единственная точка не видна
                gridSeries.setDrawDataPoints(true);
            }
            graphView.addSeries(gridSeries);

            holder.tv_restrictMsg.setVisibility(View.GONE);
        } else {
            holder.tv_restrictMsg.setVisibility(View.VISIBLE);
        }

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        GridLabelRenderer gridLabelRenderer = graphView.getGridLabelRenderer();
        // Example: a Y value of 80.27 is labelled 80.3, and an X value is taken as epoch
        // milliseconds and formatted as a date.
        gridLabelRenderer.setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    // по оси X показываем даты
                    return DateUtils.getMyDate1(context, (long) value);
                } else {
                    // не более одного знака после запятой
                    return nf.format(value);
                }
            }
        });
        gridLabelRenderer.setNumHorizontalLabels(3);
        gridLabelRenderer.setHumanRounding(false); // показываем даты, которые реально есть

        // Подгоняем вывод по размеру
        com.jjoe64.graphview.Viewport vp = graphView.getViewport();
        // The axes are fitted to the data's own range. With a single point, min and max are equal.
        // Equal bounds are widened around the point, so that the range is never zero.
        double minX = gridSeries.getLowestValueX();
        double maxX = gridSeries.getHighestValueX();
        // Example: a single measurement of 80 at time t gives X bounds from t-1 to t+1 ms and Y
        // bounds from 79 to 81.
        if (minX == maxX) {
            minX -= 1;
            maxX += 1;
        }
        double minY = gridSeries.getLowestValueY();
        double maxY = gridSeries.getHighestValueY();
        if (minY == maxY) {
            minY -= 1;
            maxY += 1;
        }
        vp.setXAxisBoundsManual(true);
        vp.setMinX(minX);
        vp.setMaxX(maxX);
        vp.setYAxisBoundsManual(true);
        vp.setMinY(minY);
        vp.setMaxY(maxY);

        holder.fl_graph.removeAllViews();
        holder.fl_graph.addView(graphView);
        return convertView;
    }

    private boolean isAllowedForGraph(int position) {
        // Example: if getMaxBodyGraphs returns 2, positions 0 and 1 are drawn for everyone, and
        // position 2 onward only when FeatureAccess.isUnlocked() is true.
        return FeatureAccess.isUnlocked() ||
                (position < ConfigManager.INSTANCE.getMaxBodyGraphs());
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    static class ViewHolder {
        TextView tv_restrictMsg;
        FrameLayout fl_graph;
    }
}
